/*
 * Maps a persisted model with six fields onto columns of the "BrowserTabR" table: a String primary
 * key uid, the Strings currentUrl and serviceId, and three Dates. Column indices are looked up by
 * name from the schema into BrowserTabRColumnInfo. The accessors, the JSON importers, the
 * copy/update pair, the bulk insert paths and the detached-copy routine all address columns
 * through that one index holder. A managed instance is built only while the thread-local
 * BaseRealm.objectContext is filled: callers set it with g(...), construct the proxy, then clear
 * it with a(). realm$injectObjectContext reads that context into the proxy's columnInfo and
 * proxyState, which every instance accessor depends on.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.renridex.poplib.model.realmPersisted.BrowserTabR;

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

/**
 * Stands in for BrowserTabR when the object is backed by a table row, so every field access goes
 * through the row instead of the object's own Java fields.
 */
public class com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxy extends com.renridex.poplib.model.realmPersisted.BrowserTabR
    implements RealmObjectProxy, com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface {

    /**
     * Index holder shared by all proxies of one schema: each field stores the column index that
     * the accessors and writers pass to the row, builder or native setters.
     */
    static final class BrowserTabRColumnInfo extends ColumnInfo {
        long uidIndex;
        long currentUrlIndex;
        long serviceIdIndex;
        long createdAtIndex;
        long updatedAtIndex;
        long screenCapturedAtIndex;
        long maxColumnIndexValue;

        BrowserTabRColumnInfo(OsSchemaInfo schemaInfo) {
            // The 6 here matches the six addColumnDetails calls below, one per persisted field.
            super(6);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("BrowserTabR");
            // The Java field name and the column name are the same string, so renaming a field
            // requires renaming the column as well.
            this.uidIndex = addColumnDetails("uid", "uid", objectSchemaInfo);
            this.currentUrlIndex = addColumnDetails("currentUrl", "currentUrl", objectSchemaInfo);
            this.serviceIdIndex = addColumnDetails("serviceId", "serviceId", objectSchemaInfo);
            this.createdAtIndex = addColumnDetails("createdAt", "createdAt", objectSchemaInfo);
            this.updatedAtIndex = addColumnDetails("updatedAt", "updatedAt", objectSchemaInfo);
            this.screenCapturedAtIndex = addColumnDetails("screenCapturedAt", "screenCapturedAt", objectSchemaInfo);
            // This bound is taken from the schema and later given to each OsObjectBuilder in copy
            // and update as its column bound.
            this.maxColumnIndexValue = objectSchemaInfo.c();
        }

        /**
         * Overwrites every index in dst with the value from src, maxColumnIndexValue included;
         * both arguments must really be BrowserTabRColumnInfo, or the casts throw
         * ClassCastException.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final BrowserTabRColumnInfo src = (BrowserTabRColumnInfo) rawSrc;
            final BrowserTabRColumnInfo dst = (BrowserTabRColumnInfo) rawDst;
            dst.uidIndex = src.uidIndex;
            dst.currentUrlIndex = src.currentUrlIndex;
            dst.serviceIdIndex = src.serviceIdIndex;
            dst.createdAtIndex = src.createdAtIndex;
            dst.updatedAtIndex = src.updatedAtIndex;
            dst.screenCapturedAtIndex = src.screenCapturedAtIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads and handed out unchanged by getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Assigned only by realm$injectObjectContext; the getters and setters dereference it, so they
     * fail until injection has run.
     */
    private BrowserTabRColumnInfo columnInfo;
    /**
     * Stays null until realm$injectObjectContext runs; realmGet$proxyState returns this field as
     * is, null included.
     */
    private ProxyState<com.renridex.poplib.model.realmPersisted.BrowserTabR> proxyState;

    /**
     * proxyState is dereferenced here, so realm$injectObjectContext must already have assigned it
     * by the time this constructor body runs.
     */
    com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxy() {
        proxyState.p();
    }

    /**
     * Guarded by the null check, so a second call keeps the first state instead of rebinding the
     * proxy to whatever context is current. The context must be set by the caller (as in
     * newProxyInstance and copyOrUpdate) before construction, because both columnInfo and the four
     * proxy-state values are read from it here.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        // Thread-local, so only a context set on the same thread is seen.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (BrowserTabRColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.renridex.poplib.model.realmPersisted.BrowserTabR>(this);
        // The four context values are copied into the new proxy state one by one; the order shown
        // is the order they are applied.
        proxyState.r(context.e());
        proxyState.s(context.f());
        proxyState.o(context.b());
        proxyState.q(context.d());
    }

    /**
     * The call on proxyState.f() runs before every read, so any check it makes happens before the
     * row is touched; the value is fetched by uidIndex and cast to String.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$uid() {
        proxyState.f().q();
        return (java.lang.String) proxyState.g().x(columnInfo.uidIndex);
    }

    /**
     * Only the false branch of proxyState.i() acts, by raising RealmException; when i() is true
     * the call leaves the row untouched, because the key is written elsewhere, by
     * createRowWithPrimaryKey or by the builder in copy.
     */
    @Override
    public void realmSet$uid(String value) {
        // The primary key can only be set while the object is being constructed.
        if (!proxyState.i()) {
            proxyState.f().q();
            throw new RealmException("Primary key field 'uid' cannot be changed after object was created.");
        }
    }

    /**
     * Same read pattern as realmGet$uid, using currentUrlIndex.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$currentUrl() {
        proxyState.f().q();
        return (java.lang.String) proxyState.g().x(columnInfo.currentUrlIndex);
    }

    /**
     * Two paths chosen by proxyState.i(). In the first, a false d() returns before the null check,
     * so even a null value is silently ignored; otherwise null is rejected and the string is
     * written through the row's table by column and row index. In the second, the proxyState.f()
     * call runs first, then null is rejected and the value goes straight to the row.
     */
    @Override
    public void realmSet$currentUrl(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            Row row = proxyState.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'currentUrl' to null.");
            }
            // Targets the row by row.getIndex() together with the column index, not through the
            // Row object itself.
            row.j().J(columnInfo.currentUrlIndex, row.getIndex(), value, true);
        } else {
            proxyState.f().q();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'currentUrl' to null.");
            }
            // The null check above is what enforces the non-null rule on this path; the row write
            // receives only a non-null string.
            proxyState.g().e(columnInfo.currentUrlIndex, value);
        }
    }

    /**
     * Same read pattern as the other String getters, using serviceIdIndex.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$serviceId() {
        proxyState.f().q();
        return (java.lang.String) proxyState.g().x(columnInfo.serviceIdIndex);
    }

    /**
     * Mirrors realmSet$currentUrl exactly, with serviceIdIndex: null is refused on both paths
     * except when d() is false, in which case the call returns before any check.
     */
    @Override
    public void realmSet$serviceId(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            Row row = proxyState.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'serviceId' to null.");
            }
            row.j().J(columnInfo.serviceIdIndex, row.getIndex(), value, true);
        } else {
            proxyState.f().q();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'serviceId' to null.");
            }
            proxyState.g().e(columnInfo.serviceIdIndex, value);
        }
    }

    /**
     * Dates are read with D(...) rather than the string read x(...), then cast to java.util.Date.
     */
    @Override
    @SuppressWarnings("cast")
    public Date realmGet$createdAt() {
        proxyState.f().q();
        return (java.util.Date) proxyState.g().D(columnInfo.createdAtIndex);
    }

    /**
     * Same two-path structure as the String setters, but dates go through E(...) on the table path
     * and I(...) on the row path; a null Date throws IllegalArgumentException unless d() is false
     * first.
     */
    @Override
    public void realmSet$createdAt(Date value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            Row row = proxyState.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'createdAt' to null.");
            }
            row.j().E(columnInfo.createdAtIndex, row.getIndex(), value, true);
        } else {
            proxyState.f().q();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'createdAt' to null.");
            }
            proxyState.g().I(columnInfo.createdAtIndex, value);
        }
    }

    /**
     * Same date read as realmGet$createdAt, on updatedAtIndex.
     */
    @Override
    @SuppressWarnings("cast")
    public Date realmGet$updatedAt() {
        proxyState.f().q();
        return (java.util.Date) proxyState.g().D(columnInfo.updatedAtIndex);
    }

    /**
     * Identical to realmSet$createdAt except for the column index updatedAtIndex.
     */
    @Override
    public void realmSet$updatedAt(Date value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            Row row = proxyState.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'updatedAt' to null.");
            }
            row.j().E(columnInfo.updatedAtIndex, row.getIndex(), value, true);
        } else {
            proxyState.f().q();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'updatedAt' to null.");
            }
            proxyState.g().I(columnInfo.updatedAtIndex, value);
        }
    }

    /**
     * Same date read as the other Date getters, on screenCapturedAtIndex.
     */
    @Override
    @SuppressWarnings("cast")
    public Date realmGet$screenCapturedAt() {
        proxyState.f().q();
        return (java.util.Date) proxyState.g().D(columnInfo.screenCapturedAtIndex);
    }

    /**
     * Identical to the other date setters, using screenCapturedAtIndex and the same null rule.
     */
    @Override
    public void realmSet$screenCapturedAt(Date value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            Row row = proxyState.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'screenCapturedAt' to null.");
            }
            row.j().E(columnInfo.screenCapturedAtIndex, row.getIndex(), value, true);
        } else {
            proxyState.f().q();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'screenCapturedAt' to null.");
            }
            proxyState.g().I(columnInfo.screenCapturedAtIndex, value);
        }
    }

    /**
     * Returns the field without creating it, so callers such as copyOrUpdate and insert see null
     * for a proxy that was never injected.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * The capacity 6 equals the number of addPersistedProperty calls; adding a field means raising
     * it along with super(6) in BrowserTabRColumnInfo.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("BrowserTabR", 6, 0);
        // uid is flagged primary key, indexed and required; the other five properties are required
        // but not primary or indexed, which is why every setter in this class refuses null.
        builder.addPersistedProperty("uid", RealmFieldType.STRING, true, true, true);
        builder.addPersistedProperty("currentUrl", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("serviceId", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("createdAt", RealmFieldType.DATE, false, false, true);
        builder.addPersistedProperty("updatedAt", RealmFieldType.DATE, false, false, true);
        builder.addPersistedProperty("screenCapturedAt", RealmFieldType.DATE, false, false, true);
        return builder.d();
    }

    /**
     * Returns the single instance built at class load; callers share it.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds fresh indices from the given schema each call; nothing is cached here.
     */
    public static BrowserTabRColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new BrowserTabRColumnInfo(schemaInfo);
    }

    /**
     * Must match the class name used in the schema lookups and in createExpectedObjectSchemaInfo.
     */
    public static String getSimpleClassName() {
        return "BrowserTabR";
    }

    /**
     * With update true, looks for an existing row whose uid equals the JSON uid and, if one is
     * found, wraps it in a proxy. Otherwise a new object is created with realm.A0 from the uid,
     * and the JSON must contain the "uid" key. Then each remaining key that is present is written
     * through the setters. For example {"uid":"a","createdAt":1000} on an empty table creates row
     * "a" with createdAt set to 1000 ms after the epoch.
     */
    public static com.renridex.poplib.model.realmPersisted.BrowserTabR createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Empty, so no field is excluded when A0 creates a new object.
        final List<String> excludeFields = Collections.emptyList();
        com.renridex.poplib.model.realmPersisted.BrowserTabR obj = null;
        if (update) {
            Table table = realm.L0(com.renridex.poplib.model.realmPersisted.BrowserTabR.class);
            BrowserTabRColumnInfo columnInfo = (BrowserTabRColumnInfo) realm.f0().e(com.renridex.poplib.model.realmPersisted.BrowserTabR.class);
            long pkColumnIndex = columnInfo.uidIndex;
            long rowIndex = Table.NO_MATCH;
            // JSONObject.isNull is true for a missing key as well as for an explicit null, so in
            // both cases no lookup runs and creation is tried below.
            if (!json.isNull("uid")) {
                // g(...) returns a row index or Table.NO_MATCH, which decides between reuse and
                // creation.
                rowIndex = table.g(pkColumnIndex, json.getString("uid"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                // The context is set only around the constructor, and the finally clears it even
                // if construction throws, so no other construction on this thread sees a stale
                // context.
                try {
                    objectContext.g(realm, table.s(rowIndex), realm.f0().e(com.renridex.poplib.model.realmPersisted.BrowserTabR.class), false, Collections.<String>emptyList());
                    obj = new io.realm.com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxy();
                } finally {
                    objectContext.a();
                }
            }
        }
        // Still null when update is false or no row had this uid; in both cases a new object is
        // created.
        if (obj == null) {
            // A missing "uid" key is fatal, but an explicit null uid is passed on to A0 as a null
            // key.
            if (json.has("uid")) {
                if (json.isNull("uid")) {
                    obj = (io.realm.com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxy) realm.A0(com.renridex.poplib.model.realmPersisted.BrowserTabR.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxy) realm.A0(com.renridex.poplib.model.realmPersisted.BrowserTabR.class, json.getString("uid"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
            }
        }
        // Absent keys are skipped, so on the update path any column not named in the JSON keeps
        // its stored value; an explicit null reaches the setter and is refused as non-nullable.
        if (json.has("currentUrl")) {
            if (json.isNull("currentUrl")) {
                ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$currentUrl(null);
            } else {
                ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$currentUrl((String) json.getString("currentUrl"));
            }
        }
        if (json.has("serviceId")) {
            if (json.isNull("serviceId")) {
                ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$serviceId(null);
            } else {
                ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$serviceId((String) json.getString("serviceId"));
            }
        }
        if (json.has("createdAt")) {
            if (json.isNull("createdAt")) {
                ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$createdAt(null);
            } else {
                // Read as a raw value so a string date and a numeric epoch-millisecond value can
                // be told apart.
                Object timestamp = json.get("createdAt");
                // Strings go through JsonUtils.stringToDate; any other value is read with getLong,
                // which throws JSONException when it is not a number.
                if (timestamp instanceof String) {
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$createdAt(JsonUtils.stringToDate((String) timestamp));
                } else {
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$createdAt(new Date(json.getLong("createdAt")));
                }
            }
        }
        // Same string-or-number date handling as createdAt.
        if (json.has("updatedAt")) {
            if (json.isNull("updatedAt")) {
                ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$updatedAt(null);
            } else {
                Object timestamp = json.get("updatedAt");
                if (timestamp instanceof String) {
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$updatedAt(JsonUtils.stringToDate((String) timestamp));
                } else {
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$updatedAt(new Date(json.getLong("updatedAt")));
                }
            }
        }
        // Same string-or-number date handling as the other date keys.
        if (json.has("screenCapturedAt")) {
            if (json.isNull("screenCapturedAt")) {
                ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$screenCapturedAt(null);
            } else {
                Object timestamp = json.get("screenCapturedAt");
                if (timestamp instanceof String) {
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$screenCapturedAt(JsonUtils.stringToDate((String) timestamp));
                } else {
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$screenCapturedAt(new Date(json.getLong("screenCapturedAt")));
                }
            }
        }
        // Either the proxy over the matched row or the newly created object, with the present JSON
        // keys applied.
        return obj;
    }

    /**
     * Reads one JSON object into a plain, unmanaged BrowserTabR and only then passes it to
     * realm.u0, whose result is returned. Fields are written in stream order by the model's own
     * setters, because obj is not a proxy.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static com.renridex.poplib.model.realmPersisted.BrowserTabR createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Set as soon as a "uid" name is read, whatever its value, and checked after the whole
        // object is consumed.
        boolean jsonHasPrimaryKey = false;
        final com.renridex.poplib.model.realmPersisted.BrowserTabR obj = new com.renridex.poplib.model.realmPersisted.BrowserTabR();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("uid")) {
                // The token is peeked first, since nextString would fail on a JSON null; a null is
                // consumed with skipValue and then stored as null.
                if (reader.peek() != JsonToken.NULL) {
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$uid((String) reader.nextString());
                } else {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$uid(null);
                }
                // Set even for "uid": null, so a null key passes the check at the end and reaches
                // u0.
                jsonHasPrimaryKey = true;
            } else if (name.equals("currentUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$currentUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$currentUrl(null);
                }
            } else if (name.equals("serviceId")) {
                if (reader.peek() != JsonToken.NULL) {
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$serviceId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$serviceId(null);
                }
            } else if (name.equals("createdAt")) {
                // Three token kinds are accepted: null, a number read as epoch milliseconds, and
                // anything else read as a string and parsed by JsonUtils.stringToDate.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$createdAt(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    // Only values of 0 or more are stored: 0 gives the epoch itself, while -1 or
                    // -5 leave createdAt at whatever the new object already holds.
                    if (timestamp > -1) {
                        ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$createdAt(new Date(timestamp));
                    }
                } else {
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$createdAt(JsonUtils.stringToDate(reader.nextString()));
                }
            }  else if (name.equals("updatedAt")) {
                // Same three-way date handling as createdAt.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$updatedAt(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    // The same rule applies: a negative number leaves updatedAt unset.
                    if (timestamp > -1) {
                        ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$updatedAt(new Date(timestamp));
                    }
                } else {
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$updatedAt(JsonUtils.stringToDate(reader.nextString()));
                }
            }  else if (name.equals("screenCapturedAt")) {
                // Same three-way date handling as the other dates.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$screenCapturedAt(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    // Negative numbers are ignored here too, leaving screenCapturedAt as it was.
                    if (timestamp > -1) {
                        ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$screenCapturedAt(new Date(timestamp));
                    }
                } else {
                    ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) obj).realmSet$screenCapturedAt(JsonUtils.stringToDate(reader.nextString()));
                }
            }
            else {
                // Names not mapped to a field are skipped with their whole value, so the reader
                // stays on the next name.
                reader.skipValue();
            }
        }
        // Must come after the loop has consumed every name and value, or endObject fails.
        reader.endObject();
        // Checked only after the full object is read, so "uid" may appear anywhere among the keys.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
        }
        // The unmanaged object is handed over only after all fields are filled and the key check
        // has passed.
        return realm.u0(obj);
    }

    /**
     * Returns the input unchanged when it is already a proxy whose realm's e0() matches this
     * realm's, and refuses it when its realm's d differs from this realm's. Otherwise it consults
     * the identity cache, then with update true looks for a row with the same uid: a match is
     * wrapped and overwritten via update, and no match falls back to copy.
     */
    public static com.renridex.poplib.model.realmPersisted.BrowserTabR copyOrUpdate(Realm realm, BrowserTabRColumnInfo columnInfo, com.renridex.poplib.model.realmPersisted.BrowserTabR object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            // Only proxies that have a realm attached are checked; an unmanaged object or an
            // uninjected proxy goes on to the copy or update path.
            if (proxy.realmGet$proxyState().f() != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().f();
                if (otherRealm.d != realm.d) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Equal e0() values mean the object already lives here, so no copy is made.
                if (otherRealm.e0().equals(realm.e0())) {
                    return object;
                }
            }
        }

        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") final RealmObjectProxy cachedRealmObject = cache.get(object);
        // A source object already handled in this call graph maps to its earlier result, so shared
        // references end up as one managed object.
        if (cachedRealmObject != null) {
            return (com.renridex.poplib.model.realmPersisted.BrowserTabR) cachedRealmObject;
        } else {
            com.renridex.poplib.model.realmPersisted.BrowserTabR realmObject = null;
            // Starts from the caller's flag but is cleared when no row has this uid, which turns
            // the update into a copy.
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.L0(com.renridex.poplib.model.realmPersisted.BrowserTabR.class);
                long pkColumnIndex = columnInfo.uidIndex;
                // The uid is read from the source object, and the lookup's result is a row index
                // or Table.NO_MATCH.
                long rowIndex = table.g(pkColumnIndex, object.realmGet$uid());
                if (rowIndex == Table.NO_MATCH) {
                    canUpdate = false;
                } else {
                    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                    try {
                        // The context wraps only the constructor call, and the finally clears it
                        // even on failure.
                        objectContext.g(realm, table.s(rowIndex), columnInfo, false, Collections.<String> emptyList());
                        realmObject = new io.realm.com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxy();
                        // Cached before update runs, so a repeated reference to the same source
                        // resolves to this proxy.
                        cache.put(object, (RealmObjectProxy) realmObject);
                    } finally {
                        objectContext.a();
                    }
                }
            }

            // update overwrites the matched row; copy creates a new one, with the original update
            // flag passed along.
            return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Creates a new row from all six field values of newObject unless the cache already holds a
     * result for it. The builder is filled by column index, turned into a row by X(), and wrapped
     * by newProxyInstance; the result is cached against the source object.
     */
    public static com.renridex.poplib.model.realmPersisted.BrowserTabR copy(Realm realm, BrowserTabRColumnInfo columnInfo, com.renridex.poplib.model.realmPersisted.BrowserTabR newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.renridex.poplib.model.realmPersisted.BrowserTabR) cachedRealmObject;
        } else {
            Table table = realm.L0(com.renridex.poplib.model.realmPersisted.BrowserTabR.class);
            // maxColumnIndexValue from the column info bounds the builder's columns, and flags are
            // forwarded unchanged.
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
            // uid goes into the builder with the other values, so the key is set when the row is
            // made, not through realmSet$uid, which would throw.
            builder.W(columnInfo.uidIndex, ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) newObject).realmGet$uid());
            builder.W(columnInfo.currentUrlIndex, ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) newObject).realmGet$currentUrl());
            builder.W(columnInfo.serviceIdIndex, ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) newObject).realmGet$serviceId());
            builder.k(columnInfo.createdAtIndex, ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) newObject).realmGet$createdAt());
            builder.k(columnInfo.updatedAtIndex, ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) newObject).realmGet$updatedAt());
            builder.k(columnInfo.screenCapturedAtIndex, ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) newObject).realmGet$screenCapturedAt());
            io.realm.com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxy realmObject = newProxyInstance(realm, builder.X());
            // Recorded so later references to the same source object in this copy return this
            // proxy.
            cache.put(newObject, realmObject);
            return realmObject;
        }
    }

    /**
     * Writes one object into a new row and returns its row index, without building a proxy. A
     * proxy whose realm's e0() matches this realm's returns its current row index instead. A uid
     * already in the table goes to Table.L, and only non-null fields are written, so a null field
     * keeps the new row's initial value.
     */
    public static long insert(Realm realm, com.renridex.poplib.model.realmPersisted.BrowserTabR object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy)object).realmGet$proxyState().f() != null
                && ((RealmObjectProxy)object).realmGet$proxyState().f().e0().equals(realm.e0())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().g().getIndex();
        }
        Table table = realm.L0(com.renridex.poplib.model.realmPersisted.BrowserTabR.class);
        long tableNativePtr = table.getNativePtr();
        BrowserTabRColumnInfo columnInfo = (BrowserTabRColumnInfo) realm.f0().e(com.renridex.poplib.model.realmPersisted.BrowserTabR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) object).realmGet$uid();
        long rowIndex = Table.NO_MATCH;
        // A null uid skips the search, so a new row is created with a null key.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            // Throws: a row with this primary key already exists.
            Table.L(primaryKeyValue);
        }
        // Cached before the fields are written; the bulk overload uses this map to skip objects it
        // has already handled.
        cache.put(object, rowIndex);
        String realmGet$currentUrl = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface)object).realmGet$currentUrl();
        if (realmGet$currentUrl != null) {
            // The final false argument is passed to every native setter in this method.
            Table.nativeSetString(tableNativePtr, columnInfo.currentUrlIndex, rowIndex, realmGet$currentUrl, false);
        }
        String realmGet$serviceId = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface)object).realmGet$serviceId();
        if (realmGet$serviceId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.serviceIdIndex, rowIndex, realmGet$serviceId, false);
        }
        Date realmGet$createdAt = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface)object).realmGet$createdAt();
        if (realmGet$createdAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.createdAtIndex, rowIndex, realmGet$createdAt.getTime(), false);
        }
        Date realmGet$updatedAt = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface)object).realmGet$updatedAt();
        if (realmGet$updatedAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.updatedAtIndex, rowIndex, realmGet$updatedAt.getTime(), false);
        }
        Date realmGet$screenCapturedAt = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) object).realmGet$screenCapturedAt();
        if (realmGet$screenCapturedAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.screenCapturedAtIndex, rowIndex, realmGet$screenCapturedAt.getTime(), false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insert: the table, native pointer and column info are fetched once for the
     * batch. Each object not yet in cache gets the same handling as the single-object insert, and
     * objects already present are skipped, so a duplicate in the iterator is written only once.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.L0(com.renridex.poplib.model.realmPersisted.BrowserTabR.class);
        long tableNativePtr = table.getNativePtr();
        BrowserTabRColumnInfo columnInfo = (BrowserTabRColumnInfo) realm.f0().e(com.renridex.poplib.model.realmPersisted.BrowserTabR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        com.renridex.poplib.model.realmPersisted.BrowserTabR object = null;
        while (objects.hasNext()) {
            object = (com.renridex.poplib.model.realmPersisted.BrowserTabR) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy) object).realmGet$proxyState().f() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().f().e0().equals(realm.e0())) {
                    // An object that already lives in this realm is only recorded with its
                    // existing row index; nothing is written.
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().g().getIndex());
                } else {
                    long rowIndex = Table.NO_MATCH;
                    String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) object).realmGet$uid();
                    if (primaryKeyValue != null) {
                        rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                    }
                    if (rowIndex == Table.NO_MATCH) {
                        // No existing row: a new row is created keyed by uid, which may be null.
                        rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                    } else {
                        // Throws: a row with this primary key already exists.
                        Table.L(primaryKeyValue);
                    }
                    // Recorded before the field writes, matching the single-object insert.
                    cache.put(object, rowIndex);
                    String realmGet$currentUrl = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) object).realmGet$currentUrl();
                    if (realmGet$currentUrl != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.currentUrlIndex, rowIndex, realmGet$currentUrl, false);
                    }
                    String realmGet$serviceId = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) object).realmGet$serviceId();
                    if (realmGet$serviceId != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.serviceIdIndex, rowIndex, realmGet$serviceId, false);
                    }
                    Date realmGet$createdAt = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) object).realmGet$createdAt();
                    if (realmGet$createdAt != null) {
                        Table.nativeSetTimestamp(tableNativePtr, columnInfo.createdAtIndex, rowIndex, realmGet$createdAt.getTime(), false);
                    }
                    Date realmGet$updatedAt = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) object).realmGet$updatedAt();
                    if (realmGet$updatedAt != null) {
                        Table.nativeSetTimestamp(tableNativePtr, columnInfo.updatedAtIndex, rowIndex, realmGet$updatedAt.getTime(), false);
                    }
                    Date realmGet$screenCapturedAt = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) object).realmGet$screenCapturedAt();
                    if (realmGet$screenCapturedAt != null) {
                        Table.nativeSetTimestamp(tableNativePtr, columnInfo.screenCapturedAtIndex, rowIndex, realmGet$screenCapturedAt.getTime(), false);
                    }
                }
            }
        }
    }

    /**
     * Like insert, but a matched uid reuses that row instead of reaching Table.L, and every field
     * is written. Null values are written with nativeSetNull rather than skipped, so the row ends
     * up holding exactly the object's values. For example, currentUrl null on an existing row that
     * held a URL clears that column.
     */
    public static long insertOrUpdate(Realm realm, com.renridex.poplib.model.realmPersisted.BrowserTabR object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy)object).realmGet$proxyState().f() != null
                && ((RealmObjectProxy)object).realmGet$proxyState().f().e0().equals(realm.e0())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().g().getIndex();
        }
        Table table = realm.L0(com.renridex.poplib.model.realmPersisted.BrowserTabR.class);
        long tableNativePtr = table.getNativePtr();
        BrowserTabRColumnInfo columnInfo = (BrowserTabRColumnInfo) realm.f0().e(com.renridex.poplib.model.realmPersisted.BrowserTabR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface)object).realmGet$uid();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // Only a missing row is created; an existing row with this uid is overwritten in place.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        // Cached before the writes, as in insert.
        cache.put(object, rowIndex);
        String realmGet$currentUrl = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface)object).realmGet$currentUrl();
        if (realmGet$currentUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.currentUrlIndex, rowIndex, realmGet$currentUrl, false);
        } else {
            // Unlike insert, null is written explicitly so an older stored value is not left
            // behind.
            Table.nativeSetNull(tableNativePtr, columnInfo.currentUrlIndex, rowIndex, false);
        }
        String realmGet$serviceId = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface)object).realmGet$serviceId();
        if (realmGet$serviceId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.serviceIdIndex, rowIndex, realmGet$serviceId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.serviceIdIndex, rowIndex, false);
        }
        Date realmGet$createdAt = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface)object).realmGet$createdAt();
        if (realmGet$createdAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.createdAtIndex, rowIndex, realmGet$createdAt.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.createdAtIndex, rowIndex, false);
        }
        Date realmGet$updatedAt = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface)object).realmGet$updatedAt();
        if (realmGet$updatedAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.updatedAtIndex, rowIndex, realmGet$updatedAt.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.updatedAtIndex, rowIndex, false);
        }
        Date realmGet$screenCapturedAt = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface)object).realmGet$screenCapturedAt();
        if (realmGet$screenCapturedAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.screenCapturedAtIndex, rowIndex, realmGet$screenCapturedAt.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.screenCapturedAtIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate, setting up once per batch and skipping objects already in
     * cache. Each remaining object is upserted by uid, and every field is written with
     * nativeSetNull used for nulls, so the stored row reflects the object exactly.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.L0(com.renridex.poplib.model.realmPersisted.BrowserTabR.class);
        long tableNativePtr = table.getNativePtr();
        BrowserTabRColumnInfo columnInfo = (BrowserTabRColumnInfo) realm.f0().e(com.renridex.poplib.model.realmPersisted.BrowserTabR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        com.renridex.poplib.model.realmPersisted.BrowserTabR object = null;
        while (objects.hasNext()) {
            object = (com.renridex.poplib.model.realmPersisted.BrowserTabR) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy) object).realmGet$proxyState().f() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().f().e0().equals(realm.e0())) {
                    // A proxy already in this realm is recorded with its current row index and not
                    // rewritten.
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().g().getIndex());
                } else {
                    String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) object).realmGet$uid();
                    long rowIndex = Table.NO_MATCH;
                    if (primaryKeyValue != null) {
                        rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                    }
                    // A missing uid row is created; a found one is reused as is.
                    if (rowIndex == Table.NO_MATCH) {
                        rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                    }
                    cache.put(object, rowIndex);
                    String realmGet$currentUrl = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) object).realmGet$currentUrl();
                    if (realmGet$currentUrl != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.currentUrlIndex, rowIndex, realmGet$currentUrl, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.currentUrlIndex, rowIndex, false);
                    }
                    String realmGet$serviceId = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) object).realmGet$serviceId();
                    if (realmGet$serviceId != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.serviceIdIndex, rowIndex, realmGet$serviceId, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.serviceIdIndex, rowIndex, false);
                    }
                    Date realmGet$createdAt = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) object).realmGet$createdAt();
                    if (realmGet$createdAt != null) {
                        Table.nativeSetTimestamp(tableNativePtr, columnInfo.createdAtIndex, rowIndex, realmGet$createdAt.getTime(), false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.createdAtIndex, rowIndex, false);
                    }
                    Date realmGet$updatedAt = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) object).realmGet$updatedAt();
                    if (realmGet$updatedAt != null) {
                        Table.nativeSetTimestamp(tableNativePtr, columnInfo.updatedAtIndex, rowIndex, realmGet$updatedAt.getTime(), false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.updatedAtIndex, rowIndex, false);
                    }
                    Date realmGet$screenCapturedAt = ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) object).realmGet$screenCapturedAt();
                    if (realmGet$screenCapturedAt != null) {
                        Table.nativeSetTimestamp(tableNativePtr, columnInfo.screenCapturedAtIndex, rowIndex, realmGet$screenCapturedAt.getTime(), false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.screenCapturedAtIndex, rowIndex, false);
                    }
                }
            }
        }
    }

    /**
     * Returns an unmanaged copy of realmObject, or null when currentDepth exceeds maxDepth (for
     * example depth 3 with maxDepth 2) or the input is null. The cache records for each source the
     * shallowest depth it was copied at. A revisit at the same or a deeper depth returns the
     * cached copy at once, while a shallower revisit updates minDepth and refills the same copy.
     */
    public static com.renridex.poplib.model.realmPersisted.BrowserTabR createDetachedCopy(com.renridex.poplib.model.realmPersisted.BrowserTabR realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.renridex.poplib.model.realmPersisted.BrowserTabR unmanagedObject;
        // First visit: a fresh plain object is cached with the current depth before its fields are
        // filled.
        if (cachedObject == null) {
            unmanagedObject = new com.renridex.poplib.model.realmPersisted.BrowserTabR();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, (RealmModel) unmanagedObject));
        } else {
            // With minDepth 1, a later visit at depth 1 or 2 returns the copy without refilling
            // it.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.renridex.poplib.model.realmPersisted.BrowserTabR) cachedObject.object;
            }
            unmanagedObject = (com.renridex.poplib.model.realmPersisted.BrowserTabR) cachedObject.object;
            // A shallower visit lowers minDepth so that later deeper visits stop early.
            cachedObject.minDepth = currentDepth;
        }
        // The copy is a plain BrowserTabR, so these setters are the model's own and not the
        // proxy's; the uid restriction in realmSet$uid does not apply.
        unmanagedObject.realmSet$uid(((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) realmObject).realmGet$uid());
        unmanagedObject.realmSet$currentUrl(((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) realmObject).realmGet$currentUrl());
        unmanagedObject.realmSet$serviceId(((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) realmObject).realmGet$serviceId());
        unmanagedObject.realmSet$createdAt(((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) realmObject).realmGet$createdAt());
        unmanagedObject.realmSet$updatedAt(((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) realmObject).realmGet$updatedAt());
        unmanagedObject.realmSet$screenCapturedAt(((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) realmObject).realmGet$screenCapturedAt());
        return unmanagedObject;
    }

    /**
     * Sets the thread-local context for the given row and this class's column info, constructs the
     * proxy, which reads that context, and then clears the context.
     */
    private static io.realm.com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.g(realm, row, realm.f0().e(com.renridex.poplib.model.realmPersisted.BrowserTabR.class), false, Collections.<String>emptyList());
        io.realm.com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxy proxyObject = new io.realm.com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxy();
        objectContext.a();
        return proxyObject;
    }

    /**
     * Rewrites every column of the existing row behind realmObject from newObject's values, uid
     * included, by filling a builder and calling c0(). It returns the same proxy it was given,
     * which now reflects the new values.
     */
    static com.renridex.poplib.model.realmPersisted.BrowserTabR update(Realm realm, BrowserTabRColumnInfo columnInfo, com.renridex.poplib.model.realmPersisted.BrowserTabR realmObject, com.renridex.poplib.model.realmPersisted.BrowserTabR newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.L0(com.renridex.poplib.model.realmPersisted.BrowserTabR.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
        // uid is written as well, with the same value that was used to find this row in
        // copyOrUpdate.
        builder.W(columnInfo.uidIndex, ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) newObject).realmGet$uid());
        builder.W(columnInfo.currentUrlIndex, ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) newObject).realmGet$currentUrl());
        builder.W(columnInfo.serviceIdIndex, ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) newObject).realmGet$serviceId());
        builder.k(columnInfo.createdAtIndex, ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) newObject).realmGet$createdAt());
        builder.k(columnInfo.updatedAtIndex, ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) newObject).realmGet$updatedAt());
        builder.k(columnInfo.screenCapturedAtIndex, ((com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxyInterface) newObject).realmGet$screenCapturedAt());
        // The builder's values are applied only by this call; the index-based calls above only
        // stage them.
        builder.c0();
        // No new proxy is made; the caller gets back the one built in copyOrUpdate.
        return realmObject;
    }

    /**
     * Prints each field in declaration order, for example BrowserTabR =
     * proxy[{uid:a},{currentUrl:null},...], and "Invalid object" when RealmObject.isValid is
     * false, so no row is read in that case. Each getter is called twice, once for the null test
     * and once for the text.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("BrowserTabR = proxy[");
        stringBuilder.append("{uid:");
        stringBuilder.append(realmGet$uid() != null ? realmGet$uid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{currentUrl:");
        stringBuilder.append(realmGet$currentUrl() != null ? realmGet$currentUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{serviceId:");
        stringBuilder.append(realmGet$serviceId() != null ? realmGet$serviceId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{createdAt:");
        stringBuilder.append(realmGet$createdAt() != null ? realmGet$createdAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updatedAt:");
        stringBuilder.append(realmGet$updatedAt() != null ? realmGet$updatedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{screenCapturedAt:");
        stringBuilder.append(realmGet$screenCapturedAt() != null ? realmGet$screenCapturedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes only the e0() value from the realm, the table name and the row index, not the field
     * values, so it agrees with equals. Starting at 17 and multiplying by 31 at each step, the row
     * index is folded to an int by XOR of its high and low halves; row index 5 contributes 5.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.f().e0();
        String tableName = proxyState.g().j().p();
        long rowIndex = proxyState.g().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they are of exactly this class, their realms' e0() values
     * match (both null counts as a match), their tables' names match, and their row indices are
     * the same. Field values are not compared, so two rows holding identical data are still
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() is compared rather than instanceof, so a plain BrowserTabR is never equal to
        // a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxy aBrowserTabR = (com_renridex_poplib_model_realmPersisted_BrowserTabRRealmProxy)o;

        String realmName = proxyState.f().e0();
        String otherRealmName = aBrowserTabR.proxyState.f().e0();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = proxyState.g().j().p();
        String otherTableName = aBrowserTabR.proxyState.g().j().p();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Checked last, after realm and table, because the same row index in another table or
        // realm refers to a different record.
        if (proxyState.g().getIndex() != aBrowserTabR.proxyState.g().getIndex()) return false;

        return true;
    }
}
