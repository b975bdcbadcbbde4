/*
 * Binds a DownloadR model to one Realm table row. Each realmGet$/realmSet$ accessor reads or
 * writes one of seven columns of the row held in proxyState, and session exposes the SessionR
 * objects whose dependencyList points at this row. Static helpers move data into the table along
 * four paths: JSONObject or JsonReader parsing, copy or copyOrUpdate through OsObjectBuilder, and
 * native insert or insertOrUpdate keyed on uid. createDetachedCopy moves data back out into plain
 * DownloadR instances. Every managed proxy is built through the thread-local RealmObjectContext
 * from BaseRealm.l: it is given the realm, row and column info before the constructor runs, and
 * realm$injectObjectContext reads it back. DownloadRColumnInfo and createExpectedObjectSchemaInfo
 * must describe the same seven columns and one backlink.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.renridex.poplib.model.realmPersisted.DownloadR;
import com.renridex.poplib.model.realmPersisted.SessionR;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field values live in the row, not in Java fields; the only per-instance state is columnInfo,
 * proxyState and the lazily built sessionBacklinks.
 */
public class com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy extends DownloadR
    implements RealmObjectProxy, com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface {

  /**
   * Caches the column index of each persisted property, looked up by name in the DownloadR object
   * schema, so accessors address columns by number instead of by name on every call.
   */
  static final class DownloadRColumnInfo extends ColumnInfo {
    long uidIndex;
    long typeIndex;
    long topicUidIndex;
    long csizeIndex;
    long isDownloadedIndex;
    long isStartedIndex;
    long isDeletedIndex;
    long schemaPtr;

    DownloadRColumnInfo(OsSchemaInfo schemaInfo) {
      // The 7 passed up matches the seven b(...) lookups that follow; the session backlink is
      // registered separately and has no index field here.
      super(7);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("DownloadR");
      this.uidIndex = b("uid", "uid", objectSchemaInfo);
      this.typeIndex = b("type", "type", objectSchemaInfo);
      this.topicUidIndex = b("topicUid", "topicUid", objectSchemaInfo);
      this.csizeIndex = b("csize", "csize", objectSchemaInfo);
      this.isDownloadedIndex = b("isDownloaded", "isDownloaded", objectSchemaInfo);
      this.isStartedIndex = b("isStarted", "isStarted", objectSchemaInfo);
      this.isDeletedIndex = b("isDeleted", "isDeleted", objectSchemaInfo);
      // backlinks from SessionR.dependencyList
      a(schemaInfo, "session", "SessionR", "dependencyList");
      // schemaPtr comes from the same object schema and is what copy and update hand to
      // OsObjectBuilder.
      this.schemaPtr = objectSchemaInfo.c();
    }

    /**
     * Copies every cached index from src to dst, including schemaPtr; a column added to the class
     * must be added here too, or dst keeps its old index for it.
     */
    @Override
    protected final void c(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final DownloadRColumnInfo src = (DownloadRColumnInfo) rawSrc;
      final DownloadRColumnInfo dst = (DownloadRColumnInfo) rawDst;
      dst.uidIndex = src.uidIndex;
      dst.typeIndex = src.typeIndex;
      dst.topicUidIndex = src.topicUidIndex;
      dst.csizeIndex = src.csizeIndex;
      dst.isDownloadedIndex = src.isDownloadedIndex;
      dst.isStartedIndex = src.isStartedIndex;
      dst.isDeletedIndex = src.isDeletedIndex;
      dst.schemaPtr = src.schemaPtr;
    }
  }

  /**
   * Built once when the class loads, so every caller of getExpectedObjectSchemaInfo gets the same
   * schema description.
   */
  private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

  private DownloadRColumnInfo columnInfo;
  private ProxyState<DownloadR> proxyState;
  /**
   * Created on the first realmGet$session call and reused afterwards.
   */
  private RealmResults<SessionR> sessionBacklinks;

  /**
   * The body dereferences proxyState, and realm$injectObjectContext is the only shown code that
   * assigns it, so that method must have run for this instance before this line.
   */
  com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy() {
    proxyState.p();
  }

  /**
   * Returns at once when proxyState is already set, so a second call keeps the first realm and
   * row. Otherwise it takes the column info, realm, row and remaining settings from the
   * thread-local context, which the caller must have filled beforehand; see newProxyInstance.
   */
  @Override
  public void realm$injectObjectContext() {
    if (this.proxyState != null) {
      return;
    }
    final BaseRealm.RealmObjectContext context = BaseRealm.l.get();
    this.columnInfo = (DownloadRColumnInfo) context.c();
    this.proxyState = new ProxyState<DownloadR>(this);
    proxyState.r(context.e());
    proxyState.s(context.f());
    proxyState.o(context.b());
    proxyState.q(context.d());
  }

  @Override
  public String realmGet$uid() {
    // Each accessor in this class calls q() on the proxy's realm before touching the row; keep
    // that call first when adding a field.
    proxyState.f().q();
    return proxyState.g().x(columnInfo.uidIndex);
  }

  /**
   * The key can never be changed here: on the first branch the value is dropped without a write,
   * and on every other path the method throws. To use a different uid, create a new object.
   */
  @Override
  public void realmSet$uid(String value) {
    if (proxyState.i()) {
      // Primary Key
      return;
    }

    proxyState.f().q();
    throw new RealmException("Primary key field 'uid' cannot be changed after object was created.");
  }

  @Override
  public String realmGet$type() {
    proxyState.f().q();
    return proxyState.g().x(columnInfo.typeIndex);
  }

  /**
   * There are two write paths. When i() is true, the value goes through the row's table with a
   * trailing true flag, or is dropped entirely if d() is false. Otherwise it is written on the row
   * directly. On both paths null becomes a null cell, because type is nullable in the schema.
   */
  @Override
  public void realmSet$type(String value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      Row row = proxyState.g();
      if (value == null) {
        row.j().I(columnInfo.typeIndex, row.getIndex(), true);
      } else {
        row.j().J(columnInfo.typeIndex, row.getIndex(), value, true);
      }
      return;
    }

    proxyState.f().q();
    if (value == null) {
      proxyState.g().m(columnInfo.typeIndex);
      return;
    }
    proxyState.g().e(columnInfo.typeIndex, value);
  }

  @Override
  public String realmGet$topicUid() {
    proxyState.f().q();
    return proxyState.g().x(columnInfo.topicUidIndex);
  }

  /**
   * Same two-path, null-aware write as realmSet$type, for the topicUid column.
   */
  @Override
  public void realmSet$topicUid(String value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      Row row = proxyState.g();
      if (value == null) {
        row.j().I(columnInfo.topicUidIndex, row.getIndex(), true);
      } else {
        row.j().J(columnInfo.topicUidIndex, row.getIndex(), value, true);
      }
      return;
    }

    proxyState.f().q();
    if (value == null) {
      proxyState.g().m(columnInfo.topicUidIndex);
      return;
    }
    proxyState.g().e(columnInfo.topicUidIndex, value);
  }

  /**
   * csize is nullable, so the F null test must come before w. The stored long is narrowed to int,
   * which is exact for values written by realmSet$csize, since those start as an int.
   */
  @Override
  public Integer realmGet$csize() {
    proxyState.f().q();
    if (proxyState.g().F(columnInfo.csizeIndex)) {
      return null;
    }
    return (int) proxyState.g().w(columnInfo.csizeIndex);
  }

  /**
   * value is unboxed only after the null test, so passing null never throws a NullPointerException
   * here; it clears the cell instead.
   */
  @Override
  public void realmSet$csize(Integer value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      Row row = proxyState.g();
      if (value == null) {
        row.j().I(columnInfo.csizeIndex, row.getIndex(), true);
      } else {
        row.j().H(columnInfo.csizeIndex, row.getIndex(), value.intValue(), true);
      }
      return;
    }

    proxyState.f().q();
    if (value == null) {
      proxyState.g().m(columnInfo.csizeIndex);
      return;
    }
    proxyState.g().B(columnInfo.csizeIndex, value.intValue());
  }

  /**
   * isDownloaded is the one required column, so there is no null test and a primitive is returned.
   */
  @Override
  public boolean realmGet$isDownloaded() {
    proxyState.f().q();
    return proxyState.g().t(columnInfo.isDownloadedIndex);
  }

  /**
   * Takes a primitive boolean, so unlike the nullable setters neither path has a null branch.
   */
  @Override
  public void realmSet$isDownloaded(boolean value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      Row row = proxyState.g();
      row.j().D(columnInfo.isDownloadedIndex, row.getIndex(), value, true);
      return;
    }

    proxyState.f().q();
    proxyState.g().p(columnInfo.isDownloadedIndex, value);
  }

  /**
   * A null cell maps to a null Boolean; otherwise the stored flag is returned, boxed.
   */
  @Override
  public Boolean realmGet$isStarted() {
    proxyState.f().q();
    if (proxyState.g().F(columnInfo.isStartedIndex)) {
      return null;
    }
    return proxyState.g().t(columnInfo.isStartedIndex);
  }

  /**
   * Unboxing happens only in the non-null branches, so null is accepted and clears the cell.
   */
  @Override
  public void realmSet$isStarted(Boolean value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      Row row = proxyState.g();
      if (value == null) {
        row.j().I(columnInfo.isStartedIndex, row.getIndex(), true);
      } else {
        row.j().D(columnInfo.isStartedIndex, row.getIndex(), value, true);
      }
      return;
    }

    proxyState.f().q();
    if (value == null) {
      proxyState.g().m(columnInfo.isStartedIndex);
      return;
    }
    proxyState.g().p(columnInfo.isStartedIndex, value);
  }

  @Override
  public Boolean realmGet$isDeleted() {
    proxyState.f().q();
    if (proxyState.g().F(columnInfo.isDeletedIndex)) {
      return null;
    }
    return proxyState.g().t(columnInfo.isDeletedIndex);
  }

  /**
   * Same null handling and two write paths as realmSet$isStarted, for the isDeleted column.
   */
  @Override
  public void realmSet$isDeleted(Boolean value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      Row row = proxyState.g();
      if (value == null) {
        row.j().I(columnInfo.isDeletedIndex, row.getIndex(), true);
      } else {
        row.j().D(columnInfo.isDeletedIndex, row.getIndex(), value, true);
      }
      return;
    }

    proxyState.f().q();
    if (value == null) {
      proxyState.g().m(columnInfo.isDeletedIndex);
      return;
    }
    proxyState.g().p(columnInfo.isDeletedIndex, value);
  }

  /**
   * o() is called on the row on every call, including calls that return the cached results.
   */
  @Override
  public RealmResults<SessionR> realmGet$session() {
    BaseRealm realm = proxyState.f();
    realm.q();
    proxyState.g().o();
    // use the cached value if available
    if (sessionBacklinks == null) {
      // Backlink results for SessionR.dependencyList against this row are built once and held in
      // sessionBacklinks, so later calls return the same RealmResults instance.
      sessionBacklinks = RealmResults.r(realm, proxyState.g(), SessionR.class, "dependencyList");
    }
    return sessionBacklinks;
  }

  /**
   * The 7 and 1 given to the Builder match the seven c(...) calls and the one a(...) call below.
   * uid is the primary key and indexed but not required, so null is a valid key. isDownloaded is
   * the only required column, which is why the JSON paths reject null for it and the insert paths
   * always write it.
   */
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("DownloadR", 7, 1);
    // name, type, primary key, indexed, required
    builder.c("uid", RealmFieldType.STRING, true, true, false);
    builder.c("type", RealmFieldType.STRING, false, false, false);
    builder.c("topicUid", RealmFieldType.STRING, false, false, false);
    builder.c("csize", RealmFieldType.INTEGER, false, false, false);
    builder.c("isDownloaded", RealmFieldType.BOOLEAN, false, false, true);
    builder.c("isStarted", RealmFieldType.BOOLEAN, false, false, false);
    builder.c("isDeleted", RealmFieldType.BOOLEAN, false, false, false);
    // Computed property: no index is cached for it in DownloadRColumnInfo, and none of the copy or
    // insert paths write it.
    builder.a("session", "SessionR", "dependencyList");
    return builder.d();
  }

  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return expectedObjectSchemaInfo;
  }

  public static DownloadRColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
    return new DownloadRColumnInfo(schemaInfo);
  }

  public static String getSimpleClassName() {
    return "DownloadR";
  }

  /**
   * Fills a managed DownloadR from a JSONObject. With update true, an existing row with the same
   * uid is reused; otherwise, or when none is found, a new object is created with that uid. Only
   * keys present in the JSON are written. Example: update true, row "a" exists, and json is
   * {"uid":"a","csize":null}: type, topicUid and the flags are left alone and csize is cleared.
   */
  public static DownloadR createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
      throws JSONException {
    // Empty list, so no field is excluded when a new object is created.
    final List<String> excludeFields = Collections.<String> emptyList();
    com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy obj = null;
    if (update) {
      Table table = realm.L0(DownloadR.class);
      DownloadRColumnInfo columnInfo = (DownloadRColumnInfo) realm.f0().e(DownloadR.class);
      long pkColumnIndex = columnInfo.uidIndex;
      long objKey;
      // A JSON null uid is searched with f and any other value as a string with g, because uid is
      // a nullable key.
      if (json.isNull("uid")) {
        objKey = table.f(pkColumnIndex);
      } else {
        objKey = table.g(pkColumnIndex, json.getString("uid"));
      }
      // -1 is the no-match result; obj then stays null and the creation branch below runs.
      if (objKey != -1L) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
        // a() sits in finally, so it follows the g(...) call even when the proxy constructor
        // throws.
        try {
          objectContext.g(realm, table.s(objKey), realm.f0().e(DownloadR.class), false, Collections.<String> emptyList());
          obj = new com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy();
        } finally {
          objectContext.a();
        }
      }
    }
    if (obj == null) {
      // JSONObject.isNull is also true for an absent key. So with update true and no uid in the
      // JSON, the lookup above searches for a null key, and this check throws only if that search
      // found nothing.
      if (!json.has("uid")) {
        throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
      }
      if (json.isNull("uid")) {
        // The uid goes into the creation call itself, because realmSet$uid refuses to change it
        // afterwards.
        obj = (com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy) realm.A0(DownloadR.class, null, true, excludeFields);
      } else {
        obj = (com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy) realm.A0(DownloadR.class, json.getString("uid"), true, excludeFields);
      }
    }

    if (json.has("type")) {
      if (json.isNull("type")) {
        obj.realmSet$type(null);
      } else {
        obj.realmSet$type(json.getString("type"));
      }
    }
    if (json.has("topicUid")) {
      if (json.isNull("topicUid")) {
        obj.realmSet$topicUid(null);
      } else {
        obj.realmSet$topicUid(json.getString("topicUid"));
      }
    }
    if (json.has("csize")) {
      if (json.isNull("csize")) {
        obj.realmSet$csize(null);
      } else {
        // getInt converts other JSON forms too: a numeric string such as "12" gives 12, and a
        // double such as 3.9 is truncated to 3.
        obj.realmSet$csize(json.getInt("csize"));
      }
    }
    // An absent isDownloaded leaves the field unchanged, but an explicit null throws because the
    // column is required.
    if (json.has("isDownloaded")) {
      if (json.isNull("isDownloaded")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'isDownloaded' to null.");
      }
      obj.realmSet$isDownloaded(json.getBoolean("isDownloaded"));
    }
    if (json.has("isStarted")) {
      if (json.isNull("isStarted")) {
        obj.realmSet$isStarted(null);
      } else {
        obj.realmSet$isStarted(json.getBoolean("isStarted"));
      }
    }
    if (json.has("isDeleted")) {
      if (json.isNull("isDeleted")) {
        obj.realmSet$isDeleted(null);
      } else {
        obj.realmSet$isDeleted(json.getBoolean("isDeleted"));
      }
    }
    return obj;
  }

  /**
   * Parses one JSON object from the reader into an unmanaged DownloadR, then returns the result of
   * passing it to realm.u0. Unknown names are skipped, and a repeated name overwrites the earlier
   * value. uid must appear, even as null, or the method throws once the whole object has been
   * read.
   */
  @TargetApi(11)
  public static DownloadR createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
    // A plain DownloadR rather than a proxy; no realm call is made until u0 at the end.
    final DownloadR obj = new DownloadR();
    reader.beginObject();
    boolean jsonHasPrimaryKey = false;
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (name.equals("uid")) {
        // Each nullable field consumes a JSON null with skipValue before setting null, so the
        // reader moves on to the next name.
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$uid(reader.nextString());
        } else {
          reader.skipValue();
          obj.realmSet$uid(null);
        }
        // Counts as present even when the value was null, since null is a legal key for this
        // nullable column.
        jsonHasPrimaryKey = true;
      } else if (name.equals("type")) {
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$type(reader.nextString());
        } else {
          reader.skipValue();
          obj.realmSet$type(null);
        }
      } else if (name.equals("topicUid")) {
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$topicUid(reader.nextString());
        } else {
          reader.skipValue();
          obj.realmSet$topicUid(null);
        }
      } else if (name.equals("csize")) {
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$csize(reader.nextInt());
        } else {
          reader.skipValue();
          obj.realmSet$csize(null);
        }
      } else if (name.equals("isDownloaded")) {
        // The null token is consumed before throwing, so the reader is not left on an unread
        // value.
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'isDownloaded' to null.");
        }
        obj.realmSet$isDownloaded(reader.nextBoolean());
      } else if (name.equals("isStarted")) {
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$isStarted(reader.nextBoolean());
        } else {
          reader.skipValue();
          obj.realmSet$isStarted(null);
        }
      } else if (name.equals("isDeleted")) {
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$isDeleted(reader.nextBoolean());
        } else {
          reader.skipValue();
          obj.realmSet$isDeleted(null);
        }
      } else {
        // skipValue drops the whole value for an unrecognised name, including a nested object or
        // array.
        reader.skipValue();
      }
    }
    reader.endObject();
    if (!jsonHasPrimaryKey) {
      throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
    }
    return realm.u0(obj);
  }

  /**
   * Order matters. The realm, row and column info go into the thread-local context through g(...)
   * before the constructor runs, realm$injectObjectContext reads that same context during
   * construction, and a() is called only after the proxy exists.
   */
  private static com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy newProxyInstance(BaseRealm realm, Row row) {
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
    objectContext.g(realm, row, realm.f0().e(DownloadR.class), false, Collections.<String> emptyList());
    com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy proxyObject = new com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy();
    objectContext.a();
    return proxyObject;
  }

  /**
   * Returns newObject itself when it already belongs to a realm with the same e0(), and rejects it
   * when its realm has a different d. It returns the earlier result when newObject is already in
   * cache. Otherwise, with update true, a row matching the uid is bound to a new proxy and
   * overwritten by update; with no match, or update false, copy creates a new row.
   */
  public static DownloadR copyOrUpdate(Realm realm, DownloadRColumnInfo columnInfo,
      DownloadR newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache,
      Set<ImportFlag> flags) {
    if (newObject instanceof RealmObjectProxy) {
      RealmObjectProxy proxy = (RealmObjectProxy) newObject;
      if (proxy.realmGet$proxyState().f() != null) {
        final BaseRealm otherRealm = proxy.realmGet$proxyState().f();
        if (otherRealm.d != realm.d) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (otherRealm.e0().equals(realm.e0())) {
          return newObject;
        }
      }
    }
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
    // The cache maps source objects to managed counterparts across one import, so the same source
    // object seen twice yields one row.
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (DownloadR) cachedRealmObject;
    }

    DownloadR realmObject = null;
    if (update) {
      Table table = realm.L0(DownloadR.class);
      long pkColumnIndex = columnInfo.uidIndex;
      String value = ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$uid();
      long objKey;
      if (value == null) {
        objKey = table.f(pkColumnIndex);
      } else {
        objKey = table.g(pkColumnIndex, value);
      }
      // No row has this key, so only this object falls back to copy; the caller's own flag is
      // untouched because update is a parameter.
      if (objKey == -1L) {
        update = false;
      } else {
        try {
          objectContext.g(realm, table.s(objKey), columnInfo, false, Collections.<String> emptyList());
          realmObject = new com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy();
          // Cached before update runs, so any later lookup of newObject in this import gets this
          // proxy.
          cache.put(newObject, (RealmObjectProxy) realmObject);
        } finally {
          objectContext.a();
        }
      }
    }

    if (update) {
      return update(realm, columnInfo, realmObject, newObject, cache, flags);
    } else {
      return copy(realm, columnInfo, newObject, update, cache, flags);
    }
  }

  /**
   * Creates a new row from all seven field values of newObject in a single OsObjectBuilder pass
   * and wraps it in a proxy. The cache check repeats the one in copyOrUpdate because this public
   * method can be called directly.
   */
  public static DownloadR copy(Realm realm, DownloadRColumnInfo columnInfo,
      DownloadR newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache,
      Set<ImportFlag> flags) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (DownloadR) cachedRealmObject;
    }

    Table table = realm.L0(DownloadR.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.schemaPtr, flags);

    // Add all non-"object reference" fields
    builder.W(columnInfo.uidIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$uid());
    builder.W(columnInfo.typeIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$type());
    builder.W(columnInfo.topicUidIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$topicUid());
    // Strings go through W, the nullable Integer through A, and all three booleans, nullable or
    // not, through b.
    builder.A(columnInfo.csizeIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$csize());
    builder.b(columnInfo.isDownloadedIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$isDownloaded());
    builder.b(columnInfo.isStartedIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$isStarted());
    builder.b(columnInfo.isDeletedIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$isDeleted());

    // Create the underlying object and cache it
    Row row = builder.X();
    com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy realmObjectCopy = newProxyInstance(realm, row);
    cache.put(newObject, realmObjectCopy);

    return realmObjectCopy;
  }

  /**
   * Writes one object straight into the table with native calls and returns its row index, without
   * building a proxy. An object already managed by the same realm (equal e0()) is not copied; its
   * current index is returned instead. A uid that already has a row reaches Table.L, so this path
   * does not overwrite existing rows.
   */
  public static long insert(Realm realm, DownloadR object, Map<RealmModel,Long> cache) {
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().f() != null && ((RealmObjectProxy)object).realmGet$proxyState().f().e0().equals(realm.e0())) {
      return ((RealmObjectProxy)object).realmGet$proxyState().g().getIndex();
    }
    Table table = realm.L0(DownloadR.class);
    long tableNativePtr = table.getNativePtr();
    DownloadRColumnInfo columnInfo = (DownloadRColumnInfo) realm.f0().e(DownloadR.class);
    long pkColumnIndex = columnInfo.uidIndex;
    long rowIndex;
    String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) object).realmGet$uid();
    // A null uid is searched with nativeFindFirstNull and a string uid with nativeFindFirstString;
    // -1 from either leads to row creation.
    if (primaryKeyValue == null) {
      rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
    } else {
      rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
    }
    if (rowIndex == -1L) {
      rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
    } else {
      // throws: the primary key already exists
      Table.L(primaryKeyValue);
    }
    // The index is cached as soon as the row exists, before any field is written.
    cache.put(object, rowIndex);
    String realmGet$type = ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) object).realmGet$type();
    // Null fields are skipped rather than written as null, leaving whatever the newly created row
    // holds in that column.
    if (realmGet$type != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGet$type, false);
    }
    String realmGet$topicUid = ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) object).realmGet$topicUid();
    if (realmGet$topicUid != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.topicUidIndex, rowIndex, realmGet$topicUid, false);
    }
    Integer realmGet$csize = ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) object).realmGet$csize();
    if (realmGet$csize != null) {
      Table.nativeSetLong(tableNativePtr, columnInfo.csizeIndex, rowIndex, realmGet$csize.longValue(), false);
    }
    // isDownloaded is a primitive, so it is written on every insert.
    Table.nativeSetBoolean(tableNativePtr, columnInfo.isDownloadedIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) object).realmGet$isDownloaded(), false);
    Boolean realmGet$isStarted = ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) object).realmGet$isStarted();
    if (realmGet$isStarted != null) {
      Table.nativeSetBoolean(tableNativePtr, columnInfo.isStartedIndex, rowIndex, realmGet$isStarted, false);
    }
    Boolean realmGet$isDeleted = ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) object).realmGet$isDeleted();
    if (realmGet$isDeleted != null) {
      Table.nativeSetBoolean(tableNativePtr, columnInfo.isDeletedIndex, rowIndex, realmGet$isDeleted, false);
    }
    return rowIndex;
  }

  /**
   * Batch form of insert, sharing one table, native pointer and column info across all objects.
   * Objects already in cache are skipped, so duplicates in the iterator are written once. A
   * repeated uid among distinct objects still reaches Table.L, after the earlier objects have been
   * written.
   */
  public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
    Table table = realm.L0(DownloadR.class);
    long tableNativePtr = table.getNativePtr();
    DownloadRColumnInfo columnInfo = (DownloadRColumnInfo) realm.f0().e(DownloadR.class);
    long pkColumnIndex = columnInfo.uidIndex;
    DownloadR object = null;
    while (objects.hasNext()) {
      object = (DownloadR) objects.next();
      if(!cache.containsKey(object)) {
        // A managed object from the same realm is recorded with its current row index and not
        // written again.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().f() != null && ((RealmObjectProxy)object).realmGet$proxyState().f().e0().equals(realm.e0())) {
          cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().g().getIndex());
          continue;
        }
        long rowIndex;
        String primaryKeyValue = object.realmGet$uid();
        if (primaryKeyValue == null) {
          rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
          rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == -1L) {
          rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
          // throws: the primary key already exists
          Table.L(primaryKeyValue);
        }
        cache.put(object, rowIndex);
        String realmGet$type = object.realmGet$type();
        if (realmGet$type != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGet$type, false);
        }
        String realmGet$topicUid = object.realmGet$topicUid();
        if (realmGet$topicUid != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.topicUidIndex, rowIndex, realmGet$topicUid, false);
        }
        Integer realmGet$csize = object.realmGet$csize();
        if (realmGet$csize != null) {
          Table.nativeSetLong(tableNativePtr, columnInfo.csizeIndex, rowIndex, realmGet$csize.longValue(), false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isDownloadedIndex, rowIndex, object.realmGet$isDownloaded(), false);
        Boolean realmGet$isStarted = object.realmGet$isStarted();
        if (realmGet$isStarted != null) {
          Table.nativeSetBoolean(tableNativePtr, columnInfo.isStartedIndex, rowIndex, realmGet$isStarted, false);
        }
        Boolean realmGet$isDeleted = object.realmGet$isDeleted();
        if (realmGet$isDeleted != null) {
          Table.nativeSetBoolean(tableNativePtr, columnInfo.isDeletedIndex, rowIndex, realmGet$isDeleted, false);
        }
      }
    }
  }

  /**
   * Like insert, except that an existing row with the same uid is reused and every column is
   * written, nulls included. Example: a stored row has type "video" and the object has the same
   * uid with type null; insert throws on the key, while this method sets type to null.
   */
  public static long insertOrUpdate(Realm realm, DownloadR object, Map<RealmModel,Long> cache) {
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().f() != null && ((RealmObjectProxy)object).realmGet$proxyState().f().e0().equals(realm.e0())) {
      return ((RealmObjectProxy)object).realmGet$proxyState().g().getIndex();
    }
    Table table = realm.L0(DownloadR.class);
    long tableNativePtr = table.getNativePtr();
    DownloadRColumnInfo columnInfo = (DownloadRColumnInfo) realm.f0().e(DownloadR.class);
    long pkColumnIndex = columnInfo.uidIndex;
    long rowIndex;
    String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) object).realmGet$uid();
    if (primaryKeyValue == null) {
      rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
    } else {
      rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
    }
    if (rowIndex == -1L) {
      // Only a missing key creates a row; unlike insert, an existing key is not treated as an
      // error.
      rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
    }
    cache.put(object, rowIndex);
    String realmGet$type = ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) object).realmGet$type();
    if (realmGet$type != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGet$type, false);
    } else {
      // Null is written explicitly, so a reused row loses its previous value.
      Table.nativeSetNull(tableNativePtr, columnInfo.typeIndex, rowIndex, false);
    }
    String realmGet$topicUid = ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) object).realmGet$topicUid();
    if (realmGet$topicUid != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.topicUidIndex, rowIndex, realmGet$topicUid, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.topicUidIndex, rowIndex, false);
    }
    Integer realmGet$csize = ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) object).realmGet$csize();
    if (realmGet$csize != null) {
      Table.nativeSetLong(tableNativePtr, columnInfo.csizeIndex, rowIndex, realmGet$csize.longValue(), false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.csizeIndex, rowIndex, false);
    }
    Table.nativeSetBoolean(tableNativePtr, columnInfo.isDownloadedIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) object).realmGet$isDownloaded(), false);
    Boolean realmGet$isStarted = ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) object).realmGet$isStarted();
    if (realmGet$isStarted != null) {
      Table.nativeSetBoolean(tableNativePtr, columnInfo.isStartedIndex, rowIndex, realmGet$isStarted, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.isStartedIndex, rowIndex, false);
    }
    Boolean realmGet$isDeleted = ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) object).realmGet$isDeleted();
    if (realmGet$isDeleted != null) {
      Table.nativeSetBoolean(tableNativePtr, columnInfo.isDeletedIndex, rowIndex, realmGet$isDeleted, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.isDeletedIndex, rowIndex, false);
    }
    return rowIndex;
  }

  /**
   * Batch form of insertOrUpdate, with cached and same-realm managed objects skipped as in batch
   * insert. Two distinct objects with the same uid both write to one row, and the later object's
   * values remain.
   */
  public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
    Table table = realm.L0(DownloadR.class);
    long tableNativePtr = table.getNativePtr();
    DownloadRColumnInfo columnInfo = (DownloadRColumnInfo) realm.f0().e(DownloadR.class);
    long pkColumnIndex = columnInfo.uidIndex;
    DownloadR object = null;
    while (objects.hasNext()) {
      object = (DownloadR) objects.next();
      if(!cache.containsKey(object)) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().f() != null && ((RealmObjectProxy)object).realmGet$proxyState().f().e0().equals(realm.e0())) {
          cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().g().getIndex());
          continue;
        }
        long rowIndex;
        String primaryKeyValue = object.realmGet$uid();
        if (primaryKeyValue == null) {
          rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
          rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == -1L) {
          rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        String realmGet$type = object.realmGet$type();
        if (realmGet$type != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGet$type, false);
        } else {
          // Explicit nulls here too, for the same reason as in the single-object form.
          Table.nativeSetNull(tableNativePtr, columnInfo.typeIndex, rowIndex, false);
        }
        String realmGet$topicUid = object.realmGet$topicUid();
        if (realmGet$topicUid != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.topicUidIndex, rowIndex, realmGet$topicUid, false);
        } else {
          Table.nativeSetNull(tableNativePtr, columnInfo.topicUidIndex, rowIndex, false);
        }
        Integer realmGet$csize = object.realmGet$csize();
        if (realmGet$csize != null) {
          Table.nativeSetLong(tableNativePtr, columnInfo.csizeIndex, rowIndex, realmGet$csize.longValue(), false);
        } else {
          Table.nativeSetNull(tableNativePtr, columnInfo.csizeIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isDownloadedIndex, rowIndex, object.realmGet$isDownloaded(), false);
        Boolean realmGet$isStarted = object.realmGet$isStarted();
        if (realmGet$isStarted != null) {
          Table.nativeSetBoolean(tableNativePtr, columnInfo.isStartedIndex, rowIndex, realmGet$isStarted, false);
        } else {
          Table.nativeSetNull(tableNativePtr, columnInfo.isStartedIndex, rowIndex, false);
        }
        Boolean realmGet$isDeleted = object.realmGet$isDeleted();
        if (realmGet$isDeleted != null) {
          Table.nativeSetBoolean(tableNativePtr, columnInfo.isDeletedIndex, rowIndex, realmGet$isDeleted, false);
        } else {
          Table.nativeSetNull(tableNativePtr, columnInfo.isDeletedIndex, rowIndex, false);
        }
      }
    }
  }

  /**
   * Copies a managed object into a new plain DownloadR, using depth tracking so that a shared
   * object is copied once. Returns null when realmObject is null or currentDepth exceeds maxDepth:
   * with maxDepth 0, a copy is made at depth 0 but depth 1 yields null. Only the seven column
   * values are copied; session has no column.
   */
  public static DownloadR createDetachedCopy(DownloadR realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    // Each cache entry is created with the depth the copy was made at and the copy itself; a is
    // compared with currentDepth and b is the copy.
    RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
    DownloadR unmanagedObject;
    if (cachedObject == null) {
      unmanagedObject = new DownloadR();
      cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
    } else {
      // Reuse cached object or recreate it because it was encountered at a lower depth.
      if (currentDepth >= cachedObject.a) {
        // Found at the same or a shallower depth, so the earlier copy is returned unchanged; for
        // example, cached at 1 and met again at 2.
        return (DownloadR)cachedObject.b;
      }
      // Found deeper than now, so the same instance is refilled below and its recorded depth
      // lowered; for example, cached at 3 and met at 1 records 1.
      unmanagedObject = (DownloadR)cachedObject.b;
      cachedObject.a = currentDepth;
    }
    unmanagedObject.realmSet$uid(((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) realmObject).realmGet$uid());
    unmanagedObject.realmSet$type(((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) realmObject).realmGet$type());
    unmanagedObject.realmSet$topicUid(((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) realmObject).realmGet$topicUid());
    unmanagedObject.realmSet$csize(((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) realmObject).realmGet$csize());
    unmanagedObject.realmSet$isDownloaded(((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) realmObject).realmGet$isDownloaded());
    unmanagedObject.realmSet$isStarted(((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) realmObject).realmGet$isStarted());
    unmanagedObject.realmSet$isDeleted(((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) realmObject).realmGet$isDeleted());

    return unmanagedObject;
  }

  /**
   * Overwrites all seven columns of the row behind realmObject with newObject's values, nulls
   * included, and returns realmObject. uid is written too, but copyOrUpdate found this row by that
   * same uid, so the key value stays the same.
   */
  static DownloadR update(Realm realm, DownloadRColumnInfo columnInfo, DownloadR realmObject, DownloadR newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    Table table = realm.L0(DownloadR.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.schemaPtr, flags);

    // Add all non-"object reference" fields
    builder.W(columnInfo.uidIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$uid());
    builder.W(columnInfo.typeIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$type());
    builder.W(columnInfo.topicUidIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$topicUid());
    builder.A(columnInfo.csizeIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$csize());
    builder.b(columnInfo.isDownloadedIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$isDownloaded());
    builder.b(columnInfo.isStartedIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$isStarted());
    builder.b(columnInfo.isDeletedIndex, ((com_renridex_poplib_model_realmPersisted_DownloadRRealmProxyInterface) newObject).realmGet$isDeleted());

    builder.c0();
    return realmObject;
  }

  /**
   * An invalid proxy, such as one whose row was deleted, prints "Invalid object" without reading
   * any column.
   */
  @Override
  public String toString() {
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    // Each field is printed as {name:value}, with null shown as null; for example, DownloadR =
    // proxy[{uid:a},{type:null},...,{isDeleted:false}].
    StringBuilder stringBuilder = new StringBuilder("DownloadR = proxy[");
    stringBuilder.append("{uid:");
    stringBuilder.append(realmGet$uid() != null ? realmGet$uid() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{type:");
    stringBuilder.append(realmGet$type() != null ? realmGet$type() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{topicUid:");
    stringBuilder.append(realmGet$topicUid() != null ? realmGet$topicUid() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{csize:");
    stringBuilder.append(realmGet$csize() != null ? realmGet$csize() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isDownloaded:");
    stringBuilder.append(realmGet$isDownloaded());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isStarted:");
    stringBuilder.append(realmGet$isStarted() != null ? realmGet$isStarted() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isDeleted:");
    stringBuilder.append(realmGet$isDeleted() != null ? realmGet$isDeleted() : "null");
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  @Override
  public ProxyState<?> realmGet$proxyState() {
    return proxyState;
  }

  /**
   * Built from the realm name, table name and row index rather than from field values, so the hash
   * does not change when columns change, and two proxies on the same row hash alike.
   */
  @Override
  public int hashCode() {
    String realmName = proxyState.f().e0();
    String tableName = proxyState.g().j().p();
    long rowIndex = proxyState.g().getIndex();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // Folds the 64-bit index into 32 bits. For an index below 2^32, such as 5, the high half is
    // zero and the term is just 5.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }
}
