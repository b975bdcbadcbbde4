/*
 * Binds the ContributorEventR model to a Realm table with three string columns, uid as primary key
 * plus value and type, and a rooms collection of RoomR objects that reach this one through their
 * contributorEvents field. A proxy gets its column indices, row and realm from a thread-local
 * object context when realm$injectObjectContext runs, and each accessor then reads or writes
 * through that state. Static helpers turn JSON into managed objects, copy or update unmanaged
 * objects into a realm, write rows directly through native table calls, and copy managed objects
 * back out to plain detached instances. The nested column-info type and the expected schema built
 * at class load must declare the same fields.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.renridex.poplib.model.realmPersisted.ContributorEventR;
import com.renridex.poplib.model.realmPersisted.RoomR;

import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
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

public class com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy extends ContributorEventR
        implements io.realm.internal.RealmObjectProxy, com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxyInterface {

    /**
     * Holds the native column index of each persisted field, resolved by property name from the
     * "ContributorEventR" entry of the schema; rooms gets no index field because it is registered
     * as a link from RoomR rather than as a column of this table.
     */
    static final class ContributorEventRColumnInfo extends io.realm.ColumnInfo {
        long uidColumnIndex;
        long valueColumnIndex;
        long typeColumnIndex;
        long maxColumnIndex;

        ContributorEventRColumnInfo(OsSchemaInfo schemaInfo) {
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("ContributorEventR");
            this.uidColumnIndex = b("uid", "uid", objectSchemaInfo);
            this.valueColumnIndex = b("value", "value", objectSchemaInfo);
            this.typeColumnIndex = b("type", "type", objectSchemaInfo);
            // Registers rooms as coming from RoomR's contributorEvents property; this must match
            // the a(...) declaration in createExpectedObjectSchemaInfo.
            a(schemaInfo, "rooms", "RoomR", "contributorEvents");
            // Read after the three lookups; copy and update pass it to OsObjectBuilder as the
            // column bound for the row they build.
            this.maxColumnIndex = objectSchemaInfo.c();
        }

        @Override
        protected final void c(io.realm.ColumnInfo rawSrc, io.realm.ColumnInfo rawDst) {
            final com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.ContributorEventRColumnInfo src = (com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.ContributorEventRColumnInfo) rawSrc;
            final com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.ContributorEventRColumnInfo dst = (com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.ContributorEventRColumnInfo) rawDst;
            dst.uidColumnIndex = src.uidColumnIndex;
            dst.valueColumnIndex = src.valueColumnIndex;
            dst.typeColumnIndex = src.typeColumnIndex;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    /**
     * Both columnInfo and proxyState stay null until realm$injectObjectContext runs; every
     * accessor below dereferences proxyState without a null check.
     */
    private com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.ContributorEventRColumnInfo columnInfo;
    private ProxyState<ContributorEventR> proxyState;
    /**
     * Lazily built by realmGet$rooms on first use and returned unchanged on later calls, so one
     * results object is shared by all callers of this proxy.
     */
    private RealmResults<RoomR> roomsBacklinks;

    /**
     * Built once during class initialisation and handed out as the same instance by
     * getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy() {
        // proxyState must already be set when this line runs; each creation site in this file
        // calls objectContext.g(...) with the realm, row and column info before constructing the
        // proxy and objectContext.a() afterwards.
        proxyState.p();
    }

    @Override
    public void realm$injectObjectContext() {
        // Returning early makes repeated calls harmless: the first call's columnInfo and
        // ProxyState are kept.
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext localContext = BaseRealm.l.get();
        // The cast assumes the thread-local context was prepared with this class's column info, as
        // every creation site in this file does by passing the result of
        // realm.f0().e(ContributorEventR.class) or its columnInfo argument.
        this.columnInfo = (com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.ContributorEventRColumnInfo) localContext.c();
        // A fresh ProxyState is filled from four values of the same context, so it must be read
        // before that context is replaced for the next object.
        this.proxyState = new ProxyState<ContributorEventR>(this);
        proxyState.r(localContext.e());
        proxyState.s(localContext.f());
        proxyState.o(localContext.b());
        proxyState.q(localContext.d());
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$uid() {
        // Every getter calls proxyState.f().q() before touching the row, then reads the string at
        // this field's column index.
        proxyState.f().q();
        return (java.lang.String) proxyState.g().x(columnInfo.uidColumnIndex);
    }

    @Override
    public void realmSet$uid(String value) {
        // When proxyState.i() is true the call is ignored; on every other path uid cannot be
        // changed and the method always throws. Copy and insert paths set uid through the builder
        // or createRowWithPrimaryKey instead of this setter.
        if (proxyState.i()) {
            // Primary Key
            return;
        }

        proxyState.f().q();
        throw new io.realm.exceptions.RealmException("Primary key field 'uid' cannot be changed after object was created.");
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$value() {
        proxyState.f().q();
        return (java.lang.String) proxyState.g().x(columnInfo.valueColumnIndex);
    }

    @Override
    public void realmSet$value(String value) {
        // Three outcomes: i() true and d() false ignores the value entirely, even null; i() true
        // and d() true writes through the row's table with J, passing the row index; i() false
        // writes through the row with e after the f().q() call.
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.g();
            // Null is rejected on both writing paths, matching the non-null declaration of value
            // in the setter's error message.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'value' to null.");
            }
            row.j().J(columnInfo.valueColumnIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.f().q();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'value' to null.");
        }
        proxyState.g().e(columnInfo.valueColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$type() {
        proxyState.f().q();
        return (java.lang.String) proxyState.g().x(columnInfo.typeColumnIndex);
    }

    @Override
    public void realmSet$type(String value) {
        // Same three-way branching as realmSet$value, applied to the type column.
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.g();
            // A null type is rejected on both writing paths; only the i()-true, d()-false path
            // returns before this check.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
            }
            row.j().J(columnInfo.typeColumnIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.f().q();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
        }
        proxyState.g().e(columnInfo.typeColumnIndex, value);
    }

    @Override
    public RealmResults<RoomR> realmGet$rooms() {
        final BaseRealm realm = proxyState.f();
        realm.q();
        // Runs before the cache check, so a cached results object is only returned after the same
        // preconditions as a fresh lookup.
        proxyState.g().o();
        // use the cached value if available
        if (roomsBacklinks == null) {
            // Queries RoomR objects whose contributorEvents property points at this row; the
            // result is cached in roomsBacklinks.
            roomsBacklinks = RealmResults.r(realm, proxyState.g(), RoomR.class, "contributorEvents");
        }
        return roomsBacklinks;
    }

    @SuppressWarnings("cast")
    public static ContributorEventR createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        // No fields are excluded, so realm.A0 receives an empty list for every object it creates
        // here.
        final List<String> excludeFields = Collections.emptyList();
        com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy obj = null;
        // With update true and a non-null uid in the JSON, an existing row with that key is
        // wrapped instead of creating a new one. For {"uid":"a","type":"x"} and an existing row
        // "a", the proxy wraps that row, value keeps its stored string and type becomes "x".
        if (update) {
            final Table table = realm.L0(ContributorEventR.class);
            final long pkColumnIndex = ((com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.ContributorEventRColumnInfo) realm.f0().e(ContributorEventR.class)).uidColumnIndex;
            long rowIndex = Table.NO_MATCH;
            if (!json.isNull("uid")) {
                rowIndex = table.g(pkColumnIndex, json.getString("uid"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
                try {
                    // The finally block pairs objectContext.g with objectContext.a even if the
                    // proxy constructor throws.
                    objectContext.g(realm, table.s(rowIndex), realm.f0().e(ContributorEventR.class), false, Collections.emptyList());
                    obj = new com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy();
                } finally {
                    objectContext.a();
                }
            }
        }
        // Reached when update is false, uid is null in the JSON, or no row matched; a JSON null
        // uid is passed to A0 as a null key, while a missing uid key throws.
        if (obj == null) {
            if (json.has("uid")) {
                if (json.isNull("uid")) {
                    obj = (com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy) realm.A0(ContributorEventR.class, null, true, excludeFields);
                } else {
                    obj = (com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy) realm.A0(ContributorEventR.class, json.getString("uid"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
            }
        }

        // Fields absent from the JSON are left untouched; an explicit JSON null is passed to the
        // setter, which rejects null on its writing paths.
        if (json.has("value")) {
            if (json.isNull("value")) {
                obj.realmSet$value(null);
            } else {
                obj.realmSet$value((String) json.getString("value"));
            }
        }
        if (json.has("type")) {
            if (json.isNull("type")) {
                obj.realmSet$type(null);
            } else {
                obj.realmSet$type((String) json.getString("type"));
            }
        }
        return obj;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("cast")
    public static ContributorEventR createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        // Fills a plain ContributorEventR from the stream and hands it to realm.u0 only after the
        // whole object has been read.
        final ContributorEventR obj = new ContributorEventR();
        boolean jsonHasPrimaryKey = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("uid")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$uid(null);
                } else {
                    obj.realmSet$uid((String) reader.nextString());
                }
                // Set whenever the uid key appears, even with a null value; only a missing key
                // counts as absent.
                jsonHasPrimaryKey = true;
            } else if (name.equals("value")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$value(null);
                } else {
                    obj.realmSet$value((String) reader.nextString());
                }
            } else if (name.equals("type")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$type(null);
                } else {
                    obj.realmSet$type((String) reader.nextString());
                }
            } else {
                // Unknown keys are skipped with their whole value, so {"uid":"a","extra":{"n":1}}
                // reads uid and ignores extra.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked after endObject, so for {"value":"v"} the stream is fully consumed and value set
        // on the unmanaged object before this throws.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
        }
        return realm.u0(obj);
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.ContributorEventRColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.ContributorEventRColumnInfo(schemaInfo);
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The 3 and 1 match the three c(...) property declarations and the one a(...) declaration
        // below; keep them in step when adding fields.
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("ContributorEventR", 3, 1);
        // Only uid sets the first two flags; all three fields set the last one.
        builder.c("uid", RealmFieldType.STRING, true, true, true);
        builder.c("value", RealmFieldType.STRING, false, false, true);
        builder.c("type", RealmFieldType.STRING, false, false, true);
        // Must match the link registered in the ContributorEventRColumnInfo constructor, with the
        // same class and property names.
        builder.a("rooms", "RoomR", "contributorEvents");
        return builder.d();
    }

    public static ContributorEventR copyOrUpdate(Realm realm, com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.ContributorEventRColumnInfo columnInfo, ContributorEventR object, boolean update, Map<RealmModel, io.realm.internal.RealmObjectProxy> cache, Set<ImportFlag> limits) {
        // An object already managed by a realm is handled first: a different d on the two realm
        // instances (compared by reference) throws, and a matching e0() path returns the object
        // itself without copying.
        if (object instanceof io.realm.internal.RealmObjectProxy) {
            final io.realm.internal.RealmObjectProxy cachedRealmObject = (io.realm.internal.RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().f() != null) {
                final BaseRealm cachedRealmGlobal = cachedRealmObject.realmGet$proxyState().f();
                if (cachedRealmGlobal.d != realm.d) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (cachedRealmGlobal.e0().equals(realm.e0())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
        // The cache maps source objects to proxies produced earlier in the same operation, so an
        // object reached twice yields one managed copy.
        io.realm.internal.RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ContributorEventR) cachedRealmObject;
        }

        com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy realmObject = null;
        if (update) {
            Table table = realm.L0(ContributorEventR.class);
            long pkColumnIndex = columnInfo.uidColumnIndex;
            // The uid is passed straight to the lookup; no null check is made here, unlike the
            // insert methods.
            long rowIndex = table.g(pkColumnIndex, object.realmGet$uid());
            if (rowIndex == Table.NO_MATCH) {
                // No row with this key turns the request into a plain copy, so update=true with an
                // unknown uid still creates a new row.
                update = false;
            } else {
                try {
                    objectContext.g(realm, table.s(rowIndex), columnInfo, false, Collections.emptyList());
                    realmObject = new com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy();
                    // Cached before update runs, so a later reference to the same source object
                    // returns this proxy.
                    cache.put(object, realmObject);
                } finally {
                    objectContext.a();
                }
            }
        }

        return (update) ? update(realm, columnInfo, realmObject, object, cache, limits) : copy(realm, columnInfo, object, update, cache, limits);
    }

    public static ContributorEventR copy(Realm realm, com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.ContributorEventRColumnInfo columnInfo, ContributorEventR newObject, boolean update, Map<RealmModel, io.realm.internal.RealmObjectProxy> cache, Set<ImportFlag> limits) {
        // Checked again because copy can be reached without copyOrUpdate's own cache check.
        io.realm.internal.RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ContributorEventR) cachedRealmObject;
        }

        Table table = realm.L0(ContributorEventR.class);
        // All three values are gathered in the builder first and the row is only created by
        // builder.X(), so uid is supplied at row creation rather than through the throwing setter.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, limits);

        // Add all non-"object reference" fields
        builder.W(columnInfo.uidColumnIndex, ((ContributorEventR) newObject).realmGet$uid());
        builder.W(columnInfo.valueColumnIndex, ((ContributorEventR) newObject).realmGet$value());
        builder.W(columnInfo.typeColumnIndex, ((ContributorEventR) newObject).realmGet$type());

        // Create the underlying object and cache it
        com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy realmObjectCopy = newProxyInstance(realm, builder.X());
        // Cached after the row exists; the value stored is the new proxy, not the source object.
        cache.put(newObject, realmObjectCopy);

        return realmObjectCopy;
    }

    public static long insert(Realm realm, ContributorEventR object, Map<RealmModel, Long> cache) {
        // A proxy already in this realm (same e0() path) returns its own row index and nothing is
        // written.
        if (object instanceof io.realm.internal.RealmObjectProxy) {
            io.realm.internal.RealmObjectProxy realmObject = (io.realm.internal.RealmObjectProxy) object;
            if (realmObject.realmGet$proxyState().f() != null && realmObject.realmGet$proxyState().f().e0().equals(realm.e0())) {
                return realmObject.realmGet$proxyState().g().getIndex();
            }
        }
        Table table = realm.L0(ContributorEventR.class);
        long tableNativePtr = table.getNativePtr();
        ContributorEventRColumnInfo columnInfo = (ContributorEventRColumnInfo) realm.f0().e(ContributorEventR.class);
        long pkColumnIndex = columnInfo.uidColumnIndex;
        String primaryKeyValue = object.realmGet$uid();
        long rowIndex = Table.NO_MATCH;
        // A null uid skips the lookup and goes straight to createRowWithPrimaryKey with a null
        // key.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            // On a match the row is not created; Table.L is called with the key, which is the only
            // key-handling difference from insertOrUpdate.
            Table.L(primaryKeyValue);
        }
        // The row index is recorded before the field writes, so the cache holds it even if a later
        // write throws.
        cache.put(object, Long.valueOf(rowIndex));
        String realmGet$value = ((com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxyInterface) object).realmGet$value();
        // A null value or type is skipped and the column keeps whatever the row already held.
        if (realmGet$value != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.valueColumnIndex, rowIndex, realmGet$value, false);
        }
        String realmGet$type = ((com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxyInterface) object).realmGet$type();
        if (realmGet$type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeColumnIndex, rowIndex, realmGet$type, false);
        }
        return rowIndex;
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        // Table, native pointer, column info and key column are resolved once outside the loop and
        // reused for every object.
        Table table = realm.L0(ContributorEventR.class);
        long tableNativePtr = table.getNativePtr();
        ContributorEventRColumnInfo columnInfo = (ContributorEventRColumnInfo) realm.f0().e(ContributorEventR.class);
        long pkColumnIndex = columnInfo.uidColumnIndex;
        ContributorEventR object = null;
        while (objects.hasNext()) {
            object = (ContributorEventR) objects.next();
            // Objects already in the cache are skipped entirely, so an object that appears twice
            // in the iterator is written once.
            if(!cache.containsKey(object)) {
                if (object instanceof io.realm.internal.RealmObjectProxy) {
                    io.realm.internal.RealmObjectProxy realmObject = (io.realm.internal.RealmObjectProxy) object;
                    if (realmObject.realmGet$proxyState().f() != null && realmObject.realmGet$proxyState().f().e0().equals(realm.e0())) {
                        // A proxy from this realm is recorded with its existing row index and the
                        // loop moves on without writing.
                        cache.put(object, realmObject.realmGet$proxyState().g().getIndex());
                        continue;
                    }
                }
                String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxyInterface) object).realmGet$uid();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                } else {
                    // Same Table.L call as in the single-object insert when the key already
                    // exists.
                    Table.L(primaryKeyValue);
                }
                cache.put(object, Long.valueOf(rowIndex));
                String realmGet$value = ((com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxyInterface) object).realmGet$value();
                // As in the single insert, null fields are not written.
                if (realmGet$value != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.valueColumnIndex, rowIndex, realmGet$value, false);
                }
                String realmGet$type = ((com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxyInterface) object).realmGet$type();
                if (realmGet$type != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.typeColumnIndex, rowIndex, realmGet$type, false);
                }
            }
        }
    }

    public static long insertOrUpdate(Realm realm, ContributorEventR object, Map<RealmModel, Long> cache) {
        if (object instanceof io.realm.internal.RealmObjectProxy) {
            io.realm.internal.RealmObjectProxy realmObject = (io.realm.internal.RealmObjectProxy) object;
            // Same short-circuit as insert: a proxy already in this realm returns its row index
            // untouched.
            if (realmObject.realmGet$proxyState().f() != null && realmObject.realmGet$proxyState().f().e0().equals(realm.e0())) {
                return realmObject.realmGet$proxyState().g().getIndex();
            }
        }
        Table table = realm.L0(ContributorEventR.class);
        long tableNativePtr = table.getNativePtr();
        ContributorEventRColumnInfo columnInfo = (ContributorEventRColumnInfo) realm.f0().e(ContributorEventR.class);
        long pkColumnIndex = columnInfo.uidColumnIndex;
        String primaryKeyValue = object.realmGet$uid();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // An existing row with this uid is reused silently; there is no Table.L call here.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        cache.put(object, Long.valueOf(rowIndex));
        String realmGet$value = ((com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxyInterface) object).realmGet$value();
        // Unlike insert, a null field is written as null. With a stored row uid "a", value "v",
        // inserting uid "a" with value null leaves that row's value null.
        if (realmGet$value != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.valueColumnIndex, rowIndex, realmGet$value, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.valueColumnIndex, rowIndex, false);
        }
        String realmGet$type = ((com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxyInterface) object).realmGet$type();
        if (realmGet$type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeColumnIndex, rowIndex, realmGet$type, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.typeColumnIndex, rowIndex, false);
        }
        return rowIndex;
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.L0(ContributorEventR.class);
        long tableNativePtr = table.getNativePtr();
        ContributorEventRColumnInfo columnInfo = (ContributorEventRColumnInfo) realm.f0().e(ContributorEventR.class);
        long pkColumnIndex = columnInfo.uidColumnIndex;
        ContributorEventR object = null;
        while (objects.hasNext()) {
            object = (ContributorEventR) objects.next();
            // Objects already in the cache are skipped, so each distinct object is written once
            // per call.
            if(!cache.containsKey(object)) {
                if (object instanceof io.realm.internal.RealmObjectProxy) {
                    io.realm.internal.RealmObjectProxy realmObject = (io.realm.internal.RealmObjectProxy) object;
                    if (realmObject.realmGet$proxyState().f() != null && realmObject.realmGet$proxyState().f().e0().equals(realm.e0())) {
                        cache.put(object, realmObject.realmGet$proxyState().g().getIndex());
                        continue;
                    }
                }
                String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxyInterface) object).realmGet$uid();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                // A matching uid reuses that row; only a missing key creates one.
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                }
                cache.put(object, Long.valueOf(rowIndex));
                String realmGet$value = ((com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxyInterface) object).realmGet$value();
                // Null fields are cleared with nativeSetNull, as in the single-object
                // insertOrUpdate.
                if (realmGet$value != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.valueColumnIndex, rowIndex, realmGet$value, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.valueColumnIndex, rowIndex, false);
                }
                String realmGet$type = ((com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxyInterface) object).realmGet$type();
                if (realmGet$type != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.typeColumnIndex, rowIndex, realmGet$type, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.typeColumnIndex, rowIndex, false);
                }
            }
        }
    }

    public static ContributorEventR createDetachedCopy(ContributorEventR realmObject, int currentDepth, int maxDepth, Map<RealmModel, io.realm.internal.RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Depth beyond maxDepth yields null: with maxDepth 1, a call at currentDepth 2 returns
        // null without touching the cache.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // Check if object is already in the cache
        io.realm.internal.RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        ContributorEventR unmanagedObject;
        if (cachedObject == null) {
            // Object is not already in the cache. Make a copy.
            unmanagedObject = new ContributorEventR();
            // Put the new copy into the cache before doing anything else in order to break circular references.
            cache.put(realmObject, new io.realm.internal.RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else  {
            // The object is already in the cache.
            // If the cached object is newer than the requested object we just return it as is.
            if (currentDepth >= cachedObject.a) {
                return (ContributorEventR) cachedObject.b;
            }
            // If cached object is older than the requested object, the cached object may be in an older state
            // than the original object (due to a former import of the current object limited by lower depth).
            // In that case, we will update the cached object to the most recent state of the input object.
            unmanagedObject = (ContributorEventR) cachedObject.b;
            cachedObject.a = currentDepth;
        }
        // Copy values
        unmanagedObject.realmSet$uid(realmObject.realmGet$uid());
        unmanagedObject.realmSet$value(realmObject.realmGet$value());
        unmanagedObject.realmSet$type(realmObject.realmGet$type());

        return unmanagedObject;
    }

    private static com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy newProxyInstance(BaseRealm realm, io.realm.internal.Row row) {
        // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
        // The proxy constructor must run between objectContext.g and objectContext.a, because
        // realm$injectObjectContext reads that context.
        objectContext.g(realm, row, realm.f0().e(ContributorEventR.class), false, Collections.emptyList());
        com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy obj = new com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy();
        objectContext.a();
        return obj;
    }

    static ContributorEventR update(Realm realm, com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy.ContributorEventRColumnInfo columnInfo, ContributorEventR realmObject, ContributorEventR newObject, Map<RealmModel, io.realm.internal.RealmObjectProxy> cache, Set<ImportFlag> limits) {
        Table table = realm.L0(ContributorEventR.class);
        // Rebuilds all three fields from newObject, uid included, and builder.c0() applies them to
        // the existing row.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, limits);

        // Add all non-"object reference" fields
        builder.W(columnInfo.uidColumnIndex, ((com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxyInterface) newObject).realmGet$uid());
        builder.W(columnInfo.valueColumnIndex, ((com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxyInterface) newObject).realmGet$value());
        builder.W(columnInfo.typeColumnIndex, ((com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxyInterface) newObject).realmGet$type());

        builder.c0();
        // Returns the managed proxy found by copyOrUpdate, not newObject; newObject stays
        // unmanaged.
        return realmObject;
    }

    @Override
    public String toString() {
        // Invalid proxies return "Invalid object" before any field is read.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // A row with uid "a", value "v", type "x" prints ContributorEventR =
        // proxy[{uid:a},{value:v},{type:x}]; rooms is not included.
        StringBuilder stringBuilder = new StringBuilder("ContributorEventR = proxy[");
        stringBuilder.append("{uid:");
        stringBuilder.append(realmGet$uid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{value:");
        stringBuilder.append(realmGet$value());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(realmGet$type());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash is built from realm path, table name and row index, the same three values
        // equals compares, so proxies for one row hash alike.
        String realmName = proxyState.f().e0();
        String tableName = proxyState.g().j().p();
        long rowIndex = proxyState.g().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int: for rowIndex 4294967297 the high word 1 XORs with
        // the low word 1, giving 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass equality means a plain ContributorEventR never equals a proxy, even with the
        // same field values.
        if (o == null || getClass() != o.getClass()) return false;

        com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy aContributorEventR = (com_renridex_poplib_model_realmPersisted_ContributorEventRRealmProxy)o;

        String path = proxyState.f().e0();
        String otherPath = aContributorEventR.proxyState.f().e0();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.g().j().p();
        String otherTableName = aContributorEventR.proxyState.g().j().p();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
            return false;
        }

        // Two proxies are equal when realm path, table name and row index all match; field values
        // are not compared.
        if (proxyState.g().getIndex() != aContributorEventR.proxyState.g().getIndex()) return false;

        return true;
    }


    public static String getSimpleClassName() {
        // Must match the class name used for schema lookups throughout this proxy.
        return "ContributorEventR";
    }

}
