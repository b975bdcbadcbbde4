/*
 * Maps the ServiceR model onto a Realm table with four columns: a string url that the lookups here
 * treat as the primary key, two Date fields that reject null and an int position. Managed proxies
 * read and write those columns through a ProxyState tied to one row, using column indices held in
 * ServiceRColumnInfo. Static helpers build managed objects from a JSONObject or a JsonReader
 * stream, copy or update unmanaged objects through OsObjectBuilder, write rows straight through
 * native Table calls keyed on url, and make detached unmanaged copies. Each factory here calls
 * g(...) on the thread's BaseRealm.RealmObjectContext with the realm, row and column info,
 * constructs the proxy, and then calls a() on that context; realm$injectObjectContext reads its
 * values from that same thread-local context.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.renridex.poplib.model.realmPersisted.ServiceR;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class com_renridex_poplib_model_realmPersisted_ServiceRRealmProxy extends ServiceR
    implements RealmObjectProxy, com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface {

    /**
     * Holds the column index of each ServiceR field for the table in use, so accessors and writers
     * never depend on fixed column positions.
     */
    static final class ServiceRColumnInfo extends ColumnInfo {
        long urlIndex;
        long createdAtIndex;
        long updatedAtIndex;
        long positionIndex;
        /**
         * Passed to OsObjectBuilder in copy and update, next to the table.
         */
        long maxColumnIndexValue;

        ServiceRColumnInfo(OsSchemaInfo schemaInfo) {
            // The 4 matches the four field index slots filled below.
            super(4);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("ServiceR");
            this.urlIndex = b("url", "url", objectSchemaInfo);
            this.createdAtIndex = b("createdAt", "createdAt", objectSchemaInfo);
            this.updatedAtIndex = b("updatedAt", "updatedAt", objectSchemaInfo);
            this.positionIndex = b("position", "position", objectSchemaInfo);
            // Taken from the same object schema as the field indices, so all five values describe
            // one table.
            this.maxColumnIndexValue = objectSchemaInfo.c();
        }

        @Override
        protected final void c(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ServiceRColumnInfo src = (ServiceRColumnInfo) rawSrc;
            final ServiceRColumnInfo dst = (ServiceRColumnInfo) rawDst;
            dst.urlIndex = src.urlIndex;
            dst.createdAtIndex = src.createdAtIndex;
            dst.updatedAtIndex = src.updatedAtIndex;
            dst.positionIndex = src.positionIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once, when the class is loaded, and handed out by getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Set only in realm$injectObjectContext; every accessor reads its column index from here.
     */
    private ServiceRColumnInfo columnInfo;
    private ProxyState<ServiceR> proxyState;

    com_renridex_poplib_model_realmPersisted_ServiceRRealmProxy() {
        proxyState.p();
    }

    /**
     * Fills columnInfo and proxyState from the thread's RealmObjectContext, which the factories
     * below prepare with g(...) right before constructing a proxy.
     */
    @Override
    public void realm$injectObjectContext() {
        // Returns early once proxyState exists, so a second call cannot rebind the proxy to
        // another row or realm.
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.l.get();
        this.columnInfo = (ServiceRColumnInfo) context.c();
        this.proxyState = new ProxyState<ServiceR>(this);
        proxyState.r(context.e());
        proxyState.s(context.f());
        proxyState.o(context.b());
        proxyState.q(context.d());
    }

    @SuppressWarnings("cast")
    public String realmGet$url() {
        proxyState.f().q();
        // The stored value is cast to String; a null url comes back as null.
        return (java.lang.String) proxyState.g().x(columnInfo.urlIndex);
    }

    /**
     * The value argument is never written: the method either returns quietly when proxyState.i()
     * is true or throws, so url stays fixed once the row exists.
     */
    public void realmSet$url(String value) {
        if (proxyState.i()) {
            // Primary Key
            return;
        }

        // This is a primary key field
        proxyState.f().q();
        // Reached whenever proxyState.i() is false, whatever the value, including null or the
        // current url.
        throw new RealmException("Primary key field 'url' cannot be changed after object was created.");
    }

    public Date realmGet$createdAt() {
        proxyState.f().q();
        return proxyState.g().D(columnInfo.createdAtIndex);
    }

    /**
     * Three outcomes: quiet return when i() is true and d() is false, a write through the row's
     * table when both are true, and otherwise a write through the row itself.
     */
    public void realmSet$createdAt(Date value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }

            final Row row = proxyState.g();
            // Null is rejected before the table write; in the quiet-return case above, even null
            // passes without an error.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'createdAt' to null.");
            }
            // The row index is taken from the same Row, so the value lands in this object's row of
            // its table.
            row.j().E(columnInfo.createdAtIndex, row.getIndex(), value, true);

            return;
        }

        proxyState.f().q();
        // Same null rule as the branch above, checked after f().q() and before the write.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'createdAt' to null.");
        }
        proxyState.g().I(columnInfo.createdAtIndex, value);
    }

    public Date realmGet$updatedAt() {
        proxyState.f().q();
        return proxyState.g().D(columnInfo.updatedAtIndex);
    }

    /**
     * Follows exactly the same three-way pattern and null rule as realmSet$createdAt, on the
     * updatedAt column.
     */
    public void realmSet$updatedAt(Date value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }

            final Row row = proxyState.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'updatedAt' to null.");
            }
            // The row index is taken from the same Row, so the value lands in this object's row of
            // its table.
            row.j().E(columnInfo.updatedAtIndex, row.getIndex(), value, true);

            return;
        }

        proxyState.f().q();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'updatedAt' to null.");
        }
        proxyState.g().I(columnInfo.updatedAtIndex, value);
    }

    public int realmGet$position() {
        proxyState.f().q();
        // The column is read as a long and narrowed to int; every write path in this class stores
        // an int, so the narrowing keeps such values intact.
        return (int) proxyState.g().w(columnInfo.positionIndex);
    }

    /**
     * Unlike the Date setters there is no null check, since the parameter is a primitive int.
     */
    public void realmSet$position(int value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }

            final Row row = proxyState.g();
            // Writes through the row's table using the row's own index, as the Date setters do.
            row.j().H(columnInfo.positionIndex, row.getIndex(), value, true);

            return;
        }

        proxyState.f().q();
        proxyState.g().B(columnInfo.positionIndex, value);
    }

    @SuppressWarnings("cast")
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Declares "ServiceR" with four fields, one per builder.c call below.
        OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b("ServiceR", 4, 0);
        // url is the only field given true for the first two flags, and it is the field every
        // lookup in this class searches by.
        builder.c("url", RealmFieldType.STRING, true, true, true);
        // The Date and int fields get the same flags: false, false, true.
        builder.c("createdAt", RealmFieldType.DATE, false, false, true);
        builder.c("updatedAt", RealmFieldType.DATE, false, false, true);
        builder.c("position", RealmFieldType.INTEGER, false, false, true);
        return builder.d();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Reads the current column indices from the given schema; see ServiceRColumnInfo.
     */
    public static ServiceRColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ServiceRColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        return "ServiceR";
    }

    /**
     * With update true, an existing row whose url matches the JSON is reused; otherwise a new
     * object is created through realm.A0 keyed on the JSON url. Fields absent from the JSON are
     * left untouched. Example: update true, {"url":"a","position":3}, and a row "a" exists: the
     * proxy is bound to that row, position becomes 3, and both dates keep their stored values.
     */
    public static ServiceR createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields;
        // Both branches give an empty list, so no field is excluded in either mode.
        if (update) {
            excludeFields = Collections.<String> emptyList();
        } else {
            excludeFields = Collections.<String> emptyList();
        }
        com_renridex_poplib_model_realmPersisted_ServiceRRealmProxy obj = null;
        if (update) {
            Table table = realm.L0(ServiceR.class);
            ServiceRColumnInfo columnInfo = (ServiceRColumnInfo) realm.f0().e(ServiceR.class);
            long pkColumnIndex = columnInfo.urlIndex;
            long rowIndex = -1;
            // org.json's isNull is true both for a missing key and for JSON null, so in either
            // case the lookup is skipped and rowIndex stays -1.
            if (!json.isNull("url")) {
                rowIndex = table.g(pkColumnIndex, json.getString("url"));
            }
            // A match binds a new proxy to the found row; g(...) runs before the constructor and
            // a() runs in the finally block even if construction throws.
            if (rowIndex != -1) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
                try {
                    objectContext.g(realm, table.s(rowIndex), realm.f0().e(ServiceR.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_renridex_poplib_model_realmPersisted_ServiceRRealmProxy();
                } finally {
                    objectContext.a();
                }
            }
        }
        if (obj == null) {
            // Reached when no row was reused, which includes every call with update false.
            if (!json.has("url")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'url'.");
            } else if (json.isNull("url")) {
                // An explicit JSON null url goes on to create an object with a null key instead of
                // failing.
                obj = (io.realm.com_renridex_poplib_model_realmPersisted_ServiceRRealmProxy) realm.A0(ServiceR.class, null, true, excludeFields);
            } else {
                obj = (io.realm.com_renridex_poplib_model_realmPersisted_ServiceRRealmProxy) realm.A0(ServiceR.class, json.getString("url"), true, excludeFields);
            }
        }
        if (json.has("createdAt")) {
            // A JSON null reaches realmSet$createdAt(null), which on a managed proxy can throw
            // IllegalArgumentException.
            if (json.isNull("createdAt")) {
                ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$createdAt(null);
            } else {
                Object timestamp = json.get("createdAt");
                // A string is parsed with JsonUtils.a; any other value is read as epoch
                // milliseconds, e.g. 1000 gives new Date(1000).
                if (timestamp instanceof String) {
                    ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$createdAt(JsonUtils.a((String) timestamp));
                } else {
                    ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$createdAt(new Date(json.getLong("createdAt")));
                }
            }
        }
        if (json.has("updatedAt")) {
            // A JSON null reaches realmSet$updatedAt(null), which on a managed proxy can throw
            // IllegalArgumentException.
            if (json.isNull("updatedAt")) {
                ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$updatedAt(null);
            } else {
                Object timestamp = json.get("updatedAt");
                // Same rule as createdAt: strings go through JsonUtils.a, anything else through
                // getLong as milliseconds.
                if (timestamp instanceof String) {
                    ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$updatedAt(JsonUtils.a((String) timestamp));
                } else {
                    ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$updatedAt(new Date(json.getLong("updatedAt")));
                }
            }
        }
        if (json.has("position")) {
            // position is a primitive int, so a JSON null is rejected here instead of reaching the
            // setter; a non-numeric value makes getInt throw JSONException.
            if (json.isNull("position")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'position' to null.");
            }
            ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$position((int) json.getInt("position"));
        }
        return obj;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static ServiceR createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        boolean jsonHasPrimaryKey = false;
        final ServiceR obj = new ServiceR();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Each null token is consumed with skipValue before the setter call, so the reader
            // stays positioned on the next name.
            if (name.equals("url")) {
                if (reader.peek() != JsonToken.NULL) {
                    ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$url((String) reader.nextString());
                } else {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$url(null);
                }
                // Set even when the value was null; the check after the loop tests only that the
                // key appeared.
                jsonHasPrimaryKey = true;
            } else if (name.equals("createdAt")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$createdAt(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    // Only non-negative numbers are applied: 0 gives the epoch date, while -1 or
                    // any lower value leaves createdAt unset.
                    if (timestamp > -1) {
                        ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$createdAt(new Date(timestamp));
                    }
                } else {
                    ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$createdAt(JsonUtils.a(reader.nextString()));
                }
            } else if (name.equals("updatedAt")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$updatedAt(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    // Same rule as createdAt: negative numbers are dropped and 0 is kept.
                    if (timestamp > -1) {
                        ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$updatedAt(new Date(timestamp));
                    }
                } else {
                    ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$updatedAt(JsonUtils.a(reader.nextString()));
                }
            } else if (name.equals("position")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null is consumed before throwing, although the exception ends the parse
                    // either way.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'position' to null.");
                } else {
                    ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) obj).realmSet$position((int) reader.nextInt());
                }
            } else {
                // Unknown keys and their values, objects and arrays included, are skipped whole.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked after endObject, so the whole object is read before a missing url is reported.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'url'.");
        }
        return realm.u0(obj);
    }

    /**
     * Returns the object itself when it is already a proxy of a realm whose e0() equals this
     * realm's, and returns a cached copy when cache already holds one. Otherwise, with update true
     * and a row matching its url, the row is overwritten through update; in every other case a new
     * row is built through copy.
     */
    public static ServiceR copyOrUpdate(Realm realm, ServiceRColumnInfo columnInfo, ServiceR object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> limits) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            final BaseRealm realm$realm = cachedRealmObject.realmGet$proxyState().f();
            if (realm$realm != null) {
                // A proxy whose realm has a different d field from this realm's is rejected before
                // any other check.
                if (realm$realm.d != realm.d) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (realm$realm.e0().equals(realm.e0())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
        // cache maps a source object to the proxy already made for it in this pass, so an object
        // met twice gives one result.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ServiceR) cachedRealmObject;
        }

        ServiceR realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.L0(ServiceR.class);
            long pkColumnIndex = columnInfo.urlIndex;
            long rowIndex = table.g(pkColumnIndex, object.realmGet$url());
            // No matching row turns the call into a plain copy; copy still receives the caller's
            // update flag. Example: update true and url "x" not in the table leads to copy.
            if (rowIndex == -1) {
                canUpdate = false;
            } else {
                try {
                    objectContext.g(realm, table.s(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_renridex_poplib_model_realmPersisted_ServiceRRealmProxy();
                    // The proxy is cached before update runs, so the cache already points at it
                    // while its fields are written.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.a();
                }
            }
        }
        return canUpdate ? update(realm, columnInfo, realmObject, object, cache, limits) : copy(realm, columnInfo, object, update, cache, limits);
    }

    /**
     * Builds a new row holding all four values of newObject in one OsObjectBuilder, then binds a
     * proxy to the Row returned by X().
     */
    public static ServiceR copy(Realm realm, ServiceRColumnInfo columnInfo, ServiceR newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> limits) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ServiceR) cachedRealmObject;
        }

        long pkColumnIndex = columnInfo.urlIndex;
        Table table = realm.L0(ServiceR.class);
        final OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, limits);
        // The url goes through W and the two dates through k, each at its own column index;
        // position goes through A below.
        builder.W(pkColumnIndex, newObject.realmGet$url());
        builder.k(columnInfo.createdAtIndex, newObject.realmGet$createdAt());
        builder.k(columnInfo.updatedAtIndex, newObject.realmGet$updatedAt());
        builder.A(columnInfo.positionIndex, newObject.realmGet$position());
        com_renridex_poplib_model_realmPersisted_ServiceRRealmProxy realmObject = newProxyInstance(realm, builder.X());
        // Cached after the row exists, so later lookups of the same source object return this
        // proxy.
        cache.put(newObject, realmObject);
        return realmObject;
    }

    private static com_renridex_poplib_model_realmPersisted_ServiceRRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
        // Uses the column info registered for ServiceR in this realm, not one passed by the
        // caller.
        objectContext.g(realm, row, realm.f0().e(ServiceR.class), false, Collections.<String> emptyList());
        com_renridex_poplib_model_realmPersisted_ServiceRRealmProxy proxyObject = new com_renridex_poplib_model_realmPersisted_ServiceRRealmProxy();
        // Called right after the constructor, so it runs only if construction returns normally.
        objectContext.a();
        return proxyObject;
    }

    /**
     * Writes one object straight into the table through native calls and returns its row index. An
     * object already managed by a realm whose e0() equals this realm's is not rewritten; its
     * current row index is returned.
     */
    public static long insert(Realm realm, ServiceR object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().f() != null && realmObjectProxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                return realmObjectProxy.realmGet$proxyState().g().getIndex();
            }
        }
        Table table = realm.L0(ServiceR.class);
        long tableNativePtr = table.getNativePtr();
        ServiceRColumnInfo columnInfo = (ServiceRColumnInfo) realm.f0().e(ServiceR.class);
        long pkColumnIndex = columnInfo.urlIndex;
        String primaryKeyValue = object.realmGet$url();
        long rowIndex = -1;
        // A null url skips the search, so the row is created through createRowWithPrimaryKey with
        // a null key.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == -1) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            // A url that already has a row goes through Table.L before the field writes that
            // follow.
            Table.L(primaryKeyValue);
        }
        // The row index is cached before the field writes, under the same object key the callers
        // pass in.
        cache.put(object, rowIndex);
        java.util.Date realmGet$createdAt = object.realmGet$createdAt();
        // A null date is skipped, so the column keeps whatever it held; insertOrUpdate writes an
        // explicit null instead.
        if (realmGet$createdAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.createdAtIndex, rowIndex, realmGet$createdAt.getTime(), false);
        }
        java.util.Date realmGet$updatedAt = object.realmGet$updatedAt();
        if (realmGet$updatedAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.updatedAtIndex, rowIndex, realmGet$updatedAt.getTime(), false);
        }
        // position is a primitive and is written unconditionally.
        Table.nativeSetLong(tableNativePtr, columnInfo.positionIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) object).realmGet$position(), false);
        return rowIndex;
    }

    /**
     * Batch form of insert: the table, native pointer and column info are looked up once for the
     * whole iterator.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.L0(ServiceR.class);
        long tableNativePtr = table.getNativePtr();
        ServiceRColumnInfo columnInfo = (ServiceRColumnInfo) realm.f0().e(ServiceR.class);
        long pkColumnIndex = columnInfo.urlIndex;
        ServiceR object = null;
        while (objects.hasNext()) {
            object = (ServiceR) objects.next();
            // Objects already in cache are skipped, so an object repeated in the iterator is
            // written once.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
                    if (realmObjectProxy.realmGet$proxyState().f() != null && realmObjectProxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                        // A proxy of a realm whose e0() equals this realm's is only recorded with
                        // its current row index, and nothing is written.
                        cache.put(object, realmObjectProxy.realmGet$proxyState().g().getIndex());
                        continue;
                    }
                }
                String primaryKeyValue = object.realmGet$url();
                long rowIndex = -1;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == -1) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                } else {
                    // An existing url goes through Table.L, as in the single-object insert.
                    Table.L(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                java.util.Date realmGet$createdAt = object.realmGet$createdAt();
                // As in the single insert, null dates leave the column unchanged.
                if (realmGet$createdAt != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.createdAtIndex, rowIndex, realmGet$createdAt.getTime(), false);
                }
                java.util.Date realmGet$updatedAt = object.realmGet$updatedAt();
                if (realmGet$updatedAt != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.updatedAtIndex, rowIndex, realmGet$updatedAt.getTime(), false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.positionIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) object).realmGet$position(), false);
            }
        }
    }

    /**
     * Like insert, but a url that already has a row reuses that row directly and every column is
     * rewritten, so a null date is stored as null.
     */
    public static long insertOrUpdate(Realm realm, ServiceR object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().f() != null && realmObjectProxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                return realmObjectProxy.realmGet$proxyState().g().getIndex();
            }
        }
        Table table = realm.L0(ServiceR.class);
        long tableNativePtr = table.getNativePtr();
        ServiceRColumnInfo columnInfo = (ServiceRColumnInfo) realm.f0().e(ServiceR.class);
        long pkColumnIndex = columnInfo.urlIndex;
        String primaryKeyValue = object.realmGet$url();
        long rowIndex = -1;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // No Table.L step here: an existing row with this url is simply overwritten.
        if (rowIndex == -1) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        java.util.Date realmGet$createdAt = object.realmGet$createdAt();
        if (realmGet$createdAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.createdAtIndex, rowIndex, realmGet$createdAt.getTime(), false);
        } else {
            // Writes null explicitly, so an older date in a reused row is cleared.
            Table.nativeSetNull(tableNativePtr, columnInfo.createdAtIndex, rowIndex, false);
        }
        java.util.Date realmGet$updatedAt = object.realmGet$updatedAt();
        if (realmGet$updatedAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.updatedAtIndex, rowIndex, realmGet$updatedAt.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.updatedAtIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.positionIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) object).realmGet$position(), false);
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate; duplicates and proxies of a realm whose e0() matches this one
     * are handled as in the batch insert.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.L0(ServiceR.class);
        long tableNativePtr = table.getNativePtr();
        ServiceRColumnInfo columnInfo = (ServiceRColumnInfo) realm.f0().e(ServiceR.class);
        long pkColumnIndex = columnInfo.urlIndex;
        ServiceR object = null;
        while (objects.hasNext()) {
            object = (ServiceR) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
                    if (realmObjectProxy.realmGet$proxyState().f() != null && realmObjectProxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                        cache.put(object, realmObjectProxy.realmGet$proxyState().g().getIndex());
                        continue;
                    }
                }
                String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) object).realmGet$url();
                long rowIndex = -1;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                // Creates a row only when the url is null or not found; otherwise the found row is
                // overwritten.
                if (rowIndex == -1) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                java.util.Date realmGet$createdAt = ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) object).realmGet$createdAt();
                if (realmGet$createdAt != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.createdAtIndex, rowIndex, realmGet$createdAt.getTime(), false);
                } else {
                    // Clears any older date in a reused row, as the single-object form does.
                    Table.nativeSetNull(tableNativePtr, columnInfo.createdAtIndex, rowIndex, false);
                }
                java.util.Date realmGet$updatedAt = ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) object).realmGet$updatedAt();
                if (realmGet$updatedAt != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.updatedAtIndex, rowIndex, realmGet$updatedAt.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.updatedAtIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.positionIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) object).realmGet$position(), false);
            }
        }
    }

    /**
     * Copies a managed object into a plain ServiceR that holds its own values. Depth limits the
     * copy: with maxDepth 0, a call at depth 0 copies and a call at depth 1 returns null. The
     * cache makes an object met twice map to one unmanaged instance.
     */
    public static ServiceR createDetachedCopy(ServiceR realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        ServiceR unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new ServiceR();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.a) {
                // Met again at the same depth as before or deeper, the cached copy is returned
                // without copying its fields again.
                return (ServiceR) cachedObject.b;
            } else {
                // Met at a shallower depth than before: the same instance is reused, a is lowered
                // to currentDepth, and the fields below are copied again.
                unmanagedObject = (ServiceR) cachedObject.b;
                cachedObject.a = currentDepth;
            }
        }
        ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) unmanagedObject).realmSet$url(((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) realmObject).realmGet$url());
        ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) unmanagedObject).realmSet$createdAt(((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) realmObject).realmGet$createdAt());
        ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) unmanagedObject).realmSet$updatedAt(((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) realmObject).realmGet$updatedAt());
        ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) unmanagedObject).realmSet$position(((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) realmObject).realmGet$position());

        return unmanagedObject;
    }

    /**
     * Overwrites every column of the row named by newObject's url with newObject's values, then
     * returns the proxy that copyOrUpdate made for that row. cache is not read or written here.
     */
    static ServiceR update(Realm realm, ServiceRColumnInfo columnInfo, ServiceR realmObject, ServiceR newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> limits) {
        Table table = realm.L0(ServiceR.class);
        final OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, limits);
        // url is written too, so the builder holds all four fields, as in copy.
        builder.W(columnInfo.urlIndex, ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) newObject).realmGet$url());
        builder.k(columnInfo.createdAtIndex, ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) newObject).realmGet$createdAt());
        builder.k(columnInfo.updatedAtIndex, ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) newObject).realmGet$updatedAt());
        builder.A(columnInfo.positionIndex, ((com_renridex_poplib_model_realmPersisted_ServiceRRealmProxyInterface) newObject).realmGet$position());
        // Nothing is written before c0(); each k, W and A call above only passes one field value
        // to the builder.
        builder.c0();
        return realmObject;
    }

    @Override
    public String toString() {
        // A proxy that fails RealmObject.isValid prints "Invalid object" instead of reading its
        // columns.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Example output: ServiceR =
        // proxy[{url:a},{createdAt:<date>},{updatedAt:<date>},{position:3}], with a null url
        // printed as null and dates in Date.toString form.
        StringBuilder stringBuilder = new StringBuilder("ServiceR = proxy[");
        stringBuilder.append("{url:");
        stringBuilder.append(realmGet$url() != null ? realmGet$url() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{createdAt:");
        stringBuilder.append(realmGet$createdAt());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updatedAt:");
        stringBuilder.append(realmGet$updatedAt());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{position:");
        stringBuilder.append(realmGet$position());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Stays null until realm$injectObjectContext has run.
        return proxyState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass equality means a plain ServiceR never equals a proxy, even with identical field
        // values.
        if (o == null || getClass() != o.getClass()) return false;

        com_renridex_poplib_model_realmPersisted_ServiceRRealmProxy aServiceR = (com_renridex_poplib_model_realmPersisted_ServiceRRealmProxy)o;

        String path = proxyState.f().e0();
        String otherPath = aServiceR.proxyState.f().e0();
        // Two null paths count as equal; one null and one non-null path do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.g().j().p();
        String otherTableName = aServiceR.proxyState.g().j().p();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        return proxyState.g().getIndex() == aServiceR.proxyState.g().getIndex();
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.f().e0();
        String tableName = proxyState.g().j().p();
        long rowIndex = proxyState.g().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The long row index is folded into an int by XORing its high half into its low half; for
        // example, index 5 adds 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }
}
