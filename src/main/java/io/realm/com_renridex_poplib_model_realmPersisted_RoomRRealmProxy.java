/*
 * Maps the RoomR model onto a stored table with 22 columns. Nested class a resolves each column
 * key from the schema by field name, and the realmGet$/realmSet$ accessors read and write the
 * current row through proxyState using those keys. Static helpers build the expected schema, parse
 * RoomR values from a JSONObject or a streaming JsonReader, copy unmanaged objects in
 * (copyOrUpdate, copy, update), write them straight to the table (insert, insertOrUpdate), and
 * copy managed ones back out (createDetachedCopy). The five list fields hand each element to the
 * ContactR, ContributorEventR, TopicR or ContactUidR proxy, and copy, update, insert,
 * insertOrUpdate and createDetachedCopy pass one cache map through those nested calls so that an
 * element met twice is handled once. uid is the primary key: it cannot change on an existing row,
 * and looking it up decides whether a row is created or overwritten.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.renridex.poplib.model.realmPersisted.ContactR;
import com.renridex.poplib.model.realmPersisted.ContactUidR;
import com.renridex.poplib.model.realmPersisted.ContributorEventR;
import com.renridex.poplib.model.realmPersisted.RoomR;
import com.renridex.poplib.model.realmPersisted.TopicR;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//noinspection all
public class com_renridex_poplib_model_realmPersisted_RoomRRealmProxy extends com.renridex.poplib.model.realmPersisted.RoomR
    implements io.realm.internal.m, a1 {

  /**
   * Holds one column key per RoomR field, looked up by name in the "RoomR" entry of the schema, so
   * accessors and static helpers index rows with a stored long instead of resolving names on each
   * call. The constructor fixes the mapping: f is uid, g name, h owner_uid, i syncTime, j ctime, k
   * mtime, l save_point, m isLocal, n serverUid, o pupd, p isDirect, q isLocked, r left_at, s
   * isMuted, t isBlocked, u contacts, v contributorEvents, w guests, x topics, y isInvite, z
   * localMtime and A contactsUid.
   */
  static final class a extends io.realm.internal.c {

    long f;
    long g;
    long h;
    long i;
    long j;
    long k;
    long l;
    long m;
    long n;
    long o;
    long p;
    long q;
    long r;
    long s;
    long t;
    long u;
    long v;
    long w;
    long x;
    long y;
    long z;
    long A;
    /**
     * Unlike the 22 fields above it, this one comes from objectSchemaInfo.c() rather than a
     * per-name lookup, and it is the value copy and update pass as the second argument when they
     * create an OsObjectBuilder for this table.
     */
    long e;

    /**
     * super(22) matches the 22 lookups below and the 22 fields declared in
     * createExpectedObjectSchemaInfo, so adding a field means changing the field list, this
     * constructor and the copy method c together. Every lookup reads from the same
     * objectSchemaInfo fetched once for "RoomR", and each call passes the field name twice.
     */
    a(OsSchemaInfo schemaInfo) {
      super(22);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("RoomR");
      this.f = b("uid", "uid", objectSchemaInfo);
      this.g = b("name", "name", objectSchemaInfo);
      this.h = b("owner_uid", "owner_uid", objectSchemaInfo);
      this.i = b("syncTime", "syncTime", objectSchemaInfo);
      this.j = b("ctime", "ctime", objectSchemaInfo);
      this.k = b("mtime", "mtime", objectSchemaInfo);
      this.l = b("save_point", "save_point", objectSchemaInfo);
      this.m = b("isLocal", "isLocal", objectSchemaInfo);
      this.n = b("serverUid", "serverUid", objectSchemaInfo);
      this.o = b("pupd", "pupd", objectSchemaInfo);
      this.p = b("isDirect", "isDirect", objectSchemaInfo);
      this.q = b("isLocked", "isLocked", objectSchemaInfo);
      this.r = b("left_at", "left_at", objectSchemaInfo);
      this.s = b("isMuted", "isMuted", objectSchemaInfo);
      this.t = b("isBlocked", "isBlocked", objectSchemaInfo);
      this.u = b("contacts", "contacts", objectSchemaInfo);
      this.v = b("contributorEvents", "contributorEvents", objectSchemaInfo);
      this.w = b("guests", "guests", objectSchemaInfo);
      this.x = b("topics", "topics", objectSchemaInfo);
      this.y = b("isInvite", "isInvite", objectSchemaInfo);
      this.z = b("localMtime", "localMtime", objectSchemaInfo);
      this.A = b("contactsUid", "contactsUid", objectSchemaInfo);
      this.e = objectSchemaInfo.c();
    }

    @Override
    protected final void c(io.realm.internal.c rawSrcColumnInfo, io.realm.internal.c rawDstColumnInfo) {
      final a src = (a) rawSrcColumnInfo;
      final a dst = (a) rawDstColumnInfo;
      dst.f = src.f;
      dst.g = src.g;
      dst.h = src.h;
      dst.i = src.i;
      dst.j = src.j;
      dst.k = src.k;
      dst.l = src.l;
      dst.m = src.m;
      dst.n = src.n;
      dst.o = src.o;
      dst.p = src.p;
      dst.q = src.q;
      dst.r = src.r;
      dst.s = src.s;
      dst.t = src.t;
      dst.u = src.u;
      dst.v = src.v;
      dst.w = src.w;
      dst.x = src.x;
      dst.y = src.y;
      dst.z = src.z;
      dst.A = src.A;
      dst.e = src.e;
    }
  }

  /**
   * Built once when the class is initialised and returned unchanged by every
   * getExpectedObjectSchemaInfo call, so the declarations in createExpectedObjectSchemaInfo run a
   * single time per class load.
   */
  private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

  /**
   * Filled in realm$injectObjectContext from the context's c(). Every accessor indexes the row
   * with one of its fields, so it must be set before any realmGet$ or realmSet$ call.
   */
  private com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a columnInfo;
  /**
   * Per-instance state set in realm$injectObjectContext. The accessors reach two things through
   * it: f(), which the list setters cast to w and use as the realm, and g(), which the setters
   * take as the row and read the index from.
   */
  private v<com.renridex.poplib.model.realmPersisted.RoomR> proxyState;
  /**
   * The five list fields are built lazily, one per list column. Each is created on the first call
   * to its realmGet$ method and returned unchanged after that. The setters never reset them; they
   * write straight through a fresh OsList instead.
   */
  private b0<com.renridex.poplib.model.realmPersisted.ContactR> contactsRealmList;
  private b0<com.renridex.poplib.model.realmPersisted.ContributorEventR> contributorEventsRealmList;
  private b0<com.renridex.poplib.model.realmPersisted.ContactR> guestsRealmList;
  private b0<com.renridex.poplib.model.realmPersisted.TopicR> topicsRealmList;
  private b0<com.renridex.poplib.model.realmPersisted.ContactUidR> contactsUidRealmList;

  com_renridex_poplib_model_realmPersisted_RoomRRealmProxy() {
    proxyState.p();
  }

  @Override
  public void realm$injectObjectContext() {
    if (this.proxyState != null) {
      return;
    }
    final io.realm.a.e_2 context = io.realm.a.l.get();
    this.columnInfo = (com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a) context.c();
    this.proxyState = new v<com.renridex.poplib.model.realmPersisted.RoomR>(this);
    proxyState.r(context.e());
    proxyState.s(context.f());
    proxyState.o(context.b());
    proxyState.q(context.d());
  }

  @Override
  public v<?> realmGet$proxyState() {
    // Exposes the per-instance state. copyOrUpdate, insert and the list setters read the realm and
    // row of other proxies through this same method once those are cast to io.realm.internal.m.
    return proxyState;
  }

  @Override
  public String realmGet$uid() {
    // Every getter in this class calls proxyState.f().q() before reading the row, so whatever that
    // call requires of the owning realm is checked before any column is touched. Here the uid is
    // read as a string from column f.
    proxyState.f().q();
    return proxyState.g().x(columnInfo.f);
  }

  @Override
  public void realmSet$uid(String value) {
    // When i() is true the call returns without writing, so a uid passed on that path is dropped
    // with no error. On the other path the q() check runs and then the call always throws, because
    // the primary key of an existing row is never rewritten. To change a uid, a caller has to make
    // a new object.
    if (proxyState.i()) {
      // Primary Key
      return;
    }
    proxyState.f().q();
    throw new RealmException("Primary key field 'uid' cannot be changed after object was created.");
  }

  @Override
  public String realmGet$name() {
    // Reads column g as a string. No null check is needed on the way out, because the setter below
    // rejects null whenever it actually writes.
    proxyState.f().q();
    return proxyState.g().x(columnInfo.g);
  }

  @Override
  public void realmSet$name(String value) {
    // There are two write paths. When i() is true and d() is also true, the value goes through
    // row.j().J(...) with a trailing true. When i() is false, it goes through
    // proxyState.g().e(...) after the q() check. If i() is true but d() is false, the call returns
    // before the null check, so even null is ignored there. In every case that writes, null throws
    // IllegalArgumentException first. This matches the true last flag on "name" in
    // createExpectedObjectSchemaInfo.
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'name' to null.");
      }
      row.j().J(columnInfo.g, row.getIndex(), value, true);
      return;
    }
    proxyState.f().q();
    if (value == null) {
      throw new IllegalArgumentException("Trying to set non-nullable field 'name' to null.");
    }
    proxyState.g().e(columnInfo.g, value);
  }

  @Override
  public String realmGet$owner_uid() {
    // Reads column h. The value can be null, because the setter below clears the column instead of
    // rejecting null.
    proxyState.f().q();
    return proxyState.g().x(columnInfo.h);
  }

  @Override
  public void realmSet$owner_uid(String value) {
    // Unlike name, this setter accepts null. On the i() path null goes to row.j().I(...), and on
    // the direct path it goes to m(...). Non-null strings use J and e, as in the name setter.
    // serverUid follows the same pattern, and its schema entry also ends with a false flag.
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      if (value == null) {
        row.j().I(columnInfo.h, row.getIndex(), true);
      } else {
        row.j().J(columnInfo.h, row.getIndex(), value, true);
      }
      return;
    }
    proxyState.f().q();
    if (value == null) {
      proxyState.g().m(columnInfo.h);
    } else {
      proxyState.g().e(columnInfo.h, value);
    }
  }

  @Override
  public Date realmGet$syncTime() {
    proxyState.f().q();
    // Reads the date with D(...) and skips the F(...) test that the nullable date getters make.
    // The syncTime setter never writes null, and createExpectedObjectSchemaInfo marks this column
    // with a true last flag.
    return proxyState.g().D(columnInfo.i);
  }

  @Override
  public void realmSet$syncTime(Date value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'syncTime' to null.");
      }
      row.j().E(columnInfo.i, row.getIndex(), value, true);
      return;
    }
    proxyState.f().q();
    if (value == null) {
      throw new IllegalArgumentException("Trying to set non-nullable field 'syncTime' to null.");
    }
    proxyState.g().I(columnInfo.i, value);
  }

  @Override
  public Date realmGet$ctime() {
    proxyState.f().q();
    // F(...) is tested before D(...) so that a cleared column comes back as null instead of being
    // read as a date. mtime, left_at and localMtime repeat this getter exactly with their own
    // column keys k, r and z.
    if (proxyState.g().F(columnInfo.j)) {
      return null;
    }
    return proxyState.g().D(columnInfo.j);
  }

  @Override
  public void realmSet$ctime(Date value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      if (value == null) {
        row.j().I(columnInfo.j, row.getIndex(), true);
      } else {
        row.j().E(columnInfo.j, row.getIndex(), value, true);
      }
      return;
    }
    proxyState.f().q();
    if (value == null) {
      proxyState.g().m(columnInfo.j);
    } else {
      proxyState.g().I(columnInfo.j, value);
    }
  }

  @Override
  public Date realmGet$mtime() {
    proxyState.f().q();
    // The same null-aware read as ctime, but on column k.
    if (proxyState.g().F(columnInfo.k)) {
      return null;
    }
    return proxyState.g().D(columnInfo.k);
  }

  @Override
  public void realmSet$mtime(Date value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      if (value == null) {
        row.j().I(columnInfo.k, row.getIndex(), true);
      } else {
        row.j().E(columnInfo.k, row.getIndex(), value, true);
      }
      return;
    }
    proxyState.f().q();
    if (value == null) {
      proxyState.g().m(columnInfo.k);
    } else {
      proxyState.g().I(columnInfo.k, value);
    }
  }

  @Override
  public int realmGet$save_point() {
    proxyState.f().q();
    // The row stores a long, and the getter narrows it with an int cast. A stored 4294967301 would
    // therefore come back as 5. Values written through the setter below are ints and round-trip
    // exactly.
    return (int) proxyState.g().w(columnInfo.l);
  }

  @Override
  public void realmSet$save_point(int value) {
    // The parameter is a primitive, so there is nothing to validate. The i() path writes with
    // H(...) and a trailing true, and the direct path writes with B(...). pupd uses the same pair
    // of calls on column o.
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      row.j().H(columnInfo.l, row.getIndex(), value, true);
      return;
    }
    proxyState.f().q();
    proxyState.g().B(columnInfo.l, value);
  }

  @Override
  public boolean realmGet$isLocal() {
    proxyState.f().q();
    // Boolean getters read their column with t(...). There is no null case, because the field is a
    // primitive in both the schema and the accessor.
    return proxyState.g().t(columnInfo.m);
  }

  @Override
  public void realmSet$isLocal(boolean value) {
    // Every boolean setter has this shape: D(...) on the i() path, p(...) on the direct path, and
    // no validation. isDirect, isLocked, isMuted, isBlocked and isInvite copy it with their own
    // column keys p, q, s, t and y.
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      row.j().D(columnInfo.m, row.getIndex(), value, true);
      return;
    }
    proxyState.f().q();
    proxyState.g().p(columnInfo.m, value);
  }

  @Override
  public String realmGet$serverUid() {
    proxyState.f().q();
    // serverUid is nullable in the schema, so this getter can return null. It is the only string
    // besides owner_uid whose setter clears the column instead of throwing on null.
    return proxyState.g().x(columnInfo.n);
  }

  @Override
  public void realmSet$serverUid(String value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      if (value == null) {
        row.j().I(columnInfo.n, row.getIndex(), true);
      } else {
        row.j().J(columnInfo.n, row.getIndex(), value, true);
      }
      return;
    }
    proxyState.f().q();
    if (value == null) {
      proxyState.g().m(columnInfo.n);
    } else {
      proxyState.g().e(columnInfo.n, value);
    }
  }

  @Override
  public int realmGet$pupd() {
    proxyState.f().q();
    // Like save_point, this getter narrows the stored long with an int cast, so only values that
    // fit in an int round-trip.
    return (int) proxyState.g().w(columnInfo.o);
  }

  @Override
  public void realmSet$pupd(int value) {
    // Writes pupd through H on the i() path and B on the direct path, exactly as save_point does,
    // but on column o.
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      row.j().H(columnInfo.o, row.getIndex(), value, true);
      return;
    }
    proxyState.f().q();
    proxyState.g().B(columnInfo.o, value);
  }

  @Override
  public boolean realmGet$isDirect() {
    proxyState.f().q();
    // Reads column p. The JSON and stream parsers refuse null for this field, so it always holds
    // true or false.
    return proxyState.g().t(columnInfo.p);
  }

  @Override
  public void realmSet$isDirect(boolean value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      row.j().D(columnInfo.p, row.getIndex(), value, true);
      return;
    }
    proxyState.f().q();
    proxyState.g().p(columnInfo.p, value);
  }

  @Override
  public boolean realmGet$isLocked() {
    proxyState.f().q();
    return proxyState.g().t(columnInfo.q);
  }

  @Override
  public void realmSet$isLocked(boolean value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      row.j().D(columnInfo.q, row.getIndex(), value, true);
      return;
    }
    proxyState.f().q();
    proxyState.g().p(columnInfo.q, value);
  }

  @Override
  public Date realmGet$left_at() {
    proxyState.f().q();
    // The same null-aware read as ctime, but on column r. A cleared left_at comes back as null,
    // not as a zero date.
    if (proxyState.g().F(columnInfo.r)) {
      return null;
    }
    return proxyState.g().D(columnInfo.r);
  }

  @Override
  public void realmSet$left_at(Date value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      if (value == null) {
        row.j().I(columnInfo.r, row.getIndex(), true);
      } else {
        row.j().E(columnInfo.r, row.getIndex(), value, true);
      }
      return;
    }
    proxyState.f().q();
    if (value == null) {
      proxyState.g().m(columnInfo.r);
    } else {
      proxyState.g().I(columnInfo.r, value);
    }
  }

  @Override
  public boolean realmGet$isMuted() {
    proxyState.f().q();
    // Reads column s. This boolean setter and getter pair is identical in shape to isLocal apart
    // from the column key.
    return proxyState.g().t(columnInfo.s);
  }

  @Override
  public void realmSet$isMuted(boolean value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      row.j().D(columnInfo.s, row.getIndex(), value, true);
      return;
    }
    proxyState.f().q();
    proxyState.g().p(columnInfo.s, value);
  }

  @Override
  public boolean realmGet$isBlocked() {
    proxyState.f().q();
    return proxyState.g().t(columnInfo.t);
  }

  @Override
  public void realmSet$isBlocked(boolean value) {
    // Writes column t through D or p. As with the other booleans, there is no null branch and no
    // exception path other than whatever the q() check raises.
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      row.j().D(columnInfo.t, row.getIndex(), value, true);
      return;
    }
    proxyState.f().q();
    proxyState.g().p(columnInfo.t, value);
  }

  @Override
  public b0<com.renridex.poplib.model.realmPersisted.ContactR> realmGet$contacts() {
    // After the q() check, the first call builds a b0 over the OsList for column u, bound to
    // ContactR.class and proxyState.f(). It stores that b0 in contactsRealmList, so every later
    // call skips the OsList lookup and returns the same instance.
    proxyState.f().q();
    // use the cached value if available
    if (contactsRealmList != null) {
      return contactsRealmList;
    } else {
      OsList osList = proxyState.g().A(columnInfo.u);
      contactsRealmList = new b0<com.renridex.poplib.model.realmPersisted.ContactR>(com.renridex.poplib.model.realmPersisted.ContactR.class, osList, proxyState.f());
      return contactsRealmList;
    }
  }

  @Override
  public void realmSet$contacts(b0<com.renridex.poplib.model.realmPersisted.ContactR> value) {
    // On the i() path, the call does nothing unless d() is true, and nothing if e() contains
    // "contacts". If the list fails I(), it is rebuilt into a fresh b0: null items and items that
    // f0.isManaged accepts are kept as they are, and every other item is replaced by
    // realm.u0(item). The write loop below casts each element to io.realm.internal.m, which is why
    // items are converted before they reach it.
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      if (proxyState.e().contains("contacts")) {
        return;
      }
      if (value != null && !value.I()) {
        final w realm = (w) this.proxyState.f();
        final b0<com.renridex.poplib.model.realmPersisted.ContactR> original = value;
        value = new b0<com.renridex.poplib.model.realmPersisted.ContactR>();
        for (com.renridex.poplib.model.realmPersisted.ContactR item : original) {
          if (item == null || f0.isManaged(item)) {
            value.add(item);
          } else {
            value.add(realm.u0(item));
          }
        }
      }
    }

    // Both paths meet here. Each element first passes through proxyState.c(linkedObject), and then
    // its row index is read through the cast to io.realm.internal.m. When value.size() matches
    // osList.K(), each position i is overwritten with I(i, index). Otherwise A() runs first and
    // the indexes are appended with h(...). For example, three items against a K() of 3 take the
    // first branch, while three items against a K() of 5 call A() and then h() three times.
    proxyState.f().q();
    OsList osList = proxyState.g().A(columnInfo.u);
    int objects;
    if (value != null && value.size() == osList.K()) {
      // For lists of equal lengths, set each element directly.
      objects = value.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.ContactR linkedObject = value.get(i);
        this.proxyState.c(linkedObject);
        osList.I(i, ((io.realm.internal.m) linkedObject).realmGet$proxyState().g().getIndex());
      }
    } else {
      osList.A();
      // A null value fails the value != null test of the first branch, so it always goes through
      // A() and returns before any h() call.
      if (value == null) {
        return;
      }
      objects = value.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.ContactR linkedObject = value.get(i);
        this.proxyState.c(linkedObject);
        osList.h(((io.realm.internal.m) linkedObject).realmGet$proxyState().g().getIndex());
      }
    }
  }

  @Override
  public b0<com.renridex.poplib.model.realmPersisted.ContributorEventR> realmGet$contributorEvents() {
    // Same lazy pattern as contacts, but on column v and bound to ContributorEventR.class. The
    // cached contributorEventsRealmList is independent of the other four list caches.
    proxyState.f().q();
    // use the cached value if available
    if (contributorEventsRealmList != null) {
      return contributorEventsRealmList;
    } else {
      OsList osList = proxyState.g().A(columnInfo.v);
      contributorEventsRealmList = new b0<com.renridex.poplib.model.realmPersisted.ContributorEventR>(com.renridex.poplib.model.realmPersisted.ContributorEventR.class, osList, proxyState.f());
      return contributorEventsRealmList;
    }
  }

  @Override
  public void realmSet$contributorEvents(b0<com.renridex.poplib.model.realmPersisted.ContributorEventR> value) {
    // Same flow as realmSet$contacts, but keyed on "contributorEvents" for the e() check and
    // writing column v. Unmanaged ContributorEventR items go through realm.u0 before the index
    // loop, and null or managed items are kept as given.
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      if (proxyState.e().contains("contributorEvents")) {
        return;
      }
      if (value != null && !value.I()) {
        final w realm = (w) this.proxyState.f();
        final b0<com.renridex.poplib.model.realmPersisted.ContributorEventR> original = value;
        value = new b0<com.renridex.poplib.model.realmPersisted.ContributorEventR>();
        for (com.renridex.poplib.model.realmPersisted.ContributorEventR item : original) {
          if (item == null || f0.isManaged(item)) {
            value.add(item);
          } else {
            value.add(realm.u0(item));
          }
        }
      }
    }

    proxyState.f().q();
    // The OsList is fetched fresh on every call instead of reusing contributorEventsRealmList, so
    // writing through here never depends on whether the getter has run yet.
    OsList osList = proxyState.g().A(columnInfo.v);
    int objects;
    if (value != null && value.size() == osList.K()) {
      // For lists of equal lengths, set each element directly.
      objects = value.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.ContributorEventR linkedObject = value.get(i);
        this.proxyState.c(linkedObject);
        osList.I(i, ((io.realm.internal.m) linkedObject).realmGet$proxyState().g().getIndex());
      }
    } else {
      osList.A();
      if (value == null) {
        return;
      }
      objects = value.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.ContributorEventR linkedObject = value.get(i);
        this.proxyState.c(linkedObject);
        osList.h(((io.realm.internal.m) linkedObject).realmGet$proxyState().g().getIndex());
      }
    }
  }

  @Override
  public b0<com.renridex.poplib.model.realmPersisted.ContactR> realmGet$guests() {
    // guests holds ContactR, the same element type as contacts, but on its own column w with its
    // own cache field. The same ContactR can therefore appear in both lists independently.
    proxyState.f().q();
    // use the cached value if available
    if (guestsRealmList != null) {
      return guestsRealmList;
    } else {
      OsList osList = proxyState.g().A(columnInfo.w);
      guestsRealmList = new b0<com.renridex.poplib.model.realmPersisted.ContactR>(com.renridex.poplib.model.realmPersisted.ContactR.class, osList, proxyState.f());
      return guestsRealmList;
    }
  }

  @Override
  public void realmSet$guests(b0<com.renridex.poplib.model.realmPersisted.ContactR> value) {
    // Same flow as realmSet$contacts, checking "guests" in e() and writing column w. A list whose
    // size matches the stored K() is overwritten position by position, and any other size goes
    // through A() and then appends.
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      if (proxyState.e().contains("guests")) {
        return;
      }
      if (value != null && !value.I()) {
        final w realm = (w) this.proxyState.f();
        final b0<com.renridex.poplib.model.realmPersisted.ContactR> original = value;
        value = new b0<com.renridex.poplib.model.realmPersisted.ContactR>();
        for (com.renridex.poplib.model.realmPersisted.ContactR item : original) {
          if (item == null || f0.isManaged(item)) {
            value.add(item);
          } else {
            value.add(realm.u0(item));
          }
        }
      }
    }

    proxyState.f().q();
    OsList osList = proxyState.g().A(columnInfo.w);
    int objects;
    if (value != null && value.size() == osList.K()) {
      // For lists of equal lengths, set each element directly.
      objects = value.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.ContactR linkedObject = value.get(i);
        this.proxyState.c(linkedObject);
        osList.I(i, ((io.realm.internal.m) linkedObject).realmGet$proxyState().g().getIndex());
      }
    } else {
      osList.A();
      if (value == null) {
        return;
      }
      objects = value.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.ContactR linkedObject = value.get(i);
        this.proxyState.c(linkedObject);
        osList.h(((io.realm.internal.m) linkedObject).realmGet$proxyState().g().getIndex());
      }
    }
  }

  @Override
  public b0<com.renridex.poplib.model.realmPersisted.TopicR> realmGet$topics() {
    // Lazily wraps column x as a b0 of TopicR and caches it in topicsRealmList for later calls.
    proxyState.f().q();
    // use the cached value if available
    if (topicsRealmList != null) {
      return topicsRealmList;
    } else {
      OsList osList = proxyState.g().A(columnInfo.x);
      topicsRealmList = new b0<com.renridex.poplib.model.realmPersisted.TopicR>(com.renridex.poplib.model.realmPersisted.TopicR.class, osList, proxyState.f());
      return topicsRealmList;
    }
  }

  @Override
  public void realmSet$topics(b0<com.renridex.poplib.model.realmPersisted.TopicR> value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      if (proxyState.e().contains("topics")) {
        return;
      }
      if (value != null && !value.I()) {
        final w realm = (w) this.proxyState.f();
        final b0<com.renridex.poplib.model.realmPersisted.TopicR> original = value;
        value = new b0<com.renridex.poplib.model.realmPersisted.TopicR>();
        for (com.renridex.poplib.model.realmPersisted.TopicR item : original) {
          if (item == null || f0.isManaged(item)) {
            value.add(item);
          } else {
            value.add(realm.u0(item));
          }
        }
      }
    }

    proxyState.f().q();
    OsList osList = proxyState.g().A(columnInfo.x);
    int objects;
    if (value != null && value.size() == osList.K()) {
      // For lists of equal lengths, set each element directly.
      objects = value.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.TopicR linkedObject = value.get(i);
        this.proxyState.c(linkedObject);
        osList.I(i, ((io.realm.internal.m) linkedObject).realmGet$proxyState().g().getIndex());
      }
    } else {
      osList.A();
      if (value == null) {
        return;
      }
      objects = value.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.TopicR linkedObject = value.get(i);
        this.proxyState.c(linkedObject);
        osList.h(((io.realm.internal.m) linkedObject).realmGet$proxyState().g().getIndex());
      }
    }
  }

  @Override
  public boolean realmGet$isInvite() {
    proxyState.f().q();
    return proxyState.g().t(columnInfo.y);
  }

  @Override
  public void realmSet$isInvite(boolean value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      row.j().D(columnInfo.y, row.getIndex(), value, true);
      return;
    }
    proxyState.f().q();
    proxyState.g().p(columnInfo.y, value);
  }

  @Override
  public Date realmGet$localMtime() {
    proxyState.f().q();
    if (proxyState.g().F(columnInfo.z)) {
      return null;
    }
    return proxyState.g().D(columnInfo.z);
  }

  @Override
  public void realmSet$localMtime(Date value) {
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      io.realm.internal.o row = proxyState.g();
      if (value == null) {
        row.j().I(columnInfo.z, row.getIndex(), true);
      } else {
        row.j().E(columnInfo.z, row.getIndex(), value, true);
      }
      return;
    }
    proxyState.f().q();
    if (value == null) {
      proxyState.g().m(columnInfo.z);
    } else {
      proxyState.g().I(columnInfo.z, value);
    }
  }

  @Override
  public b0<com.renridex.poplib.model.realmPersisted.ContactUidR> realmGet$contactsUid() {
    // Lazily wraps column A as a b0 of ContactUidR. Column A is the last key assigned in the
    // constructor of a.
    proxyState.f().q();
    // use the cached value if available
    if (contactsUidRealmList != null) {
      return contactsUidRealmList;
    } else {
      OsList osList = proxyState.g().A(columnInfo.A);
      contactsUidRealmList = new b0<com.renridex.poplib.model.realmPersisted.ContactUidR>(com.renridex.poplib.model.realmPersisted.ContactUidR.class, osList, proxyState.f());
      return contactsUidRealmList;
    }
  }

  @Override
  public void realmSet$contactsUid(b0<com.renridex.poplib.model.realmPersisted.ContactUidR> value) {
    // The last of the five list setters. It matches the others step for step on column A,
    // including the early return when e() contains "contactsUid" on the i() path.
    if (proxyState.i()) {
      if (!proxyState.d()) {
        return;
      }
      if (proxyState.e().contains("contactsUid")) {
        return;
      }
      if (value != null && !value.I()) {
        final w realm = (w) this.proxyState.f();
        final b0<com.renridex.poplib.model.realmPersisted.ContactUidR> original = value;
        value = new b0<com.renridex.poplib.model.realmPersisted.ContactUidR>();
        for (com.renridex.poplib.model.realmPersisted.ContactUidR item : original) {
          if (item == null || f0.isManaged(item)) {
            value.add(item);
          } else {
            value.add(realm.u0(item));
          }
        }
      }
    }

    proxyState.f().q();
    OsList osList = proxyState.g().A(columnInfo.A);
    int objects;
    if (value != null && value.size() == osList.K()) {
      // For lists of equal lengths, set each element directly.
      objects = value.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.ContactUidR linkedObject = value.get(i);
        this.proxyState.c(linkedObject);
        osList.I(i, ((io.realm.internal.m) linkedObject).realmGet$proxyState().g().getIndex());
      }
    } else {
      osList.A();
      if (value == null) {
        return;
      }
      objects = value.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.ContactUidR linkedObject = value.get(i);
        this.proxyState.c(linkedObject);
        osList.h(((io.realm.internal.m) linkedObject).realmGet$proxyState().g().getIndex());
      }
    }
  }

  /**
   * Declares the 22 fields, in the same order as the lookups in the constructor of a. The 22
   * passed to the builder matches the number of declarations below. Seventeen scalar fields go
   * through c(...) with three boolean flags, and the five list fields go through b(...) with the
   * name of their element class. builder.d() produces the object that expectedObjectSchemaInfo
   * keeps.
   */
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b("RoomR", 22, 0);
    // uid is the only entry whose first two flags are true. It is also the column that
    // copyOrUpdate, insert, insertOrUpdate and createOrUpdateUsingJsonObject search by value. For
    // every other scalar the first two flags are false, and the last flag is true exactly for
    // name, syncTime and the int and boolean fields, which are the ones whose setters and parsers
    // reject null.
    builder.c("uid", RealmFieldType.STRING, true, true, false);
    builder.c("name", RealmFieldType.STRING, false, false, true);
    builder.c("owner_uid", RealmFieldType.STRING, false, false, false);
    builder.c("syncTime", RealmFieldType.DATE, false, false, true);
    builder.c("ctime", RealmFieldType.DATE, false, false, false);
    builder.c("mtime", RealmFieldType.DATE, false, false, false);
    builder.c("save_point", RealmFieldType.INTEGER, false, false, true);
    builder.c("isLocal", RealmFieldType.BOOLEAN, false, false, true);
    builder.c("serverUid", RealmFieldType.STRING, false, false, false);
    builder.c("pupd", RealmFieldType.INTEGER, false, false, true);
    builder.c("isDirect", RealmFieldType.BOOLEAN, false, false, true);
    builder.c("isLocked", RealmFieldType.BOOLEAN, false, false, true);
    builder.c("left_at", RealmFieldType.DATE, false, false, false);
    builder.c("isMuted", RealmFieldType.BOOLEAN, false, false, true);
    builder.c("isBlocked", RealmFieldType.BOOLEAN, false, false, true);
    // contacts and guests both name "ContactR" as their target but are separate columns. Each list
    // entry names only the target class, with no nullability flags like the scalars.
    builder.b("contacts", RealmFieldType.LIST, "ContactR");
    builder.b("contributorEvents", RealmFieldType.LIST, "ContributorEventR");
    builder.b("guests", RealmFieldType.LIST, "ContactR");
    builder.b("topics", RealmFieldType.LIST, "TopicR");
    builder.c("isInvite", RealmFieldType.BOOLEAN, false, false, true);
    builder.c("localMtime", RealmFieldType.DATE, false, false, false);
    builder.b("contactsUid", RealmFieldType.LIST, "ContactUidR");
    return builder.d();
  }

  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return expectedObjectSchemaInfo;
  }

  public static com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a createColumnInfo(
      OsSchemaInfo schemaInfo) {
    // Builds a new a from the given schema on every call. Nothing is cached here, unlike the
    // expected schema info, which is built once.
    return new com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a(schemaInfo);
  }

  public static String getSimpleClassName() {
    // Returns the same "RoomR" name that the constructor of a and createExpectedObjectSchemaInfo
    // use to find and declare the table.
    return "RoomR";
  }

  public static RoomR createOrUpdateUsingJsonObject(w realm, JSONObject json, boolean update) throws JSONException {
    // Collects the names of list fields present in the JSON so they can be passed to A0. Its
    // capacity of 5 matches the five list fields that can be added, and it is filled only on the
    // create branch.
    final List<String> excludeFields = new ArrayList<String>(5);
    com_renridex_poplib_model_realmPersisted_RoomRRealmProxy obj = null;
    // Only update true looks for an existing row. With update false, obj stays null and the create
    // branch below always runs, even when a row with this uid already exists.
    if (update) {
      Table table = realm.L0(RoomR.class);
      com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a columnInfo = (com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a) realm.f0().e(RoomR.class);
      long pkColumnIndex = columnInfo.f;
      long rowIndex;
      // JSONObject.isNull is true both for an explicit null and for a missing key. With update
      // true, a JSON without "uid" is therefore looked up through table.f(pkColumnIndex) instead
      // of failing here. The missing-key error is raised only on the create branch.
      if (json.isNull("uid")) {
        rowIndex = table.f(pkColumnIndex);
      } else {
        rowIndex = table.g(pkColumnIndex, json.getString("uid"));
      }
      // A -1 result leaves obj null, which sends control to the create branch. When a row is
      // found, objectContext.g(...) is called with that row before the proxy constructor runs, and
      // the finally block calls objectContext.a() even if the constructor throws.
      if (rowIndex != -1) {
        final io.realm.a.e_2 objectContext = io.realm.a.l.get();
        try {
          objectContext.g(realm, table.s(rowIndex), realm.f0().e(RoomR.class), false, Collections.emptyList());
          obj = new com_renridex_poplib_model_realmPersisted_RoomRRealmProxy();
        } finally {
          objectContext.a();
        }
      }
    }
    if (obj == null) {
      // Each list key present in the JSON is recorded before the object is made and handed to A0
      // in excludeFields. The lists themselves are filled later in this method from the JSON
      // arrays, after all the scalars.
      if (json.has("contacts")) {
        excludeFields.add("contacts");
      }
      if (json.has("contributorEvents")) {
        excludeFields.add("contributorEvents");
      }
      if (json.has("guests")) {
        excludeFields.add("guests");
      }
      if (json.has("topics")) {
        excludeFields.add("topics");
      }
      if (json.has("contactsUid")) {
        excludeFields.add("contactsUid");
      }
      // This check uses has, not isNull. A JSON with "uid": null therefore passes and creates
      // through A0 with a null key, while a JSON with no "uid" key throws. For example,
      // {"name":"a"} with update false throws here, and {"uid":null,"name":"a"} reaches A0.
      if (!json.has("uid")) {
        throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
      }
      if (json.isNull("uid")) {
        obj = (com_renridex_poplib_model_realmPersisted_RoomRRealmProxy) realm.A0(RoomR.class, null, true, excludeFields);
      } else {
        obj = (com_renridex_poplib_model_realmPersisted_RoomRRealmProxy) realm.A0(RoomR.class, json.getString("uid"), true, excludeFields);
      }
    }

    // From here on, each field is applied only if its key is present, so a partial JSON changes
    // only the keys it carries. An explicit null is passed to the setter. For name that throws
    // IllegalArgumentException, after the object has already been created or found above.
    if (json.has("name")) {
      if (json.isNull("name")) {
        obj.realmSet$name(null);
      } else {
        obj.realmSet$name(json.getString("name"));
      }
    }
    // Nullable string: an explicit null is forwarded to realmSet$owner_uid, which clears the
    // column, and any other value is read with getString.
    if (json.has("owner_uid")) {
      if (json.isNull("owner_uid")) {
        obj.realmSet$owner_uid(null);
      } else {
        obj.realmSet$owner_uid(json.getString("owner_uid"));
      }
    }
    if (json.has("syncTime")) {
      if (json.isNull("syncTime")) {
        obj.realmSet$syncTime(null);
      } else {
        // Dates accept two JSON shapes. A String is passed to io.realm.internal.android.c.a and
        // its result is stored. Anything else is read with getLong as milliseconds for new Date,
        // so "syncTime": 1500 becomes new Date(1500). A boolean value makes getLong throw
        // JSONException. ctime, mtime, left_at and localMtime below repeat this exact logic.
        Object timestamp = json.get("syncTime");
        if (timestamp instanceof String) {
          obj.realmSet$syncTime(io.realm.internal.android.c.a((String) timestamp));
        } else {
          obj.realmSet$syncTime(new Date(json.getLong("syncTime")));
        }
      }
    }
    if (json.has("ctime")) {
      if (json.isNull("ctime")) {
        obj.realmSet$ctime(null);
      } else {
        Object timestamp = json.get("ctime");
        if (timestamp instanceof String) {
          obj.realmSet$ctime(io.realm.internal.android.c.a((String) timestamp));
        } else {
          obj.realmSet$ctime(new Date(json.getLong("ctime")));
        }
      }
    }
    if (json.has("mtime")) {
      if (json.isNull("mtime")) {
        obj.realmSet$mtime(null);
      } else {
        Object timestamp = json.get("mtime");
        if (timestamp instanceof String) {
          obj.realmSet$mtime(io.realm.internal.android.c.a((String) timestamp));
        } else {
          obj.realmSet$mtime(new Date(json.getLong("mtime")));
        }
      }
    }
    // Required numeric fields throw on JSON null instead of storing a default. getInt also accepts
    // a numeric string and truncates a fractional number, so "save_point": 2.9 stores 2.
    if (json.has("save_point")) {
      if (json.isNull("save_point")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'save_point' to null.");
      }
      obj.realmSet$save_point(json.getInt("save_point"));
    }
    // Required booleans throw on JSON null. getBoolean accepts true, false or the strings "true"
    // and "false", and throws JSONException for anything else.
    if (json.has("isLocal")) {
      if (json.isNull("isLocal")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'isLocal' to null.");
      }
      obj.realmSet$isLocal(json.getBoolean("isLocal"));
    }
    // Same nullable handling as owner_uid: JSON null clears serverUid, and any other value is
    // stored as a string.
    if (json.has("serverUid")) {
      if (json.isNull("serverUid")) {
        obj.realmSet$serverUid(null);
      } else {
        obj.realmSet$serverUid(json.getString("serverUid"));
      }
    }
    if (json.has("pupd")) {
      if (json.isNull("pupd")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'pupd' to null.");
      }
      obj.realmSet$pupd(json.getInt("pupd"));
    }
    if (json.has("isDirect")) {
      if (json.isNull("isDirect")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'isDirect' to null.");
      }
      obj.realmSet$isDirect(json.getBoolean("isDirect"));
    }
    if (json.has("isLocked")) {
      if (json.isNull("isLocked")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'isLocked' to null.");
      }
      obj.realmSet$isLocked(json.getBoolean("isLocked"));
    }
    if (json.has("left_at")) {
      if (json.isNull("left_at")) {
        obj.realmSet$left_at(null);
      } else {
        Object timestamp = json.get("left_at");
        if (timestamp instanceof String) {
          obj.realmSet$left_at(io.realm.internal.android.c.a((String) timestamp));
        } else {
          obj.realmSet$left_at(new Date(json.getLong("left_at")));
        }
      }
    }
    if (json.has("isMuted")) {
      if (json.isNull("isMuted")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'isMuted' to null.");
      }
      obj.realmSet$isMuted(json.getBoolean("isMuted"));
    }
    if (json.has("isBlocked")) {
      if (json.isNull("isBlocked")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'isBlocked' to null.");
      }
      obj.realmSet$isBlocked(json.getBoolean("isBlocked"));
    }
    // A JSON null is passed to realmSet$contacts(null). An array first empties the current list
    // with clear() and then appends one ContactR per element, each built by the ContactR proxy's
    // createOrUpdateUsingJsonObject with the same update flag. An empty array therefore leaves the
    // list empty, and elements keep their array order.
    if (json.has("contacts")) {
      if (json.isNull("contacts")) {
        obj.realmSet$contacts(null);
      } else {
        obj.realmGet$contacts().clear();
        JSONArray array = json.getJSONArray("contacts");
        for (int i = 0; i < array.length(); i++) {
          ContactR item = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
          obj.realmGet$contacts().add(item);
        }
      }
    }
    // Same pattern for contributorEvents: clear, then one ContributorEventR per array element,
    // created or updated with the caller's update flag.
    if (json.has("contributorEvents")) {
      if (json.isNull("contributorEvents")) {
        obj.realmSet$contributorEvents(null);
      } else {
        obj.realmGet$contributorEvents().clear();
        JSONArray array = json.getJSONArray("contributorEvents");
        for (int i = 0; i < array.length(); i++) {
          ContributorEventR item = com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
          obj.realmGet$contributorEvents().add(item);
        }
      }
    }
    // guests is filled through the ContactR proxy, just like contacts, but into the separate
    // guests list. A contact listed in both arrays is processed once for each array.
    if (json.has("guests")) {
      if (json.isNull("guests")) {
        obj.realmSet$guests(null);
      } else {
        obj.realmGet$guests().clear();
        JSONArray array = json.getJSONArray("guests");
        for (int i = 0; i < array.length(); i++) {
          ContactR item = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
          obj.realmGet$guests().add(item);
        }
      }
    }
    // Same pattern for topics, with each element delegated to the TopicR proxy's
    // createOrUpdateUsingJsonObject.
    if (json.has("topics")) {
      if (json.isNull("topics")) {
        obj.realmSet$topics(null);
      } else {
        obj.realmGet$topics().clear();
        JSONArray array = json.getJSONArray("topics");
        for (int i = 0; i < array.length(); i++) {
          TopicR item = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
          obj.realmGet$topics().add(item);
        }
      }
    }
    // isInvite comes after the lists in this method, following schema order. Its null check still
    // throws, even though the lists above have already been written.
    if (json.has("isInvite")) {
      if (json.isNull("isInvite")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'isInvite' to null.");
      }
      obj.realmSet$isInvite(json.getBoolean("isInvite"));
    }
    // Same String-or-number handling as the other dates. A JSON null clears localMtime, because
    // the field is nullable.
    if (json.has("localMtime")) {
      if (json.isNull("localMtime")) {
        obj.realmSet$localMtime(null);
      } else {
        Object timestamp = json.get("localMtime");
        if (timestamp instanceof String) {
          obj.realmSet$localMtime(io.realm.internal.android.c.a((String) timestamp));
        } else {
          obj.realmSet$localMtime(new Date(json.getLong("localMtime")));
        }
      }
    }
    // The last list, filled through the ContactUidR proxy. Every list key that was present also
    // went into excludeFields on the create branch.
    if (json.has("contactsUid")) {
      if (json.isNull("contactsUid")) {
        obj.realmSet$contactsUid(null);
      } else {
        obj.realmGet$contactsUid().clear();
        JSONArray array = json.getJSONArray("contactsUid");
        for (int i = 0; i < array.length(); i++) {
          ContactUidR item = com_renridex_poplib_model_realmPersisted_ContactUidRRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
          obj.realmGet$contactsUid().add(item);
        }
      }
    }
    // The same proxy is returned on both branches. Its fields reflect the JSON only for the keys
    // that were present; absent keys keep their previous or initial values.
    return obj;
  }

  @TargetApi(11)
  public static RoomR createUsingJsonStream(w realm, JsonReader reader) throws IOException {
    boolean jsonHasPrimaryKey = false;
    final RoomR obj = new RoomR();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (name.equals("uid")) {
        // Each value is checked with peek() first. On NULL the token is still consumed with
        // skipValue() before the setter runs, otherwise the next nextName() would land on the null
        // instead of the following name.
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$uid(reader.nextString());
        } else {
          reader.skipValue();
          obj.realmSet$uid(null);
        }
        // Set for both a string and a null uid, so a stream containing "uid": null counts as
        // having the key and passes the check after the loop.
        jsonHasPrimaryKey = true;
      } else if (name.equals("name")) {
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$name(reader.nextString());
        } else {
          reader.skipValue();
          obj.realmSet$name(null);
        }
      } else if (name.equals("owner_uid")) {
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$owner_uid(reader.nextString());
        } else {
          reader.skipValue();
          obj.realmSet$owner_uid(null);
        }
      } else if (name.equals("syncTime")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          obj.realmSet$syncTime(null);
        } else if (reader.peek() == JsonToken.NUMBER) {
          long timestamp = reader.nextLong();
          if (timestamp > -1) {
            obj.realmSet$syncTime(new Date(timestamp));
          }
        } else {
          obj.realmSet$syncTime(io.realm.internal.android.c.a(reader.nextString()));
        }
      } else if (name.equals("ctime")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          obj.realmSet$ctime(null);
        } else if (reader.peek() == JsonToken.NUMBER) {
          long timestamp = reader.nextLong();
          if (timestamp > -1) {
            obj.realmSet$ctime(new Date(timestamp));
          }
        } else {
          obj.realmSet$ctime(io.realm.internal.android.c.a(reader.nextString()));
        }
      } else if (name.equals("mtime")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          obj.realmSet$mtime(null);
        } else if (reader.peek() == JsonToken.NUMBER) {
          long timestamp = reader.nextLong();
          if (timestamp > -1) {
            obj.realmSet$mtime(new Date(timestamp));
          }
        } else {
          obj.realmSet$mtime(io.realm.internal.android.c.a(reader.nextString()));
        }
      } else if (name.equals("save_point")) {
        // For required fields, null both consumes the token and throws, so when the exception
        // escapes the reader is positioned just past that value.
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$save_point(reader.nextInt());
        } else {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'save_point' to null.");
        }
      } else if (name.equals("isLocal")) {
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$isLocal(reader.nextBoolean());
        } else {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'isLocal' to null.");
        }
      } else if (name.equals("serverUid")) {
        // Nullable strings take the plain path: a string is stored as given, and null is skipped
        // and then passed on as null.
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$serverUid(reader.nextString());
        } else {
          reader.skipValue();
          obj.realmSet$serverUid(null);
        }
      } else if (name.equals("pupd")) {
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$pupd(reader.nextInt());
        } else {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'pupd' to null.");
        }
      } else if (name.equals("isDirect")) {
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$isDirect(reader.nextBoolean());
        } else {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'isDirect' to null.");
        }
      } else if (name.equals("isLocked")) {
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$isLocked(reader.nextBoolean());
        } else {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'isLocked' to null.");
        }
      } else if (name.equals("left_at")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          obj.realmSet$left_at(null);
        } else if (reader.peek() == JsonToken.NUMBER) {
          long timestamp = reader.nextLong();
          if (timestamp > -1) {
            obj.realmSet$left_at(new Date(timestamp));
          }
        } else {
          obj.realmSet$left_at(io.realm.internal.android.c.a(reader.nextString()));
        }
      } else if (name.equals("isMuted")) {
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$isMuted(reader.nextBoolean());
        } else {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'isMuted' to null.");
        }
      } else if (name.equals("isBlocked")) {
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$isBlocked(reader.nextBoolean());
        } else {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'isBlocked' to null.");
        }
      } else if (name.equals("contacts")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          obj.realmSet$contacts(null);
        } else {
          // The list setter is first given a new empty b0. Each element read from the array is
          // then appended through the getter, so stream order becomes list order. Nested objects
          // are parsed by the ContactR proxy's createUsingJsonStream on the same reader, which has
          // to finish exactly at the end of its own object for hasNext() here to see the next
          // element.
          obj.realmSet$contacts(new b0<ContactR>());
          reader.beginArray();
          while (reader.hasNext()) {
            ContactR item = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createUsingJsonStream(realm, reader);
            obj.realmGet$contacts().add(item);
          }
          reader.endArray();
        }
      } else if (name.equals("contributorEvents")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          obj.realmSet$contributorEvents(null);
        } else {
          // Same array handling as contacts, with each element produced by the ContributorEventR
          // proxy's createUsingJsonStream.
          obj.realmSet$contributorEvents(new b0<ContributorEventR>());
          reader.beginArray();
          while (reader.hasNext()) {
            ContributorEventR item = com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.createUsingJsonStream(realm, reader);
            obj.realmGet$contributorEvents().add(item);
          }
          reader.endArray();
        }
      } else if (name.equals("guests")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          obj.realmSet$guests(null);
        } else {
          // guests is built from its own array, separately from contacts. Two arrays describing
          // the same contact produce two parsed ContactR objects.
          obj.realmSet$guests(new b0<ContactR>());
          reader.beginArray();
          while (reader.hasNext()) {
            ContactR item = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createUsingJsonStream(realm, reader);
            obj.realmGet$guests().add(item);
          }
          reader.endArray();
        }
      } else if (name.equals("topics")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          obj.realmSet$topics(null);
        } else {
          // Same array handling for topics, with each element produced by the TopicR proxy's
          // createUsingJsonStream.
          obj.realmSet$topics(new b0<TopicR>());
          reader.beginArray();
          while (reader.hasNext()) {
            TopicR item = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.createUsingJsonStream(realm, reader);
            obj.realmGet$topics().add(item);
          }
          reader.endArray();
        }
      } else if (name.equals("isInvite")) {
        if (reader.peek() != JsonToken.NULL) {
          obj.realmSet$isInvite(reader.nextBoolean());
        } else {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'isInvite' to null.");
        }
      } else if (name.equals("localMtime")) {
        // Identical to the other date branches: null clears, a negative number is ignored, and a
        // string goes through c.a.
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          obj.realmSet$localMtime(null);
        } else if (reader.peek() == JsonToken.NUMBER) {
          long timestamp = reader.nextLong();
          if (timestamp > -1) {
            obj.realmSet$localMtime(new Date(timestamp));
          }
        } else {
          obj.realmSet$localMtime(io.realm.internal.android.c.a(reader.nextString()));
        }
      } else if (name.equals("contactsUid")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          obj.realmSet$contactsUid(null);
        } else {
          // The last list in the stream path, filled through the ContactUidR proxy.
          obj.realmSet$contactsUid(new b0<ContactUidR>());
          reader.beginArray();
          while (reader.hasNext()) {
            ContactUidR item = com_renridex_poplib_model_realmPersisted_ContactUidRRealmProxy.createUsingJsonStream(realm, reader);
            obj.realmGet$contactsUid().add(item);
          }
          reader.endArray();
        }
      } else {
        // Names that are not fields are skipped whole, including nested objects or arrays, so
        // unknown keys never break parsing.
        reader.skipValue();
      }
    }
    reader.endObject();
    // Checked only after endObject(), so every field has already been set on obj when a missing
    // uid is reported.
    if (!jsonHasPrimaryKey) {
      throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
    }
    // The plain RoomR built above is passed to realm.u0, and that result is returned. The caller
    // gets what u0 gives back, not obj itself.
    return realm.u0(obj);
  }

  private static com_renridex_poplib_model_realmPersisted_RoomRRealmProxy newProxyInstance(io.realm.a realm, io.realm.internal.o row) {
    // Calls objectContext.g(...) with the row and this type's column info, runs the constructor,
    // and then calls objectContext.a(). copy uses it to wrap the row that builder.X() produces.
    final io.realm.a.e_2 objectContext = io.realm.a.l.get();
    objectContext.g(realm, row, realm.f0().e(RoomR.class), false, Collections.emptyList());
    com_renridex_poplib_model_realmPersisted_RoomRRealmProxy proxyObject = new com_renridex_poplib_model_realmPersisted_RoomRRealmProxy();
    objectContext.a();
    return proxyObject;
  }

  public static RoomR copyOrUpdate(w realm, com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a columnInfo, RoomR object, boolean update, Map<d0, io.realm.internal.m> cache, Set<m> flags) {
    // An object that already has a realm is checked against this one. The same e0() means it is
    // returned unchanged with no copying, while a different d throws. Objects that pass neither
    // test continue to the cache and to copy or update.
    if (object instanceof io.realm.internal.m) {
      io.realm.internal.m proxy = (io.realm.internal.m) object;
      if (proxy.realmGet$proxyState().f() != null) {
        final io.realm.a otherRealm = proxy.realmGet$proxyState().f();
        if (otherRealm.d != realm.d) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (otherRealm.e0().equals(realm.e0())) {
          return object;
        }
      }
    }
    final io.realm.a.e_2 objectContext = io.realm.a.l.get();
    // Objects returned by the same-realm test above skip this lookup. For everything else, an
    // object already copied during this operation returns its earlier result, so shared or
    // repeated references map to one row.
    io.realm.internal.m cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (RoomR) cachedRealmObject;
    }

    com_renridex_poplib_model_realmPersisted_RoomRRealmProxy realmObject = null;
    // canUpdate starts as the caller's update flag and is switched off when no row has this uid,
    // so that update runs only against a row that exists.
    boolean canUpdate = update;
    if (canUpdate) {
      Table table = realm.L0(RoomR.class);
      long pkColumnIndex = columnInfo.f;
      String value = object.realmGet$uid();
      long rowIndex;
      if (value == null) {
        rowIndex = table.f(pkColumnIndex);
      } else {
        rowIndex = table.g(pkColumnIndex, value);
      }
      // A -1 result turns canUpdate off, so copy runs. The original update flag is still passed to
      // copy, and copy forwards it to nested copyOrUpdate calls.
      if (rowIndex == -1) {
        canUpdate = false;
      } else {
        try {
          objectContext.g(realm, table.s(rowIndex), columnInfo, false, Collections.emptyList());
          realmObject = new com_renridex_poplib_model_realmPersisted_RoomRRealmProxy();
          // The found row is cached against the incoming object before update runs, so any later
          // cache lookup for this object during the same operation yields this proxy.
          cache.put(object, realmObject);
        } finally {
          objectContext.a();
        }
      }
    }

    // Two outcomes: update overwrites the existing row through an OsObjectBuilder, and copy builds
    // a new row. Both return a managed RoomR.
    return canUpdate ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
  }

  public static RoomR copy(w realm, com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a columnInfo, RoomR newObject, boolean update, Map<d0, io.realm.internal.m> cache, Set<m> flags) {
    // Checked again because copy can be reached directly, not only through copyOrUpdate. An object
    // seen earlier in this operation returns its earlier copy.
    io.realm.internal.m cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (RoomR) cachedRealmObject;
    }

    // Creates a new row from an unmanaged RoomR. All scalar fields are handed to an
    // OsObjectBuilder, builder.X() produces the row, and newProxyInstance wraps it. The five lists
    // are filled afterwards, element by element.
    Table table = realm.L0(RoomR.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.e, flags);
    // uid goes into the builder with the other scalars, so the primary key is set while the row is
    // built and never through realmSet$uid, which throws on the direct path.
    builder.W(columnInfo.f, newObject.realmGet$uid());
    builder.W(columnInfo.g, newObject.realmGet$name());
    builder.W(columnInfo.h, newObject.realmGet$owner_uid());
    builder.k(columnInfo.i, newObject.realmGet$syncTime());
    builder.k(columnInfo.j, newObject.realmGet$ctime());
    builder.k(columnInfo.k, newObject.realmGet$mtime());
    builder.A(columnInfo.l, newObject.realmGet$save_point());
    builder.b(columnInfo.m, newObject.realmGet$isLocal());
    builder.W(columnInfo.n, newObject.realmGet$serverUid());
    builder.A(columnInfo.o, newObject.realmGet$pupd());
    builder.b(columnInfo.p, newObject.realmGet$isDirect());
    builder.b(columnInfo.q, newObject.realmGet$isLocked());
    builder.k(columnInfo.r, newObject.realmGet$left_at());
    builder.b(columnInfo.s, newObject.realmGet$isMuted());
    builder.b(columnInfo.t, newObject.realmGet$isBlocked());
    // isInvite and localMtime come after the lists in schema order but are written here with the
    // other scalars. Only the list columns are left until after the row exists.
    builder.b(columnInfo.y, newObject.realmGet$isInvite());
    builder.k(columnInfo.z, newObject.realmGet$localMtime());

    // X() is called only after every scalar has been handed to the builder. newProxyInstance then
    // turns the resulting row into a proxy.
    com_renridex_poplib_model_realmPersisted_RoomRRealmProxy realmObjectCopy = newProxyInstance(realm, builder.X());
    // Caching before the lists are filled means any later cache.get(newObject) in this operation
    // returns realmObjectCopy instead of making a second row.
    cache.put(newObject, realmObjectCopy);

    b0<ContactR> contactsList = newObject.realmGet$contacts();
    // A null source list is skipped and leaves the new row's list as created. A non-null list is
    // cleared and then filled in order. For example, a source of [c1, c2] where c1 is already
    // cached gives [cached c1, copyOrUpdate(c2)].
    if (contactsList != null) {
      b0<ContactR> contactsRealmList = realmObjectCopy.realmGet$contacts();
      contactsRealmList.clear();
      for (int i = 0; i < contactsList.size(); i++) {
        ContactR contactsItem = contactsList.get(i);
        ContactR cachecontacts = (ContactR) cache.get(contactsItem);
        if (cachecontacts != null) {
          contactsRealmList.add(cachecontacts);
        } else {
          contactsRealmList.add(com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.a) realm.f0().e(ContactR.class), contactsItem, update, cache, flags));
        }
      }
    }

    // Same loop for contributorEvents. Every element not in the cache goes through
    // ContributorEventR's copyOrUpdate with the column info looked up from realm.f0().
    b0<ContributorEventR> contributorEventsList = newObject.realmGet$contributorEvents();
    if (contributorEventsList != null) {
      b0<ContributorEventR> contributorEventsRealmList = realmObjectCopy.realmGet$contributorEvents();
      contributorEventsRealmList.clear();
      for (int i = 0; i < contributorEventsList.size(); i++) {
        ContributorEventR contributorEventsItem = contributorEventsList.get(i);
        ContributorEventR cachecontributorEvents = (ContributorEventR) cache.get(contributorEventsItem);
        if (cachecontributorEvents != null) {
          contributorEventsRealmList.add(cachecontributorEvents);
        } else {
          contributorEventsRealmList.add(com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.a) realm.f0().e(ContributorEventR.class), contributorEventsItem, update, cache, flags));
        }
      }
    }

    // guests is filled through the same ContactR copyOrUpdate as contacts. Because both loops
    // share the cache, a contact in both lists is copied once.
    b0<ContactR> guestsList = newObject.realmGet$guests();
    if (guestsList != null) {
      b0<ContactR> guestsRealmList = realmObjectCopy.realmGet$guests();
      guestsRealmList.clear();
      for (int i = 0; i < guestsList.size(); i++) {
        ContactR guestsItem = guestsList.get(i);
        ContactR cacheguests = (ContactR) cache.get(guestsItem);
        if (cacheguests != null) {
          guestsRealmList.add(cacheguests);
        } else {
          guestsRealmList.add(com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.a) realm.f0().e(ContactR.class), guestsItem, update, cache, flags));
        }
      }
    }

    // Same loop for topics, delegating to TopicR's copyOrUpdate for elements the cache does not
    // yet hold.
    b0<TopicR> topicsList = newObject.realmGet$topics();
    if (topicsList != null) {
      b0<TopicR> topicsRealmList = realmObjectCopy.realmGet$topics();
      topicsRealmList.clear();
      for (int i = 0; i < topicsList.size(); i++) {
        TopicR topicsItem = topicsList.get(i);
        TopicR cachetopics = (TopicR) cache.get(topicsItem);
        if (cachetopics != null) {
          topicsRealmList.add(cachetopics);
        } else {
          topicsRealmList.add(com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.a) realm.f0().e(TopicR.class), topicsItem, update, cache, flags));
        }
      }
    }

    // The last list copied. After it, realmObjectCopy carries every scalar and all five lists.
    b0<ContactUidR> contactsUidList = newObject.realmGet$contactsUid();
    if (contactsUidList != null) {
      b0<ContactUidR> contactsUidRealmList = realmObjectCopy.realmGet$contactsUid();
      contactsUidRealmList.clear();
      for (int i = 0; i < contactsUidList.size(); i++) {
        ContactUidR contactsUidItem = contactsUidList.get(i);
        ContactUidR cachecontactsUid = (ContactUidR) cache.get(contactsUidItem);
        if (cachecontactsUid != null) {
          contactsUidRealmList.add(cachecontactsUid);
        } else {
          contactsUidRealmList.add(com_renridex_poplib_model_realmPersisted_ContactUidRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_ContactUidRRealmProxy.a) realm.f0().e(ContactUidR.class), contactsUidItem, update, cache, flags));
        }
      }
    }

    return realmObjectCopy;
  }

  public static long insert(w realm, com.renridex.poplib.model.realmPersisted.RoomR object, Map<d0, Long> cache) {
    // Writes one RoomR straight into the table without building proxies, and returns its row
    // index. An object already in this realm (same e0()) just returns its current index, and
    // nothing is written.
    if (object instanceof io.realm.internal.m) {
      io.realm.internal.m proxy = (io.realm.internal.m) object;
      if (proxy.realmGet$proxyState().f() != null && proxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
        return proxy.realmGet$proxyState().g().getIndex();
      }
    }
    // The table, its native pointer and the column info are looked up for each call here. The
    // iterator overload looks them up once for the whole batch.
    Table table = realm.L0(com.renridex.poplib.model.realmPersisted.RoomR.class);
    long tableNativePtr = table.getNativePtr();
    com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a columnInfo = (com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a) realm.f0().e(com.renridex.poplib.model.realmPersisted.RoomR.class);
    long pkColumnIndex = columnInfo.f;
    String primaryKeyValue = object.realmGet$uid();
    long rowIndex;
    if (primaryKeyValue == null) {
      rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
    } else {
      rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
    }
    // The uid was searched with nativeFindFirstNull or nativeFindFirstString. A -1 result leads to
    // createRowWithPrimaryKey, which creates the row with the key already set.
    if (rowIndex == -1) {
      rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
    } else {
      Table.L(primaryKeyValue);
      throw null;
    }
    // The row index is cached before any list is processed, so nested inserts that reach this
    // object again find its index instead of inserting it twice.
    cache.put(object, rowIndex);
    String realmGet$name = object.realmGet$name();
    // Nullable scalars are written only when non-null, so a null leaves the column as the new row
    // started. Primitives (save_point, isLocal, pupd and the booleans) are always written. Every
    // write passes false as its last argument.
    if (realmGet$name != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.g, rowIndex, realmGet$name, false);
    }
    String realmGet$owner_uid = object.realmGet$owner_uid();
    if (realmGet$owner_uid != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.h, rowIndex, realmGet$owner_uid, false);
    }
    Date realmGet$syncTime = object.realmGet$syncTime();
    if (realmGet$syncTime != null) {
      Table.nativeSetTimestamp(tableNativePtr, columnInfo.i, rowIndex, realmGet$syncTime.getTime(), false);
    }
    Date realmGet$ctime = object.realmGet$ctime();
    if (realmGet$ctime != null) {
      Table.nativeSetTimestamp(tableNativePtr, columnInfo.j, rowIndex, realmGet$ctime.getTime(), false);
    }
    Date realmGet$mtime = object.realmGet$mtime();
    if (realmGet$mtime != null) {
      Table.nativeSetTimestamp(tableNativePtr, columnInfo.k, rowIndex, realmGet$mtime.getTime(), false);
    }
    // save_point is widened from int to long for nativeSetLong, so any int value is stored
    // exactly.
    Table.nativeSetLong(tableNativePtr, columnInfo.l, rowIndex, object.realmGet$save_point(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.m, rowIndex, object.realmGet$isLocal(), false);
    String realmGet$serverUid = object.realmGet$serverUid();
    if (realmGet$serverUid != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.n, rowIndex, realmGet$serverUid, false);
    }
    Table.nativeSetLong(tableNativePtr, columnInfo.o, rowIndex, object.realmGet$pupd(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.p, rowIndex, object.realmGet$isDirect(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.q, rowIndex, object.realmGet$isLocked(), false);
    Date realmGet$left_at = object.realmGet$left_at();
    if (realmGet$left_at != null) {
      Table.nativeSetTimestamp(tableNativePtr, columnInfo.r, rowIndex, realmGet$left_at.getTime(), false);
    }
    Table.nativeSetBoolean(tableNativePtr, columnInfo.s, rowIndex, object.realmGet$isMuted(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.t, rowIndex, object.realmGet$isBlocked(), false);

    b0<com.renridex.poplib.model.realmPersisted.ContactR> contactsList = object.realmGet$contacts();
    if (contactsList != null) {
      // The OsList for column u is built over the new row. Each element's index comes from the
      // cache, or from the ContactR proxy's insert, which fills the same cache, and is appended
      // with h(...). A null list is skipped, so no OsList is made for it.
      OsList contactsOsList = new OsList(table.s(rowIndex), columnInfo.u);
      for (com.renridex.poplib.model.realmPersisted.ContactR contactsItem : contactsList) {
        Long cacheItemIndexcontacts = cache.get(contactsItem);
        if (cacheItemIndexcontacts == null) {
          cacheItemIndexcontacts = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insert(realm, contactsItem, cache);
        }
        contactsOsList.h(cacheItemIndexcontacts);
      }
    }

    // Same pattern for contributorEvents on column v, with nested inserts through the
    // ContributorEventR proxy.
    b0<com.renridex.poplib.model.realmPersisted.ContributorEventR> contributorEventsList = object.realmGet$contributorEvents();
    if (contributorEventsList != null) {
      OsList contributorEventsOsList = new OsList(table.s(rowIndex), columnInfo.v);
      for (com.renridex.poplib.model.realmPersisted.ContributorEventR contributorEventsItem : contributorEventsList) {
        Long cacheItemIndexcontributorEvents = cache.get(contributorEventsItem);
        if (cacheItemIndexcontributorEvents == null) {
          cacheItemIndexcontributorEvents = com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.insert(realm, contributorEventsItem, cache);
        }
        contributorEventsOsList.h(cacheItemIndexcontributorEvents);
      }
    }

    // guests uses the ContactR proxy's insert, as contacts does. Because the cache is shared, a
    // contact in both lists is inserted once and its index is appended to both.
    b0<com.renridex.poplib.model.realmPersisted.ContactR> guestsList = object.realmGet$guests();
    if (guestsList != null) {
      OsList guestsOsList = new OsList(table.s(rowIndex), columnInfo.w);
      for (com.renridex.poplib.model.realmPersisted.ContactR guestsItem : guestsList) {
        Long cacheItemIndexguests = cache.get(guestsItem);
        if (cacheItemIndexguests == null) {
          cacheItemIndexguests = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insert(realm, guestsItem, cache);
        }
        guestsOsList.h(cacheItemIndexguests);
      }
    }

    // Same pattern for topics on column x.
    b0<com.renridex.poplib.model.realmPersisted.TopicR> topicsList = object.realmGet$topics();
    if (topicsList != null) {
      OsList topicsOsList = new OsList(table.s(rowIndex), columnInfo.x);
      for (com.renridex.poplib.model.realmPersisted.TopicR topicsItem : topicsList) {
        Long cacheItemIndextopics = cache.get(topicsItem);
        if (cacheItemIndextopics == null) {
          cacheItemIndextopics = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.insert(realm, topicsItem, cache);
        }
        topicsOsList.h(cacheItemIndextopics);
      }
    }
    // isInvite and localMtime are written after the first four lists and before contactsUid, in
    // schema order. Their values do not depend on the lists.
    Table.nativeSetBoolean(tableNativePtr, columnInfo.y, rowIndex, object.realmGet$isInvite(), false);
    Date realmGet$localMtime = object.realmGet$localMtime();
    if (realmGet$localMtime != null) {
      Table.nativeSetTimestamp(tableNativePtr, columnInfo.z, rowIndex, realmGet$localMtime.getTime(), false);
    }

    // The last list, on column A. Its elements go through the ContactUidR proxy's insert.
    b0<com.renridex.poplib.model.realmPersisted.ContactUidR> contactsUidList = object.realmGet$contactsUid();
    if (contactsUidList != null) {
      OsList contactsUidOsList = new OsList(table.s(rowIndex), columnInfo.A);
      for (com.renridex.poplib.model.realmPersisted.ContactUidR contactsUidItem : contactsUidList) {
        Long cacheItemIndexcontactsUid = cache.get(contactsUidItem);
        if (cacheItemIndexcontactsUid == null) {
          cacheItemIndexcontactsUid = com_renridex_poplib_model_realmPersisted_ContactUidRRealmProxy.insert(realm, contactsUidItem, cache);
        }
        contactsUidOsList.h(cacheItemIndexcontactsUid);
      }
    }
    // Returns the row index that was put into the cache above, so a caller can link this row from
    // elsewhere.
    return rowIndex;
  }

  public static void insert(w realm, Iterator<? extends d0> objects, Map<d0, Long> cache) {
    // Same per-object steps as the single insert, applied over an iterator, with the table, native
    // pointer and column info fetched once before the loop. Each element is cast to RoomR, so an
    // iterator of any other d0 type fails with ClassCastException.
    Table table = realm.L0(com.renridex.poplib.model.realmPersisted.RoomR.class);
    long tableNativePtr = table.getNativePtr();
    com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a columnInfo = (com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a) realm.f0().e(com.renridex.poplib.model.realmPersisted.RoomR.class);
    long pkColumnIndex = columnInfo.f;
    com.renridex.poplib.model.realmPersisted.RoomR object = null;
    while (objects.hasNext()) {
      object = (com.renridex.poplib.model.realmPersisted.RoomR) objects.next();
      // Objects already in the cache are skipped, so an object that appears twice in the iterator,
      // or that a nested insert has already written, is handled once.
      if(cache.containsKey(object)) {
        continue;
      }
      // An object already in this realm is not rewritten. Its existing index is cached so later
      // lists can link to it.
      if (object instanceof io.realm.internal.m) {
        io.realm.internal.m proxy = (io.realm.internal.m) object;
        if (proxy.realmGet$proxyState().f() != null && proxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
          cache.put(object, proxy.realmGet$proxyState().g().getIndex());
          continue;
        }
      }

      String primaryKeyValue = object.realmGet$uid();
      long rowIndex;
      if (primaryKeyValue == null) {
        rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
      } else {
        rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
      }
      if (rowIndex == -1) {
        rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
      } else {
        Table.L(primaryKeyValue);
        throw null;
      }
      // Cached before the scalars and lists are written, for the same reason as in the single
      // insert: nested inserts that reach this object reuse the index.
      cache.put(object, rowIndex);

      String realmGet$name = object.realmGet$name();
      if (realmGet$name != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.g, rowIndex, realmGet$name, false);
      }

      String realmGet$owner_uid = object.realmGet$owner_uid();
      if (realmGet$owner_uid != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.h, rowIndex, realmGet$owner_uid, false);
      }

      Date realmGet$syncTime = object.realmGet$syncTime();
      if (realmGet$syncTime != null) {
        Table.nativeSetTimestamp(tableNativePtr, columnInfo.i, rowIndex, realmGet$syncTime.getTime(), false);
      }
      Date realmGet$ctime = object.realmGet$ctime();
      if (realmGet$ctime != null) {
        Table.nativeSetTimestamp(tableNativePtr, columnInfo.j, rowIndex, realmGet$ctime.getTime(), false);
      }
      Date realmGet$mtime = object.realmGet$mtime();
      if (realmGet$mtime != null) {
        Table.nativeSetTimestamp(tableNativePtr, columnInfo.k, rowIndex, realmGet$mtime.getTime(), false);
      }
      Table.nativeSetLong(tableNativePtr, columnInfo.l, rowIndex, object.realmGet$save_point(), false);

      Table.nativeSetBoolean(tableNativePtr, columnInfo.m, rowIndex, object.realmGet$isLocal(), false);

      String realmGet$serverUid = object.realmGet$serverUid();
      if (realmGet$serverUid != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.n, rowIndex, realmGet$serverUid, false);
      }
      Table.nativeSetLong(tableNativePtr, columnInfo.o, rowIndex, object.realmGet$pupd(), false);
      Table.nativeSetBoolean(tableNativePtr, columnInfo.p, rowIndex, object.realmGet$isDirect(), false);
      Table.nativeSetBoolean(tableNativePtr, columnInfo.q, rowIndex, object.realmGet$isLocked(), false);

      Date realmGet$left_at = object.realmGet$left_at();
      if (realmGet$left_at != null) {
        Table.nativeSetTimestamp(tableNativePtr, columnInfo.r, rowIndex, realmGet$left_at.getTime(), false);
      }
      Table.nativeSetBoolean(tableNativePtr, columnInfo.s, rowIndex, object.realmGet$isMuted(), false);
      Table.nativeSetBoolean(tableNativePtr, columnInfo.t, rowIndex, object.realmGet$isBlocked(), false);

      // The list handling below matches the single insert: lists are append-only, and a null list
      // is skipped.
      b0<com.renridex.poplib.model.realmPersisted.ContactR> contactsList = object.realmGet$contacts();
      if (contactsList != null) {
        OsList contactsOsList = new OsList(table.s(rowIndex), columnInfo.u);
        for (com.renridex.poplib.model.realmPersisted.ContactR contactsItem : contactsList) {
          Long cacheItemIndexcontacts = cache.get(contactsItem);
          if (cacheItemIndexcontacts == null) {
            cacheItemIndexcontacts = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insert(realm, contactsItem, cache);
          }
          contactsOsList.h(cacheItemIndexcontacts);
        }
      }

      b0<com.renridex.poplib.model.realmPersisted.ContributorEventR> contributorEventsList = object.realmGet$contributorEvents();
      if (contributorEventsList != null) {
        OsList contributorEventsOsList = new OsList(table.s(rowIndex), columnInfo.v);
        for (com.renridex.poplib.model.realmPersisted.ContributorEventR contributorEventsItem : contributorEventsList) {
          Long cacheItemIndexcontributorEvents = cache.get(contributorEventsItem);
          if (cacheItemIndexcontributorEvents == null) {
            cacheItemIndexcontributorEvents = com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.insert(realm, contributorEventsItem, cache);
          }
          contributorEventsOsList.h(cacheItemIndexcontributorEvents);
        }
      }

      b0<com.renridex.poplib.model.realmPersisted.ContactR> guestsList = object.realmGet$guests();
      if (guestsList != null) {
        OsList guestsOsList = new OsList(table.s(rowIndex), columnInfo.w);
        for (com.renridex.poplib.model.realmPersisted.ContactR guestsItem : guestsList) {
          Long cacheItemIndexguests = cache.get(guestsItem);
          if (cacheItemIndexguests == null) {
            cacheItemIndexguests = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insert(realm, guestsItem, cache);
          }
          guestsOsList.h(cacheItemIndexguests);
        }
      }

      b0<com.renridex.poplib.model.realmPersisted.TopicR> topicsList = object.realmGet$topics();
      if (topicsList != null) {
        OsList topicsOsList = new OsList(table.s(rowIndex), columnInfo.x);
        for (com.renridex.poplib.model.realmPersisted.TopicR topicsItem : topicsList) {
          Long cacheItemIndextopics = cache.get(topicsItem);
          if (cacheItemIndextopics == null) {
            cacheItemIndextopics = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.insert(realm, topicsItem, cache);
          }
          topicsOsList.h(cacheItemIndextopics);
        }
      }
      Table.nativeSetBoolean(tableNativePtr, columnInfo.y, rowIndex, object.realmGet$isInvite(), false);
      Date realmGet$localMtime = object.realmGet$localMtime();
      if (realmGet$localMtime != null) {
        Table.nativeSetTimestamp(tableNativePtr, columnInfo.z, rowIndex, realmGet$localMtime.getTime(), false);
      }

      // contactsUid is the last column written for each object before the loop moves to the next
      // one.
      b0<com.renridex.poplib.model.realmPersisted.ContactUidR> contactsUidList = object.realmGet$contactsUid();
      if (contactsUidList != null) {
        OsList contactsUidOsList = new OsList(table.s(rowIndex), columnInfo.A);
        for (com.renridex.poplib.model.realmPersisted.ContactUidR contactsUidItem : contactsUidList) {
          Long cacheItemIndexcontactsUid = cache.get(contactsUidItem);
          if (cacheItemIndexcontactsUid == null) {
            cacheItemIndexcontactsUid = com_renridex_poplib_model_realmPersisted_ContactUidRRealmProxy.insert(realm, contactsUidItem, cache);
          }
          contactsUidOsList.h(cacheItemIndexcontactsUid);
        }
      }
    }
  }

  public static long insertOrUpdate(w realm, com.renridex.poplib.model.realmPersisted.RoomR object, Map<d0, Long> cache) {
    // Like insert, but a uid match reuses that row, and every nullable column is written:
    // nativeSetNull where the value is null, so old values on an existing row are replaced. Lists
    // are always opened on the row. When sizes match, positions are overwritten with I. Otherwise
    // A() runs and elements are appended with h, and a null list goes through A() with nothing
    // appended. Nested elements use their own insertOrUpdate.
    if (object instanceof io.realm.internal.m) {
      io.realm.internal.m proxy = (io.realm.internal.m) object;
      if (proxy.realmGet$proxyState().f() != null && proxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
        return proxy.realmGet$proxyState().g().getIndex();
      }
    }
    Table table = realm.L0(com.renridex.poplib.model.realmPersisted.RoomR.class);
    long tableNativePtr = table.getNativePtr();
    com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a columnInfo = (com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a) realm.f0().e(com.renridex.poplib.model.realmPersisted.RoomR.class);
    long pkColumnIndex = columnInfo.f;
    String primaryKeyValue = object.realmGet$uid();
    long rowIndex;
    if (primaryKeyValue == null) {
      rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
    } else {
      rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
    }
    // No match means a new row. A match keeps the index that was found, and every later write
    // overwrites that row's columns.
    if (rowIndex == -1) {
      rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
    }
    // Cached before any list work, so nested insertOrUpdate calls that come back to this object
    // use this row.
    cache.put(object, rowIndex);

    String realmGet$name = object.realmGet$name();
    if (realmGet$name != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.g, rowIndex, realmGet$name, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.g, rowIndex, false);
    }

    // Null is written explicitly with nativeSetNull, unlike insert, which skips nulls. On an
    // existing row this is what makes a null in the object clear the stored value. The date and
    // serverUid blocks below do the same.
    String realmGet$owner_uid = object.realmGet$owner_uid();
    if (realmGet$owner_uid != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.h, rowIndex, realmGet$owner_uid, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.h, rowIndex, false);
    }

    Date realmGet$syncTime = object.realmGet$syncTime();
    if (realmGet$syncTime != null) {
      Table.nativeSetTimestamp(tableNativePtr, columnInfo.i, rowIndex, realmGet$syncTime.getTime(), false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.i, rowIndex, false);
    }

    Date realmGet$ctime = object.realmGet$ctime();
    if (realmGet$ctime != null) {
      Table.nativeSetTimestamp(tableNativePtr, columnInfo.j, rowIndex, realmGet$ctime.getTime(), false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.j, rowIndex, false);
    }

    Date realmGet$mtime = object.realmGet$mtime();
    if (realmGet$mtime != null) {
      Table.nativeSetTimestamp(tableNativePtr, columnInfo.k, rowIndex, realmGet$mtime.getTime(), false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.k, rowIndex, false);
    }
    // Primitive fields are written unconditionally, as in insert, so they always overwrite the
    // existing row.
    Table.nativeSetLong(tableNativePtr, columnInfo.l, rowIndex, object.realmGet$save_point(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.m, rowIndex, object.realmGet$isLocal(), false);

    String realmGet$serverUid = object.realmGet$serverUid();
    if (realmGet$serverUid != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.n, rowIndex, realmGet$serverUid, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.n, rowIndex, false);
    }
    Table.nativeSetLong(tableNativePtr, columnInfo.o, rowIndex, object.realmGet$pupd(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.p, rowIndex, object.realmGet$isDirect(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.q, rowIndex, object.realmGet$isLocked(), false);

    Date realmGet$left_at = object.realmGet$left_at();
    if (realmGet$left_at != null) {
      Table.nativeSetTimestamp(tableNativePtr, columnInfo.r, rowIndex, realmGet$left_at.getTime(), false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.r, rowIndex, false);
    }
    Table.nativeSetBoolean(tableNativePtr, columnInfo.s, rowIndex, object.realmGet$isMuted(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.t, rowIndex, object.realmGet$isBlocked(), false);

    // The list for column u is opened even when the object's list is null, because the null case
    // still reaches contactsOsList.A() in the else branch.
    OsList contactsOsList = new OsList(table.s(rowIndex), columnInfo.u);
    b0<com.renridex.poplib.model.realmPersisted.ContactR> contactsList = object.realmGet$contacts();
    // For example, a stored list of 2 with an object list [x, y] gives I(0, index of x) and I(1,
    // index of y). An object list of 3 gives A() and then three h calls, and a null list gives A()
    // only.
    if (contactsList != null && contactsList.size() == contactsOsList.K()) {
      // For lists of equal lengths, set each element directly.
      int objects = contactsList.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.ContactR contactsItem = contactsList.get(i);
        Long cacheItemIndexcontacts = cache.get(contactsItem);
        if (cacheItemIndexcontacts == null) {
          cacheItemIndexcontacts = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, contactsItem, cache);
        }
        contactsOsList.I(i, cacheItemIndexcontacts);
      }
    } else {
      contactsOsList.A();
      if (contactsList != null) {
        for (com.renridex.poplib.model.realmPersisted.ContactR contactsItem : contactsList) {
          Long cacheItemIndexcontacts = cache.get(contactsItem);
          if (cacheItemIndexcontacts == null) {
            cacheItemIndexcontacts = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, contactsItem, cache);
          }
          contactsOsList.h(cacheItemIndexcontacts);
        }
      }
    }

    // Same size-match logic for contributorEvents, with missing indexes produced by the
    // ContributorEventR proxy's insertOrUpdate.
    OsList contributorEventsOsList = new OsList(table.s(rowIndex), columnInfo.v);
    b0<com.renridex.poplib.model.realmPersisted.ContributorEventR> contributorEventsList = object.realmGet$contributorEvents();
    if (contributorEventsList != null && contributorEventsList.size() == contributorEventsOsList.K()) {
      // For lists of equal lengths, set each element directly.
      int objects = contributorEventsList.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.ContributorEventR contributorEventsItem = contributorEventsList.get(i);
        Long cacheItemIndexcontributorEvents = cache.get(contributorEventsItem);
        if (cacheItemIndexcontributorEvents == null) {
          cacheItemIndexcontributorEvents = com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.insertOrUpdate(realm, contributorEventsItem, cache);
        }
        contributorEventsOsList.I(i, cacheItemIndexcontributorEvents);
      }
    } else {
      contributorEventsOsList.A();
      if (contributorEventsList != null) {
        for (com.renridex.poplib.model.realmPersisted.ContributorEventR contributorEventsItem : contributorEventsList) {
          Long cacheItemIndexcontributorEvents = cache.get(contributorEventsItem);
          if (cacheItemIndexcontributorEvents == null) {
            cacheItemIndexcontributorEvents = com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.insertOrUpdate(realm, contributorEventsItem, cache);
          }
          contributorEventsOsList.h(cacheItemIndexcontributorEvents);
        }
      }
    }

    // guests follows the same rule. A contact shared with contacts is resolved once through the
    // cache and linked in both lists.
    OsList guestsOsList = new OsList(table.s(rowIndex), columnInfo.w);
    b0<com.renridex.poplib.model.realmPersisted.ContactR> guestsList = object.realmGet$guests();
    if (guestsList != null && guestsList.size() == guestsOsList.K()) {
      // For lists of equal lengths, set each element directly.
      int objects = guestsList.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.ContactR guestsItem = guestsList.get(i);
        Long cacheItemIndexguests = cache.get(guestsItem);
        if (cacheItemIndexguests == null) {
          cacheItemIndexguests = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, guestsItem, cache);
        }
        guestsOsList.I(i, cacheItemIndexguests);
      }
    } else {
      guestsOsList.A();
      if (guestsList != null) {
        for (com.renridex.poplib.model.realmPersisted.ContactR guestsItem : guestsList) {
          Long cacheItemIndexguests = cache.get(guestsItem);
          if (cacheItemIndexguests == null) {
            cacheItemIndexguests = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, guestsItem, cache);
          }
          guestsOsList.h(cacheItemIndexguests);
        }
      }
    }

    // Same logic for topics on column x.
    OsList topicsOsList = new OsList(table.s(rowIndex), columnInfo.x);
    b0<com.renridex.poplib.model.realmPersisted.TopicR> topicsList = object.realmGet$topics();
    if (topicsList != null && topicsList.size() == topicsOsList.K()) {
      // For lists of equal lengths, set each element directly.
      int objects = topicsList.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.TopicR topicsItem = topicsList.get(i);
        Long cacheItemIndextopics = cache.get(topicsItem);
        if (cacheItemIndextopics == null) {
          cacheItemIndextopics = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.insertOrUpdate(realm, topicsItem, cache);
        }
        topicsOsList.I(i, cacheItemIndextopics);
      }
    } else {
      topicsOsList.A();
      if (topicsList != null) {
        for (com.renridex.poplib.model.realmPersisted.TopicR topicsItem : topicsList) {
          Long cacheItemIndextopics = cache.get(topicsItem);
          if (cacheItemIndextopics == null) {
            cacheItemIndextopics = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.insertOrUpdate(realm, topicsItem, cache);
          }
          topicsOsList.h(cacheItemIndextopics);
        }
      }
    }
    // isInvite and localMtime are written between topics and contactsUid. localMtime gets
    // nativeSetNull when it is null, like the other nullable dates here.
    Table.nativeSetBoolean(tableNativePtr, columnInfo.y, rowIndex, object.realmGet$isInvite(), false);
    Date realmGet$localMtime = object.realmGet$localMtime();
    if (realmGet$localMtime != null) {
      Table.nativeSetTimestamp(tableNativePtr, columnInfo.z, rowIndex, realmGet$localMtime.getTime(), false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.z, rowIndex, false);
    }

    // The last list, on column A, with the same overwrite-or-rebuild choice based on
    // contactsUidOsList.K().
    OsList contactsUidOsList = new OsList(table.s(rowIndex), columnInfo.A);
    b0<com.renridex.poplib.model.realmPersisted.ContactUidR> contactsUidList = object.realmGet$contactsUid();
    if (contactsUidList != null && contactsUidList.size() == contactsUidOsList.K()) {
      // For lists of equal lengths, set each element directly.
      int objects = contactsUidList.size();
      for (int i = 0; i < objects; i++) {
        com.renridex.poplib.model.realmPersisted.ContactUidR contactsUidItem = contactsUidList.get(i);
        Long cacheItemIndexcontactsUid = cache.get(contactsUidItem);
        if (cacheItemIndexcontactsUid == null) {
          cacheItemIndexcontactsUid = com_renridex_poplib_model_realmPersisted_ContactUidRRealmProxy.insertOrUpdate(realm, contactsUidItem, cache);
        }
        contactsUidOsList.I(i, cacheItemIndexcontactsUid);
      }
    } else {
      contactsUidOsList.A();
      if (contactsUidList != null) {
        for (com.renridex.poplib.model.realmPersisted.ContactUidR contactsUidItem : contactsUidList) {
          Long cacheItemIndexcontactsUid = cache.get(contactsUidItem);
          if (cacheItemIndexcontactsUid == null) {
            cacheItemIndexcontactsUid = com_renridex_poplib_model_realmPersisted_ContactUidRRealmProxy.insertOrUpdate(realm, contactsUidItem, cache);
          }
          contactsUidOsList.h(cacheItemIndexcontactsUid);
        }
      }
    }

    // Returns the index of the row that was created or updated, which matches the value stored in
    // the cache.
    return rowIndex;
  }

  public static void insertOrUpdate(w realm, Iterator<? extends d0> objects, Map<d0, Long> cache) {
    // The batch form of insertOrUpdate, with the lookups hoisted out of the loop. Per object it
    // runs the same steps: skip if cached, reuse the index if the object is already in this realm,
    // otherwise find or create the row and overwrite every column.
    Table table = realm.L0(com.renridex.poplib.model.realmPersisted.RoomR.class);
    long tableNativePtr = table.getNativePtr();
    com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a columnInfo = (com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a) realm.f0().e(com.renridex.poplib.model.realmPersisted.RoomR.class);
    long pkColumnIndex = columnInfo.f;
    com.renridex.poplib.model.realmPersisted.RoomR object = null;
    while (objects.hasNext()) {
      object = (com.renridex.poplib.model.realmPersisted.RoomR) objects.next();
      // The cache check comes first, so an object repeated in the iterator is written once, with
      // the values it had the first time.
      if(cache.containsKey(object)) {
        continue;
      }
      if (object instanceof io.realm.internal.m) {
        io.realm.internal.m proxy = (io.realm.internal.m) object;
        if (proxy.realmGet$proxyState().f() != null && proxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
          cache.put(object, proxy.realmGet$proxyState().g().getIndex());
          continue;
        }
      }
      String primaryKeyValue = object.realmGet$uid();
      long rowIndex;
      if (primaryKeyValue == null) {
        rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
      } else {
        rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
      }
      // No row with this uid gives a new row. An existing row is kept and fully overwritten below,
      // nulls included.
      if (rowIndex == -1) {
        rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
      }
      cache.put(object, rowIndex);

      String realmGet$name = object.realmGet$name();
      if (realmGet$name != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.g, rowIndex, realmGet$name, false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.g, rowIndex, false);
      }

      String realmGet$owner_uid = object.realmGet$owner_uid();
      if (realmGet$owner_uid != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.h, rowIndex, realmGet$owner_uid, false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.h, rowIndex, false);
      }

      Date realmGet$syncTime = object.realmGet$syncTime();
      if (realmGet$syncTime != null) {
        Table.nativeSetTimestamp(tableNativePtr, columnInfo.i, rowIndex, realmGet$syncTime.getTime(), false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.i, rowIndex, false);
      }

      Date realmGet$ctime = object.realmGet$ctime();
      if (realmGet$ctime != null) {
        Table.nativeSetTimestamp(tableNativePtr, columnInfo.j, rowIndex, realmGet$ctime.getTime(), false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.j, rowIndex, false);
      }

      Date realmGet$mtime = object.realmGet$mtime();
      if (realmGet$mtime != null) {
        Table.nativeSetTimestamp(tableNativePtr, columnInfo.k, rowIndex, realmGet$mtime.getTime(), false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.k, rowIndex, false);
      }
      Table.nativeSetLong(tableNativePtr, columnInfo.l, rowIndex, object.realmGet$save_point(), false);

      Table.nativeSetBoolean(tableNativePtr, columnInfo.m, rowIndex, object.realmGet$isLocal(), false);

      String realmGet$serverUid = object.realmGet$serverUid();
      if (realmGet$serverUid != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.n, rowIndex, realmGet$serverUid, false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.n, rowIndex, false);
      }
      Table.nativeSetLong(tableNativePtr, columnInfo.o, rowIndex, object.realmGet$pupd(), false);
      Table.nativeSetBoolean(tableNativePtr, columnInfo.p, rowIndex, object.realmGet$isDirect(), false);
      Table.nativeSetBoolean(tableNativePtr, columnInfo.q, rowIndex, object.realmGet$isLocked(), false);

      Date realmGet$left_at = object.realmGet$left_at();
      if (realmGet$left_at != null) {
        Table.nativeSetTimestamp(tableNativePtr, columnInfo.r, rowIndex, realmGet$left_at.getTime(), false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.r, rowIndex, false);
      }
      Table.nativeSetBoolean(tableNativePtr, columnInfo.s, rowIndex, object.realmGet$isMuted(), false);
      Table.nativeSetBoolean(tableNativePtr, columnInfo.t, rowIndex, object.realmGet$isBlocked(), false);

      // Same list handling as the single insertOrUpdate. The loop counter is named objectCount
      // here because objects is the iterator parameter.
      OsList contactsOsList = new OsList(table.s(rowIndex), columnInfo.u);
      b0<com.renridex.poplib.model.realmPersisted.ContactR> contactsList = object.realmGet$contacts();
      if (contactsList != null && contactsList.size() == contactsOsList.K()) {
        // For lists of equal lengths, set each element directly.
        int objectCount = contactsList.size();
        for (int i = 0; i < objectCount; i++) {
          com.renridex.poplib.model.realmPersisted.ContactR contactsItem = contactsList.get(i);
          Long cacheItemIndexcontacts = cache.get(contactsItem);
          if (cacheItemIndexcontacts == null) {
            cacheItemIndexcontacts = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, contactsItem, cache);
          }
          contactsOsList.I(i, cacheItemIndexcontacts);
        }
      } else {
        contactsOsList.A();
        if (contactsList != null) {
          for (com.renridex.poplib.model.realmPersisted.ContactR contactsItem : contactsList) {
            Long cacheItemIndexcontacts = cache.get(contactsItem);
            if (cacheItemIndexcontacts == null) {
              cacheItemIndexcontacts = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, contactsItem, cache);
            }
            contactsOsList.h(cacheItemIndexcontacts);
          }
        }
      }

      OsList contributorEventsOsList = new OsList(table.s(rowIndex), columnInfo.v);
      b0<com.renridex.poplib.model.realmPersisted.ContributorEventR> contributorEventsList = object.realmGet$contributorEvents();
      if (contributorEventsList != null && contributorEventsList.size() == contributorEventsOsList.K()) {
        // For lists of equal lengths, set each element directly.
        int objectCount = contributorEventsList.size();
        for (int i = 0; i < objectCount; i++) {
          com.renridex.poplib.model.realmPersisted.ContributorEventR contributorEventsItem = contributorEventsList.get(i);
          Long cacheItemIndexcontributorEvents = cache.get(contributorEventsItem);
          if (cacheItemIndexcontributorEvents == null) {
            cacheItemIndexcontributorEvents = com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.insertOrUpdate(realm, contributorEventsItem, cache);
          }
          contributorEventsOsList.I(i, cacheItemIndexcontributorEvents);
        }
      } else {
        contributorEventsOsList.A();
        if (contributorEventsList != null) {
          for (com.renridex.poplib.model.realmPersisted.ContributorEventR contributorEventsItem : contributorEventsList) {
            Long cacheItemIndexcontributorEvents = cache.get(contributorEventsItem);
            if (cacheItemIndexcontributorEvents == null) {
              cacheItemIndexcontributorEvents = com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.insertOrUpdate(realm, contributorEventsItem, cache);
            }
            contributorEventsOsList.h(cacheItemIndexcontributorEvents);
          }
        }
      }

      OsList guestsOsList = new OsList(table.s(rowIndex), columnInfo.w);
      b0<com.renridex.poplib.model.realmPersisted.ContactR> guestsList = object.realmGet$guests();
      if (guestsList != null && guestsList.size() == guestsOsList.K()) {
        // For lists of equal lengths, set each element directly.
        int objectCount = guestsList.size();
        for (int i = 0; i < objectCount; i++) {
          com.renridex.poplib.model.realmPersisted.ContactR guestsItem = guestsList.get(i);
          Long cacheItemIndexguests = cache.get(guestsItem);
          if (cacheItemIndexguests == null) {
            cacheItemIndexguests = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, guestsItem, cache);
          }
          guestsOsList.I(i, cacheItemIndexguests);
        }
      } else {
        guestsOsList.A();
        if (guestsList != null) {
          for (com.renridex.poplib.model.realmPersisted.ContactR guestsItem : guestsList) {
            Long cacheItemIndexguests = cache.get(guestsItem);
            if (cacheItemIndexguests == null) {
              cacheItemIndexguests = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, guestsItem, cache);
            }
            guestsOsList.h(cacheItemIndexguests);
          }
        }
      }

      OsList topicsOsList = new OsList(table.s(rowIndex), columnInfo.x);
      b0<com.renridex.poplib.model.realmPersisted.TopicR> topicsList = object.realmGet$topics();
      if (topicsList != null && topicsList.size() == topicsOsList.K()) {
        // For lists of equal lengths, set each element directly.
        int objectCount = topicsList.size();
        for (int i = 0; i < objectCount; i++) {
          com.renridex.poplib.model.realmPersisted.TopicR topicsItem = topicsList.get(i);
          Long cacheItemIndextopics = cache.get(topicsItem);
          if (cacheItemIndextopics == null) {
            cacheItemIndextopics = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.insertOrUpdate(realm, topicsItem, cache);
          }
          topicsOsList.I(i, cacheItemIndextopics);
        }
      } else {
        topicsOsList.A();
        if (topicsList != null) {
          for (com.renridex.poplib.model.realmPersisted.TopicR topicsItem : topicsList) {
            Long cacheItemIndextopics = cache.get(topicsItem);
            if (cacheItemIndextopics == null) {
              cacheItemIndextopics = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.insertOrUpdate(realm, topicsItem, cache);
            }
            topicsOsList.h(cacheItemIndextopics);
          }
        }
      }
      Table.nativeSetBoolean(tableNativePtr, columnInfo.y, rowIndex, object.realmGet$isInvite(), false);
      Date realmGet$localMtime = object.realmGet$localMtime();
      if (realmGet$localMtime != null) {
        Table.nativeSetTimestamp(tableNativePtr, columnInfo.z, rowIndex, realmGet$localMtime.getTime(), false);
      } else {
        Table.nativeSetNull(tableNativePtr, columnInfo.z, rowIndex, false);
      }

      // The final list for each object. Once it is done, the loop moves to the next element of the
      // iterator.
      OsList contactsUidOsList = new OsList(table.s(rowIndex), columnInfo.A);
      b0<com.renridex.poplib.model.realmPersisted.ContactUidR> contactsUidList = object.realmGet$contactsUid();
      if (contactsUidList != null && contactsUidList.size() == contactsUidOsList.K()) {
        // For lists of equal lengths, set each element directly.
        int objectCount = contactsUidList.size();
        for (int i = 0; i < objectCount; i++) {
          com.renridex.poplib.model.realmPersisted.ContactUidR contactsUidItem = contactsUidList.get(i);
          Long cacheItemIndexcontactsUid = cache.get(contactsUidItem);
          if (cacheItemIndexcontactsUid == null) {
            cacheItemIndexcontactsUid = com_renridex_poplib_model_realmPersisted_ContactUidRRealmProxy.insertOrUpdate(realm, contactsUidItem, cache);
          }
          contactsUidOsList.I(i, cacheItemIndexcontactsUid);
        }
      } else {
        contactsUidOsList.A();
        if (contactsUidList != null) {
          for (com.renridex.poplib.model.realmPersisted.ContactUidR contactsUidItem : contactsUidList) {
            Long cacheItemIndexcontactsUid = cache.get(contactsUidItem);
            if (cacheItemIndexcontactsUid == null) {
              cacheItemIndexcontactsUid = com_renridex_poplib_model_realmPersisted_ContactUidRRealmProxy.insertOrUpdate(realm, contactsUidItem, cache);
            }
            contactsUidOsList.h(cacheItemIndexcontactsUid);
          }
        }
      }
    }
  }

  public static com.renridex.poplib.model.realmPersisted.RoomR createDetachedCopy(com.renridex.poplib.model.realmPersisted.RoomR realmObject, int currentDepth, int maxDepth, Map<d0, io.realm.internal.m.a<d0>> cache) {
    // Builds an unmanaged RoomR from a managed one, following lists down to maxDepth. It returns
    // null past maxDepth or for a null input. The cache maps each source object to an entry built
    // from its copy and the depth at which it was made.
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    // An entry found with a at or below currentDepth is returned as is. An entry with a deeper a
    // is refilled at this shallower depth, and its a is lowered so its lists can reach further.
    // For example, with maxDepth 2, a RoomR first met at depth 2 gets null lists; met again at
    // depth 1, its entry drops to 1 and its lists are copied.
    io.realm.internal.m.a<d0> cachedObject = cache.get(realmObject);
    com.renridex.poplib.model.realmPersisted.RoomR unmanagedObject;
    if (cachedObject == null) {
      unmanagedObject = new com.renridex.poplib.model.realmPersisted.RoomR();
      cache.put(realmObject, new io.realm.internal.m.a<d0>(currentDepth, unmanagedObject));
    } else {
      // Reuse cached object or recreate it because it was encountered at a lower depth.
      if (currentDepth >= cachedObject.a) {
        return (com.renridex.poplib.model.realmPersisted.RoomR) cachedObject.b;
      } else {
        unmanagedObject = (com.renridex.poplib.model.realmPersisted.RoomR) cachedObject.b;
        cachedObject.a = currentDepth;
      }
    }
    // Scalars are copied whatever the depth. Only the lists depend on currentDepth.
    unmanagedObject.realmSet$uid(realmObject.realmGet$uid());
    unmanagedObject.realmSet$name(realmObject.realmGet$name());
    unmanagedObject.realmSet$owner_uid(realmObject.realmGet$owner_uid());
    unmanagedObject.realmSet$syncTime(realmObject.realmGet$syncTime());
    unmanagedObject.realmSet$ctime(realmObject.realmGet$ctime());
    unmanagedObject.realmSet$mtime(realmObject.realmGet$mtime());
    unmanagedObject.realmSet$save_point(realmObject.realmGet$save_point());
    unmanagedObject.realmSet$isLocal(realmObject.realmGet$isLocal());
    unmanagedObject.realmSet$serverUid(realmObject.realmGet$serverUid());
    unmanagedObject.realmSet$pupd(realmObject.realmGet$pupd());
    unmanagedObject.realmSet$isDirect(realmObject.realmGet$isDirect());
    unmanagedObject.realmSet$isLocked(realmObject.realmGet$isLocked());
    unmanagedObject.realmSet$left_at(realmObject.realmGet$left_at());
    unmanagedObject.realmSet$isMuted(realmObject.realmGet$isMuted());
    unmanagedObject.realmSet$isBlocked(realmObject.realmGet$isBlocked());

    // Deep copy of contacts
    if (currentDepth == maxDepth) {
      // At maxDepth each list is set to null rather than empty, so a detached object at the depth
      // limit shows null for all five lists.
      unmanagedObject.realmSet$contacts(null);
    } else {
      b0<com.renridex.poplib.model.realmPersisted.ContactR> managedcontactsList = realmObject.realmGet$contacts();
      b0<com.renridex.poplib.model.realmPersisted.ContactR> unmanagedcontactsList = new b0<com.renridex.poplib.model.realmPersisted.ContactR>();
      unmanagedObject.realmSet$contacts(unmanagedcontactsList);
      // Elements are copied one level deeper through the ContactR proxy's createDetachedCopy,
      // using the same cache, so a contact reached through several paths becomes one unmanaged
      // object.
      int nextDepth = currentDepth + 1;
      int size = managedcontactsList.size();
      for (int i = 0; i < size; i++) {
        com.renridex.poplib.model.realmPersisted.ContactR item = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createDetachedCopy(managedcontactsList.get(i), nextDepth, maxDepth, cache);
        unmanagedcontactsList.add(item);
      }
    }

    // Deep copy of contributorEvents
    if (currentDepth == maxDepth) {
      unmanagedObject.realmSet$contributorEvents(null);
    } else {
      b0<com.renridex.poplib.model.realmPersisted.ContributorEventR> managedcontributorEventsList = realmObject.realmGet$contributorEvents();
      b0<com.renridex.poplib.model.realmPersisted.ContributorEventR> unmanagedcontributorEventsList = new b0<com.renridex.poplib.model.realmPersisted.ContributorEventR>();
      unmanagedObject.realmSet$contributorEvents(unmanagedcontributorEventsList);
      int nextDepth = currentDepth + 1;
      int size = managedcontributorEventsList.size();
      for (int i = 0; i < size; i++) {
        com.renridex.poplib.model.realmPersisted.ContributorEventR item = com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.createDetachedCopy(managedcontributorEventsList.get(i), nextDepth, maxDepth, cache);
        unmanagedcontributorEventsList.add(item);
      }
    }

    // Deep copy of guests
    if (currentDepth == maxDepth) {
      unmanagedObject.realmSet$guests(null);
    } else {
      b0<com.renridex.poplib.model.realmPersisted.ContactR> managedguestsList = realmObject.realmGet$guests();
      b0<com.renridex.poplib.model.realmPersisted.ContactR> unmanagedguestsList = new b0<com.renridex.poplib.model.realmPersisted.ContactR>();
      unmanagedObject.realmSet$guests(unmanagedguestsList);
      int nextDepth = currentDepth + 1;
      int size = managedguestsList.size();
      for (int i = 0; i < size; i++) {
        com.renridex.poplib.model.realmPersisted.ContactR item = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createDetachedCopy(managedguestsList.get(i), nextDepth, maxDepth, cache);
        unmanagedguestsList.add(item);
      }
    }

    // Deep copy of topics
    if (currentDepth == maxDepth) {
      unmanagedObject.realmSet$topics(null);
    } else {
      b0<com.renridex.poplib.model.realmPersisted.TopicR> managedtopicsList = realmObject.realmGet$topics();
      b0<com.renridex.poplib.model.realmPersisted.TopicR> unmanagedtopicsList = new b0<com.renridex.poplib.model.realmPersisted.TopicR>();
      unmanagedObject.realmSet$topics(unmanagedtopicsList);
      int nextDepth = currentDepth + 1;
      int size = managedtopicsList.size();
      for (int i = 0; i < size; i++) {
        com.renridex.poplib.model.realmPersisted.TopicR item = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.createDetachedCopy(managedtopicsList.get(i), nextDepth, maxDepth, cache);
        unmanagedtopicsList.add(item);
      }
    }
    // isInvite and localMtime are copied regardless of depth, between the topics and contactsUid
    // lists.
    unmanagedObject.realmSet$isInvite(realmObject.realmGet$isInvite());
    unmanagedObject.realmSet$localMtime(realmObject.realmGet$localMtime());

    // Deep copy of contactsUid
    if (currentDepth == maxDepth) {
      unmanagedObject.realmSet$contactsUid(null);
    } else {
      b0<com.renridex.poplib.model.realmPersisted.ContactUidR> managedcontactsUidList = realmObject.realmGet$contactsUid();
      b0<com.renridex.poplib.model.realmPersisted.ContactUidR> unmanagedcontactsUidList = new b0<com.renridex.poplib.model.realmPersisted.ContactUidR>();
      unmanagedObject.realmSet$contactsUid(unmanagedcontactsUidList);
      int nextDepth = currentDepth + 1;
      int size = managedcontactsUidList.size();
      for (int i = 0; i < size; i++) {
        com.renridex.poplib.model.realmPersisted.ContactUidR item = com_renridex_poplib_model_realmPersisted_ContactUidRRealmProxy.createDetachedCopy(managedcontactsUidList.get(i), nextDepth, maxDepth, cache);
        unmanagedcontactsUidList.add(item);
      }
    }

    // Returns the unmanaged copy that was cached for this source object, so later meetings at the
    // same or a greater depth get this instance.
    return unmanagedObject;
  }

  static com.renridex.poplib.model.realmPersisted.RoomR update(w realm, com_renridex_poplib_model_realmPersisted_RoomRRealmProxy.a columnInfo, com.renridex.poplib.model.realmPersisted.RoomR realmObject, com.renridex.poplib.model.realmPersisted.RoomR newObject, Map<d0, io.realm.internal.m> cache, Set<m> flags) {
    // Overwrites an existing row from newObject. Every scalar, uid included, and all five lists go
    // into an OsObjectBuilder, and builder.c0() is called last. realmObject is the proxy over that
    // row, and it is returned.
    Table table = realm.L0(com.renridex.poplib.model.realmPersisted.RoomR.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.e, flags);
    // uid is written with the same value that located the row in copyOrUpdate, so the key stays
    // the same.
    builder.W(columnInfo.f, newObject.realmGet$uid());
    builder.W(columnInfo.g, newObject.realmGet$name());
    builder.W(columnInfo.h, newObject.realmGet$owner_uid());
    builder.k(columnInfo.i, newObject.realmGet$syncTime());
    builder.k(columnInfo.j, newObject.realmGet$ctime());
    builder.k(columnInfo.k, newObject.realmGet$mtime());
    builder.A(columnInfo.l, newObject.realmGet$save_point());
    builder.b(columnInfo.m, newObject.realmGet$isLocal());
    builder.W(columnInfo.n, newObject.realmGet$serverUid());
    builder.A(columnInfo.o, newObject.realmGet$pupd());
    builder.b(columnInfo.p, newObject.realmGet$isDirect());
    builder.b(columnInfo.q, newObject.realmGet$isLocked());
    builder.k(columnInfo.r, newObject.realmGet$left_at());
    builder.b(columnInfo.s, newObject.realmGet$isMuted());
    builder.b(columnInfo.t, newObject.realmGet$isBlocked());

    b0<com.renridex.poplib.model.realmPersisted.ContactR> contactsList = newObject.realmGet$contacts();
    // Each list is rebuilt as a b0 of managed elements: cached ones are reused, and the others go
    // through the element type's copyOrUpdate. The result is handed to builder.S for column u.
    if (contactsList != null) {
      b0<com.renridex.poplib.model.realmPersisted.ContactR> managedcontactsList = new b0<com.renridex.poplib.model.realmPersisted.ContactR>();
      for (int i = 0; i < contactsList.size(); i++) {
        com.renridex.poplib.model.realmPersisted.ContactR contactsItem = contactsList.get(i);
        com.renridex.poplib.model.realmPersisted.ContactR cacheitem = (com.renridex.poplib.model.realmPersisted.ContactR) cache.get(contactsItem);
        if (cacheitem != null) {
          managedcontactsList.add(cacheitem);
        } else {
          // true is passed here, which is the same value as the caller's flag, since update is
          // reached from copyOrUpdate only when update was true.
          managedcontactsList.add(com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.a) realm.f0().e(com.renridex.poplib.model.realmPersisted.ContactR.class), contactsItem, true, cache, flags));
        }
      }
      builder.S(columnInfo.u, managedcontactsList);
    } else {
      // A null list is handed to S(...) as an empty b0 rather than skipped, unlike copy, which
      // skips null lists. An update with a null list therefore does not keep the old elements.
      builder.S(columnInfo.u, new b0<com.renridex.poplib.model.realmPersisted.ContactR>());
    }

    b0<com.renridex.poplib.model.realmPersisted.ContributorEventR> contributorEventsList = newObject.realmGet$contributorEvents();
    if (contributorEventsList != null) {
      b0<com.renridex.poplib.model.realmPersisted.ContributorEventR> managedcontributorEventsList = new b0<com.renridex.poplib.model.realmPersisted.ContributorEventR>();
      for (int i = 0; i < contributorEventsList.size(); i++) {
        com.renridex.poplib.model.realmPersisted.ContributorEventR contributorEventsItem = contributorEventsList.get(i);
        com.renridex.poplib.model.realmPersisted.ContributorEventR cacheitem = (com.renridex.poplib.model.realmPersisted.ContributorEventR) cache.get(contributorEventsItem);
        if (cacheitem != null) {
          managedcontributorEventsList.add(cacheitem);
        } else {
          managedcontributorEventsList.add(com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.a) realm.f0().e(com.renridex.poplib.model.realmPersisted.ContributorEventR.class), contributorEventsItem, true, cache, flags));
        }
      }
      builder.S(columnInfo.v, managedcontributorEventsList);
    } else {
      builder.S(columnInfo.v, new b0<com.renridex.poplib.model.realmPersisted.ContributorEventR>());
    }

    b0<com.renridex.poplib.model.realmPersisted.ContactR> guestsList = newObject.realmGet$guests();
    if (guestsList != null) {
      b0<com.renridex.poplib.model.realmPersisted.ContactR> managedguestsList = new b0<com.renridex.poplib.model.realmPersisted.ContactR>();
      for (int i = 0; i < guestsList.size(); i++) {
        com.renridex.poplib.model.realmPersisted.ContactR guestsItem = guestsList.get(i);
        com.renridex.poplib.model.realmPersisted.ContactR cacheitem = (com.renridex.poplib.model.realmPersisted.ContactR) cache.get(guestsItem);
        if (cacheitem != null) {
          managedguestsList.add(cacheitem);
        } else {
          managedguestsList.add(com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.a) realm.f0().e(com.renridex.poplib.model.realmPersisted.ContactR.class), guestsItem, true, cache, flags));
        }
      }
      builder.S(columnInfo.w, managedguestsList);
    } else {
      builder.S(columnInfo.w, new b0<com.renridex.poplib.model.realmPersisted.ContactR>());
    }

    b0<com.renridex.poplib.model.realmPersisted.TopicR> topicsList = newObject.realmGet$topics();
    if (topicsList != null) {
      b0<com.renridex.poplib.model.realmPersisted.TopicR> managedtopicsList = new b0<com.renridex.poplib.model.realmPersisted.TopicR>();
      for (int i = 0; i < topicsList.size(); i++) {
        com.renridex.poplib.model.realmPersisted.TopicR topicsItem = topicsList.get(i);
        com.renridex.poplib.model.realmPersisted.TopicR cacheitem = (com.renridex.poplib.model.realmPersisted.TopicR) cache.get(topicsItem);
        if (cacheitem != null) {
          managedtopicsList.add(cacheitem);
        } else {
          managedtopicsList.add(com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.a) realm.f0().e(com.renridex.poplib.model.realmPersisted.TopicR.class), topicsItem, true, cache, flags));
        }
      }
      builder.S(columnInfo.x, managedtopicsList);
    } else {
      builder.S(columnInfo.x, new b0<com.renridex.poplib.model.realmPersisted.TopicR>());
    }
    // The last two scalars are added after the first four lists, in schema order. The builder
    // receives all values before c0() runs.
    builder.b(columnInfo.y, newObject.realmGet$isInvite());
    builder.k(columnInfo.z, newObject.realmGet$localMtime());

    b0<com.renridex.poplib.model.realmPersisted.ContactUidR> contactsUidList = newObject.realmGet$contactsUid();
    if (contactsUidList != null) {
      b0<com.renridex.poplib.model.realmPersisted.ContactUidR> managedcontactsUidList = new b0<com.renridex.poplib.model.realmPersisted.ContactUidR>();
      for (int i = 0; i < contactsUidList.size(); i++) {
        com.renridex.poplib.model.realmPersisted.ContactUidR contactsUidItem = contactsUidList.get(i);
        com.renridex.poplib.model.realmPersisted.ContactUidR cacheitem = (com.renridex.poplib.model.realmPersisted.ContactUidR) cache.get(contactsUidItem);
        if (cacheitem != null) {
          managedcontactsUidList.add(cacheitem);
        } else {
          managedcontactsUidList.add(com_renridex_poplib_model_realmPersisted_ContactUidRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_ContactUidRRealmProxy.a) realm.f0().e(com.renridex.poplib.model.realmPersisted.ContactUidR.class), contactsUidItem, true, cache, flags));
        }
      }
      builder.S(columnInfo.A, managedcontactsUidList);
    } else {
      builder.S(columnInfo.A, new b0<com.renridex.poplib.model.realmPersisted.ContactUidR>());
    }

    // c0() is called only after every column has been given to the builder.
    builder.c0();
    // The same proxy that copyOrUpdate created over the found row is returned, not newObject.
    return realmObject;
  }

  @Override
  public String toString() {
    // An object that f0.isValid rejects prints "Invalid object" without touching any column.
    // Otherwise each field is printed in schema order.
    if (!f0.isValid(this)) {
      return "Invalid object";
    }
    // Nullable fields print "null" explicitly, while name and syncTime are appended directly. Each
    // list shows only its element type and size; for example, three topics print as
    // RealmList<TopicR>[3].
    StringBuilder stringBuilder = new StringBuilder("RoomR = proxy[");
    stringBuilder.append("{uid:");
    stringBuilder.append(realmGet$uid() != null ? realmGet$uid() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{name:");
    stringBuilder.append(realmGet$name());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{owner_uid:");
    stringBuilder.append(realmGet$owner_uid() != null ? realmGet$owner_uid() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{syncTime:");
    stringBuilder.append(realmGet$syncTime());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{ctime:");
    stringBuilder.append(realmGet$ctime() != null ? realmGet$ctime() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mtime:");
    stringBuilder.append(realmGet$mtime() != null ? realmGet$mtime() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{save_point:");
    stringBuilder.append(realmGet$save_point());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isLocal:");
    stringBuilder.append(realmGet$isLocal());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{serverUid:");
    stringBuilder.append(realmGet$serverUid() != null ? realmGet$serverUid() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{pupd:");
    stringBuilder.append(realmGet$pupd());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isDirect:");
    stringBuilder.append(realmGet$isDirect());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isLocked:");
    stringBuilder.append(realmGet$isLocked());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{left_at:");
    stringBuilder.append(realmGet$left_at() != null ? realmGet$left_at() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isMuted:");
    stringBuilder.append(realmGet$isMuted());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isBlocked:");
    stringBuilder.append(realmGet$isBlocked());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{contacts:");
    // Calling the list getter here also builds and caches that list's b0 if it did not exist yet.
    stringBuilder.append("RealmList<ContactR>[").append(realmGet$contacts().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{contributorEvents:");
    stringBuilder.append("RealmList<ContributorEventR>[").append(realmGet$contributorEvents().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{guests:");
    stringBuilder.append("RealmList<ContactR>[").append(realmGet$guests().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{topics:");
    stringBuilder.append("RealmList<TopicR>[").append(realmGet$topics().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{isInvite:");
    stringBuilder.append(realmGet$isInvite());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{localMtime:");
    stringBuilder.append(realmGet$localMtime() != null ? realmGet$localMtime() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{contactsUid:");
    stringBuilder.append("RealmList<ContactUidR>[").append(realmGet$contactsUid().size()).append("]");
    stringBuilder.append("}");
    // Closes the "RoomR = proxy[" prefix. Every field entry is wrapped in braces and separated by
    // commas.
    stringBuilder.append("]");
    return stringBuilder.toString();
  }
}
