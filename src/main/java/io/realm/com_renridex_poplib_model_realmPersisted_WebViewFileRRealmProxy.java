/*
 * Maps the WebViewFileR model onto a Realm table of eleven columns whose primary key is the string
 * column "uid", and serves as the managed subclass through which stored rows are read and written.
 * WebViewFileRColumnInfo resolves each column name to a position once per schema, and every
 * accessor reads or writes the ProxyState's Row at those positions. Objects reach the table
 * through JSON (a JSONObject or a JsonReader stream), through copyOrUpdate, copy and update with
 * an OsObjectBuilder, or through insert and insertOrUpdate, which write with native Table setters
 * and record row indices in a caller-supplied cache. A proxy is only built after the BaseRealm.l
 * context has been filled with realm, row and column info, because realm$injectObjectContext reads
 * its state from that context; createDetachedCopy goes the other way and copies a stored object
 * into a plain WebViewFileR.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.renridex.poplib.model.realmPersisted.WebViewFileR;

import io.realm.exceptions.RealmException;
import io.realm.ColumnInfo;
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
 * Managed form of WebViewFileR whose getters and setters work on a stored row instead of plain
 * fields; equality and hashing follow the row's identity, not its field values.
 */
public class com_renridex_poplib_model_realmPersisted_WebViewFileRRealmProxy extends WebViewFileR
    implements RealmObjectProxy, com_renridex_poplib_model_realmPersisted_WebViewFileRRealmProxyInterface {

    /**
     * Column positions for the "WebViewFileR" table, looked up by name so that accessors never
     * depend on the order of the columns in the file.
     */
    static final class WebViewFileRColumnInfo extends ColumnInfo {
        /**
         * Taken from the schema after every column is registered and passed as the capacity of
         * each OsObjectBuilder in copy and update.
         */
        long maxColumnIndex;
        /**
         * Each of these eleven indices is filled by addColumnDetails in the constructor; all
         * getters, setters and native writes below address columns only through them.
         */
        long uidIndex;
        long statusIndex;
        long mimeTypeIndex;
        long fileNameIndex;
        long dateIndex;
        long baseUrlIndex;
        long lengthIndex;
        long contentDescriptionIndex;
        long userAgentIndex;
        long progressIndex;
        long requestIdIndex;

        WebViewFileRColumnInfo(OsSchemaInfo schemaInfo) {
            // The 11 matches the eleven addColumnDetails calls below and the column count given to
            // the schema builder; adding a field means raising all three together.
            super(11);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("WebViewFileR");
            // The field name and the stored column name are passed as the same string for every
            // column, so renaming a Java field also renames the column the lookup expects.
            this.uidIndex = addColumnDetails("uid", "uid", objectSchemaInfo);
            this.statusIndex = addColumnDetails("status", "status", objectSchemaInfo);
            this.mimeTypeIndex = addColumnDetails("mimeType", "mimeType", objectSchemaInfo);
            this.fileNameIndex = addColumnDetails("fileName", "fileName", objectSchemaInfo);
            this.dateIndex = addColumnDetails("date", "date", objectSchemaInfo);
            this.baseUrlIndex = addColumnDetails("baseUrl", "baseUrl", objectSchemaInfo);
            this.lengthIndex = addColumnDetails("length", "length", objectSchemaInfo);
            this.contentDescriptionIndex = addColumnDetails("contentDescription", "contentDescription", objectSchemaInfo);
            this.userAgentIndex = addColumnDetails("userAgent", "userAgent", objectSchemaInfo);
            this.progressIndex = addColumnDetails("progress", "progress", objectSchemaInfo);
            this.requestIdIndex = addColumnDetails("requestId", "requestId", objectSchemaInfo);
            // Read only after all columns are added, so it reflects the full schema object rather
            // than a partial count.
            this.maxColumnIndex = objectSchemaInfo.c();
        }

        @Override
        protected final void c(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final WebViewFileRColumnInfo src = (WebViewFileRColumnInfo) rawSrc;
            final WebViewFileRColumnInfo dst = (WebViewFileRColumnInfo) rawDst;
            dst.uidIndex = src.uidIndex;
            dst.statusIndex = src.statusIndex;
            dst.mimeTypeIndex = src.mimeTypeIndex;
            dst.fileNameIndex = src.fileNameIndex;
            dst.dateIndex = src.dateIndex;
            dst.baseUrlIndex = src.baseUrlIndex;
            dst.lengthIndex = src.lengthIndex;
            dst.contentDescriptionIndex = src.contentDescriptionIndex;
            dst.userAgentIndex = src.userAgentIndex;
            dst.progressIndex = src.progressIndex;
            dst.requestIdIndex = src.requestIdIndex;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    /**
     * Built once when the class loads; getExpectedObjectSchemaInfo hands back this same instance
     * on every call.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Stays null until realm$injectObjectContext runs; every accessor dereferences it, so no
     * accessor may be called before injection.
     */
    private WebViewFileRColumnInfo columnInfo;
    /**
     * Holds the realm, row and flags for this managed instance; the getters, setters, equals and
     * hashCode all go through it.
     */
    private ProxyState<WebViewFileR> proxyState;

    /**
     * The field has no initializer, so proxyState must already be set by the time this body runs,
     * or the call on it fails with a NullPointerException.
     */
    com_renridex_poplib_model_realmPersisted_WebViewFileRRealmProxy() {
        proxyState.p();
    }

    @Override
    public void realm$injectObjectContext() {
        // Returns early on any call after the first, so the state captured the first time is never
        // overwritten by a later, unrelated context.
        if (this.proxyState != null) {
            return;
        }
        // The same context object that the lookup and copy paths fill with g(...) before
        // constructing a proxy and clear with a() afterwards.
        final BaseRealm.RealmObjectContext context = BaseRealm.l.get();
        columnInfo = (WebViewFileRColumnInfo) context.c();
        proxyState = new ProxyState<WebViewFileR>(this);
        // Four values move from the context into proxyState here, while the context still holds
        // them; once the caller runs a() they are no longer available.
        proxyState.r(context.e());
        proxyState.s(context.f());
        proxyState.o(context.b());
        proxyState.q(context.d());
    }

    @Override
    public String realmGet$uid() {
        // Every getter first calls q() on the BaseRealm from f(), then reads the row at the
        // resolved column index.
        proxyState.f().q();
        return proxyState.g().x(columnInfo.uidIndex);
    }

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
    public int realmGet$status() {
        proxyState.f().q();
        return (int) proxyState.g().w(columnInfo.statusIndex);
    }

    @Override
    public void realmSet$status(int value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }

            final Row row = this.proxyState.g();
            // The int widens to long here; unlike the String setters there is no null case, so any
            // int is accepted.
            row.j().H(this.columnInfo.statusIndex, row.getIndex(), value, true);
        }
        else {
            proxyState.f().q();

            proxyState.g().B(columnInfo.statusIndex, value);
        }
    }

    @Override
    public String realmGet$mimeType() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.mimeTypeIndex);
    }

    @Override
    public void realmSet$mimeType(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }

            final Row row = this.proxyState.g();
            // The null check comes after the d() test, so a null passed while d() is false is
            // dropped without an exception.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'mimeType' to null.");
            }
            row.j().J(this.columnInfo.mimeTypeIndex, row.getIndex(), value, true);
        }
        else {
            proxyState.f().q();

            // In this branch q() runs before the null check, so that call still happens for a null
            // value that is then rejected.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'mimeType' to null.");
            }
            proxyState.g().e(columnInfo.mimeTypeIndex, value);
        }
    }

    @Override
    public String realmGet$fileName() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.fileNameIndex);
    }

    @Override
    public void realmSet$fileName(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }

            final Row row = this.proxyState.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'fileName' to null.");
            }
            row.j().J(this.columnInfo.fileNameIndex, row.getIndex(), value, true);
        }
        else {
            proxyState.f().q();

            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'fileName' to null.");
            }
            proxyState.g().e(columnInfo.fileNameIndex, value);
        }
    }

    @Override
    public Date realmGet$date() {
        proxyState.f().q();
        return proxyState.g().D(columnInfo.dateIndex);
    }

    @Override
    public void realmSet$date(Date value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }

            final Row row = this.proxyState.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'date' to null.");
            }
            row.j().E(this.columnInfo.dateIndex, row.getIndex(), value, true);
        }
        else {
            proxyState.f().q();

            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'date' to null.");
            }
            proxyState.g().I(columnInfo.dateIndex, value);
        }
    }

    @Override
    public String realmGet$baseUrl() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.baseUrlIndex);
    }

    @Override
    public void realmSet$baseUrl(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }

            final Row row = this.proxyState.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'baseUrl' to null.");
            }
            row.j().J(this.columnInfo.baseUrlIndex, row.getIndex(), value, true);
        }
        else {
            proxyState.f().q();

            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'baseUrl' to null.");
            }
            proxyState.g().e(columnInfo.baseUrlIndex, value);
        }
    }

    @Override
    public long realmGet$length() {
        proxyState.f().q();
        return proxyState.g().w(columnInfo.lengthIndex);
    }

    @Override
    public void realmSet$length(long value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }

            final Row row = this.proxyState.g();
            row.j().H(this.columnInfo.lengthIndex, row.getIndex(), value, true);
        }
        else {
            proxyState.f().q();

            proxyState.g().B(columnInfo.lengthIndex, value);
        }
    }

    @Override
    public String realmGet$contentDescription() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.contentDescriptionIndex);
    }

    @Override
    public void realmSet$contentDescription(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }

            final Row row = this.proxyState.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'contentDescription' to null.");
            }
            row.j().J(this.columnInfo.contentDescriptionIndex, row.getIndex(), value, true);
        }
        else {
            proxyState.f().q();

            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'contentDescription' to null.");
            }
            proxyState.g().e(columnInfo.contentDescriptionIndex, value);
        }
    }

    @Override
    public String realmGet$userAgent() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.userAgentIndex);
    }

    @Override
    public void realmSet$userAgent(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }

            final Row row = this.proxyState.g();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'userAgent' to null.");
            }
            row.j().J(this.columnInfo.userAgentIndex, row.getIndex(), value, true);
        }
        else {
            proxyState.f().q();

            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'userAgent' to null.");
            }
            proxyState.g().e(columnInfo.userAgentIndex, value);
        }
    }

    @Override
    public long realmGet$progress() {
        proxyState.f().q();
        return proxyState.g().w(columnInfo.progressIndex);
    }

    @Override
    public void realmSet$progress(long value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }

            final Row row = this.proxyState.g();
            row.j().H(this.columnInfo.progressIndex, row.getIndex(), value, true);
        }
        else {
            proxyState.f().q();

            proxyState.g().B(columnInfo.progressIndex, value);
        }
    }

    @Override
    public long realmGet$requestId() {
        proxyState.f().q();
        return proxyState.g().w(columnInfo.requestIdIndex);
    }

    @Override
    public void realmSet$requestId(long value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }

            final Row row = this.proxyState.g();
            row.j().H(this.columnInfo.requestIdIndex, row.getIndex(), value, true);
        }
        else {
            proxyState.f().q();

            proxyState.g().B(columnInfo.requestIdIndex, value);
        }
    }

    /**
     * Describes the table this class expects: eleven columns, all required, with uid as an indexed
     * primary key and every other column neither primary nor indexed.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The 11 must match the number of c(...) calls below and the super(11) in
        // WebViewFileRColumnInfo.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("WebViewFileR", 11,
                0);
        // name, type, primary key, indexed, required
        builder.c("uid", RealmFieldType.STRING, true, true, true);
        // INTEGER is used for the int status as well as the long fields; the int narrowing happens
        // only in realmGet$status.
        builder.c("status", RealmFieldType.INTEGER, false, false, true);
        builder.c("mimeType", RealmFieldType.STRING, false, false, true);
        builder.c("fileName", RealmFieldType.STRING, false, false, true);
        builder.c("date", RealmFieldType.DATE, false, false, true);
        builder.c("baseUrl", RealmFieldType.STRING, false, false, true);
        builder.c("length", RealmFieldType.INTEGER, false, false, true);
        builder.c("contentDescription", RealmFieldType.STRING, false, false, true);
        builder.c("userAgent", RealmFieldType.STRING, false, false, true);
        builder.c("progress", RealmFieldType.INTEGER, false, false, true);
        builder.c("requestId", RealmFieldType.INTEGER, false, false, true);
        // The result is stored once in expectedObjectSchemaInfo rather than rebuilt per call.
        return builder.d();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a fresh WebViewFileRColumnInfo from the given schema, so positions follow whatever
     * schema the caller passes in.
     */
    public static WebViewFileRColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new WebViewFileRColumnInfo(schemaInfo);
    }

    /**
     * Returns the same name used for the schema object and the column lookup, so the three must
     * stay equal.
     */
    public static String getSimpleClassName() {
        return "WebViewFileR";
    }

    /**
     * With update true it first tries to reuse the row whose uid matches the JSON; otherwise, or
     * if none matches, it creates a row keyed by the JSON uid. It then applies only the keys
     * present in the JSON, leaving every absent field as it is.
     */
    public static WebViewFileR createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.<String> emptyList();
        com_renridex_poplib_model_realmPersisted_WebViewFileRRealmProxy obj = null;
        if (update) {
            Table table = realm.L0(WebViewFileR.class);
            // The primary key position comes from the realm's own column info, not from a
            // parameter, since this method receives none.
            long pkColumnIndex = ((WebViewFileRColumnInfo) realm.f0().e(WebViewFileR.class)).uidIndex;
            long rowIndex = Table.NO_MATCH;
            // A JSON null uid skips the lookup, so rowIndex stays NO_MATCH and the code falls
            // through to creating a row with a null key.
            if (!json.isNull("uid")) {
                rowIndex = table.g(pkColumnIndex, json.getString("uid"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
                try {
                    // The context is set just before construction because the proxy's injection
                    // reads it; the finally clears it even if construction throws, so the next
                    // proxy does not pick up this row.
                    objectContext.g(realm, table.s(rowIndex), realm.f0().e(WebViewFileR.class), false, Collections.<String> emptyList());
                    obj = new com_renridex_poplib_model_realmPersisted_WebViewFileRRealmProxy();
                } finally {
                    objectContext.a();
                }
            }
        }
        if (obj == null) {
            // Reached when update is false or no row matched; a JSON object without a "uid" key
            // cannot create a row and is rejected.
            if (!json.has("uid")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
            }
            if (json.isNull("uid")) {
                // A present but null uid is passed on as a null primary key rather than rejected
                // here.
                obj = (com_renridex_poplib_model_realmPersisted_WebViewFileRRealmProxy) realm.A0(WebViewFileR.class, null, true, excludeFields);
            } else {
                obj = (com_renridex_poplib_model_realmPersisted_WebViewFileRRealmProxy) realm.A0(WebViewFileR.class, json.getString("uid"), true, excludeFields);
            }
        }
        // Each field block runs only when its key is present, so a JSON object carrying just "uid"
        // and "status" changes those two columns and nothing else.
        if (json.has("status")) {
            if (json.isNull("status")) {
                // Numeric columns refuse a JSON null here; String and Date columns instead pass
                // null to their setters, which then throw IllegalArgumentException themselves.
                throw new IllegalArgumentException("Trying to set non-nullable field 'status' to null.");
            } else {
                obj.realmSet$status((int) json.getInt("status"));
            }
        }
        if (json.has("mimeType")) {
            if (json.isNull("mimeType")) {
                // obj is a proxy at this point, so this null reaches realmSet$mimeType and ends in
                // its IllegalArgumentException.
                obj.realmSet$mimeType(null);
            } else {
                obj.realmSet$mimeType((String) json.getString("mimeType"));
            }
        }
        if (json.has("fileName")) {
            if (json.isNull("fileName")) {
                obj.realmSet$fileName(null);
            } else {
                obj.realmSet$fileName((String) json.getString("fileName"));
            }
        }
        if (json.has("date")) {
            if (json.isNull("date")) {
                obj.realmSet$date(null);
            } else {
                // A string value is parsed by JsonUtils.a; any other value is read with getLong as
                // epoch milliseconds, so 1000 becomes a Date one second after
                // 1970-01-01T00:00:00Z.
                Object timestamp = json.get("date");
                if (timestamp instanceof String) {
                    obj.realmSet$date(JsonUtils.a((String) timestamp));
                } else {
                    obj.realmSet$date(new Date(json.getLong("date")));
                }
            }
        }
        if (json.has("baseUrl")) {
            if (json.isNull("baseUrl")) {
                obj.realmSet$baseUrl(null);
            } else {
                obj.realmSet$baseUrl((String) json.getString("baseUrl"));
            }
        }
        if (json.has("length")) {
            if (json.isNull("length")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'length' to null.");
            } else {
                // getLong accepts any JSON number; for status, getInt above narrows to int
                // instead.
                obj.realmSet$length((long) json.getLong("length"));
            }
        }
        if (json.has("contentDescription")) {
            if (json.isNull("contentDescription")) {
                obj.realmSet$contentDescription(null);
            } else {
                obj.realmSet$contentDescription((String) json.getString("contentDescription"));
            }
        }
        if (json.has("userAgent")) {
            if (json.isNull("userAgent")) {
                obj.realmSet$userAgent(null);
            } else {
                obj.realmSet$userAgent((String) json.getString("userAgent"));
            }
        }
        if (json.has("progress")) {
            if (json.isNull("progress")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'progress' to null.");
            } else {
                obj.realmSet$progress((long) json.getLong("progress"));
            }
        }
        if (json.has("requestId")) {
            if (json.isNull("requestId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'requestId' to null.");
            } else {
                obj.realmSet$requestId((long) json.getLong("requestId"));
            }
        }
        // Because setters run one by one, an exception for a later key can leave earlier keys of
        // the same JSON already applied to obj.
        return obj;
    }

    /**
     * Reads one JSON object from the stream into an unmanaged WebViewFileR, then hands it to
     * realm.u0 and returns that result.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static WebViewFileR createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Fields are collected on a plain object first, so the primary key may arrive anywhere in
        // the stream without a row being created early.
        WebViewFileR obj = new WebViewFileR();
        boolean jsonHasPrimaryKey = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("uid")) {
                // peek decides between nextString and skipValue; the null token still has to be
                // consumed so the reader stays positioned on the next name.
                if (reader.peek() != JsonToken.NULL) {
                    obj.realmSet$uid((String) reader.nextString());
                } else {
                    reader.skipValue();
                    obj.realmSet$uid(null);
                }
                // Set for a null uid as well, so only a missing "uid" name is rejected below, not
                // a null value.
                jsonHasPrimaryKey = true;
            } else if (name.equals("status")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null is consumed before throwing, though the object is not finished and
                    // the error propagates to the caller.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'status' to null.");
                } else {
                    obj.realmSet$status((int) reader.nextInt());
                }
            } else if (name.equals("mimeType")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.realmSet$mimeType((String) reader.nextString());
                } else {
                    reader.skipValue();
                    obj.realmSet$mimeType(null);
                }
            } else if (name.equals("fileName")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.realmSet$fileName((String) reader.nextString());
                } else {
                    reader.skipValue();
                    obj.realmSet$fileName(null);
                }
            } else if (name.equals("date")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$date(null);
                } else  if (reader.peek() ==  JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        obj.realmSet$date(new Date(timestamp));
                    }
                } else {
                    obj.realmSet$date(JsonUtils.a((String) reader.nextString()));
                }
            } else if (name.equals("baseUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.realmSet$baseUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    obj.realmSet$baseUrl(null);
                }
            } else if (name.equals("length")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'length' to null.");
                } else {
                    obj.realmSet$length((long) reader.nextLong());
                }
            } else if (name.equals("contentDescription")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.realmSet$contentDescription((String) reader.nextString());
                } else {
                    reader.skipValue();
                    obj.realmSet$contentDescription(null);
                }
            } else if (name.equals("userAgent")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.realmSet$userAgent((String) reader.nextString());
                } else {
                    reader.skipValue();
                    obj.realmSet$userAgent(null);
                }
            } else if (name.equals("progress")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'progress' to null.");
                } else {
                    obj.realmSet$progress((long) reader.nextLong());
                }
            } else if (name.equals("requestId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'requestId' to null.");
                } else {
                    obj.realmSet$requestId((long) reader.nextLong());
                }
            } else {
                // Names that match no column are skipped, value and all, so extra keys in the JSON
                // are ignored rather than failing.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked after endObject, so the whole object is consumed before a missing key is
        // reported.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
        }
        return realm.u0(obj);
    }

    /**
     * Wraps an existing row in a new proxy by filling the context, constructing, then clearing it;
     * copy uses this for the row that OsObjectBuilder creates.
     */
    private static com_renridex_poplib_model_realmPersisted_WebViewFileRRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
        objectContext.g(realm, row, realm.f0().e(WebViewFileR.class), false, Collections.<String> emptyList());
        com_renridex_poplib_model_realmPersisted_WebViewFileRRealmProxy proxyObject = new com_renridex_poplib_model_realmPersisted_WebViewFileRRealmProxy();
        objectContext.a();
        return proxyObject;
    }

    /**
     * Returns the object itself when it already belongs to this realm, a cached copy when one
     * exists, an updated existing row when update is true and a row with the same uid exists, and
     * a fresh copy otherwise.
     */
    public static WebViewFileR copyOrUpdate(Realm realm, WebViewFileRColumnInfo columnInfo, WebViewFileR object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().f() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().f();
                // Proxies whose realm field d differs from this realm's are refused, since their
                // row cannot be read here.
                if (otherRealm.d != realm.d) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Equal e0 strings mean the object is already stored in this realm, so no copy is
                // made.
                if (otherRealm.e0().equals(realm.e0())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
        // The cache is keyed by the source object, so the same object met twice during one copy
        // maps to one stored row.
        Object cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (WebViewFileR) cachedRealmObject;
        }

        WebViewFileR realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.L0(WebViewFileR.class);
            long pkColumnIndex = columnInfo.uidIndex;
            // The uid read from the source picks the row; if uid is null that null is what the
            // lookup receives.
            long rowIndex = table.g(pkColumnIndex, object.realmGet$uid());
            if (rowIndex == Table.NO_MATCH) {
                // No matching row turns an update request into a plain copy, and copy still
                // receives the original update flag.
                canUpdate = false;
            } else {
                try {
                    objectContext.g(realm, table.s(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new com_renridex_poplib_model_realmPersisted_WebViewFileRRealmProxy();
                    // Cached before update runs, so a later reference to the same source object
                    // reuses this proxy instead of looking up the row again.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.a();
                }
            }
        }

        // update rewrites the found row from object; copy builds a new row.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row holding all eleven columns of newObject, unless the cache already maps
     * newObject to a stored copy.
     */
    public static WebViewFileR copy(Realm realm, WebViewFileRColumnInfo columnInfo, WebViewFileR newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Object cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (WebViewFileR) cachedRealmObject;
        }

        Table table = realm.L0(WebViewFileR.class);
        // maxColumnIndex sizes the builder so every column position below fits.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.W(columnInfo.uidIndex, newObject.realmGet$uid());
        builder.A(columnInfo.statusIndex, newObject.realmGet$status());
        builder.W(columnInfo.mimeTypeIndex, newObject.realmGet$mimeType());
        builder.W(columnInfo.fileNameIndex, newObject.realmGet$fileName());
        builder.k(columnInfo.dateIndex, newObject.realmGet$date());
        builder.W(columnInfo.baseUrlIndex, newObject.realmGet$baseUrl());
        builder.G(columnInfo.lengthIndex, newObject.realmGet$length());
        builder.W(columnInfo.contentDescriptionIndex, newObject.realmGet$contentDescription());
        builder.W(columnInfo.userAgentIndex, newObject.realmGet$userAgent());
        builder.G(columnInfo.progressIndex, newObject.realmGet$progress());
        builder.G(columnInfo.requestIdIndex, newObject.realmGet$requestId());

        // X() produces the new row, which is then wrapped in a proxy through the shared context.
        com_renridex_poplib_model_realmPersisted_WebViewFileRRealmProxy realmObject = newProxyInstance(realm, builder.X());
        // Recorded only after the row exists, so a failure during building leaves no cache entry
        // for newObject.
        cache.put(newObject, realmObject);

        return realmObject;
    }

    /**
     * Writes one object as a new row with native setters and returns its row index; an object
     * already stored in this realm is not written again and only its current index is returned.
     */
    public static long insert(Realm realm, WebViewFileR object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            // The same e0 comparison as in copyOrUpdate decides whether the object already lives
            // in this realm.
            if (proxy.realmGet$proxyState().f() != null && proxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                return proxy.realmGet$proxyState().g().getIndex();
            }
        }
        Table table = realm.L0(WebViewFileR.class);
        long tableNativePtr = table.getNativePtr();
        WebViewFileRColumnInfo columnInfo = (WebViewFileRColumnInfo) realm.f0().e(WebViewFileR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        String primaryKeyValue = object.realmGet$uid();
        long rowIndex = Table.NO_MATCH;
        // A null uid skips the lookup, so no match is found and a row is created with a null key.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex != Table.NO_MATCH) {
            // a row with this primary key already exists
            Table.L(primaryKeyValue);
        }
        rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        // Cached before the field writes, so the index is recorded even if a later write fails.
        cache.put(object, rowIndex);
        // Numeric columns are always written; String and Date columns are written only when
        // non-null, so a null leaves that column of the new row untouched.
        Table.nativeSetLong(tableNativePtr, columnInfo.statusIndex, rowIndex, object.realmGet$status(), false);
        String mimeTypeValue = object.realmGet$mimeType();
        if (mimeTypeValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mimeTypeIndex, rowIndex, mimeTypeValue, false);
        }
        String fileNameValue = object.realmGet$fileName();
        if (fileNameValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.fileNameIndex, rowIndex, fileNameValue, false);
        }
        Date dateValue = object.realmGet$date();
        if (dateValue != null) {
            // Dates are stored as epoch milliseconds from getTime.
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.dateIndex, rowIndex, dateValue.getTime(), false);
        }
        String baseUrlValue = object.realmGet$baseUrl();
        if (baseUrlValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.baseUrlIndex, rowIndex, baseUrlValue, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.lengthIndex, rowIndex, object.realmGet$length(), false);
        String contentDescriptionValue = object.realmGet$contentDescription();
        if (contentDescriptionValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.contentDescriptionIndex, rowIndex, contentDescriptionValue, false);
        }
        String userAgentValue = object.realmGet$userAgent();
        if (userAgentValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.userAgentIndex, rowIndex, userAgentValue, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.progressIndex, rowIndex, object.realmGet$progress(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.requestIdIndex, rowIndex, object.realmGet$requestId(), false);
        return rowIndex;
    }

    /**
     * Batch form of insert; objects already in the cache are skipped, so an object repeated in the
     * iterator produces one row.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.L0(WebViewFileR.class);
        long tableNativePtr = table.getNativePtr();
        // Table, native pointer and column info are fetched once for the whole batch instead of
        // per object.
        WebViewFileRColumnInfo columnInfo = (WebViewFileRColumnInfo) realm.f0().e(WebViewFileR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        while (objects.hasNext()) {
            WebViewFileR object = (WebViewFileR) objects.next();
            if (cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy) {
                RealmObjectProxy proxy = (RealmObjectProxy) object;
                if (proxy.realmGet$proxyState().f() != null && proxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                    // An object already stored in this realm is recorded under its existing row
                    // index without any write.
                    cache.put(object, proxy.realmGet$proxyState().g().getIndex());
                    continue;
                }
            }
            String primaryKeyValue = object.realmGet$uid();
            long rowIndex = Table.NO_MATCH;
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
            }
            if (rowIndex != Table.NO_MATCH) {
                // a row with this primary key already exists
                Table.L(primaryKeyValue);
            }
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
            // Later objects in the same iterator that equal this one are skipped through the cache
            // check above.
            cache.put(object, rowIndex);
            // Same field writes as the single insert: numbers always, Strings and Dates only when
            // non-null.
            Table.nativeSetLong(tableNativePtr, columnInfo.statusIndex, rowIndex, object.realmGet$status(), false);
            String mimeTypeValue = object.realmGet$mimeType();
            if (mimeTypeValue != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mimeTypeIndex, rowIndex, mimeTypeValue, false);
            }
            String fileNameValue = object.realmGet$fileName();
            if (fileNameValue != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.fileNameIndex, rowIndex, fileNameValue, false);
            }
            Date dateValue = object.realmGet$date();
            if (dateValue != null) {
                Table.nativeSetTimestamp(tableNativePtr, columnInfo.dateIndex, rowIndex, dateValue.getTime(), false);
            }
            String baseUrlValue = object.realmGet$baseUrl();
            if (baseUrlValue != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.baseUrlIndex, rowIndex, baseUrlValue, false);
            }
            Table.nativeSetLong(tableNativePtr, columnInfo.lengthIndex, rowIndex, object.realmGet$length(), false);
            String contentDescriptionValue = object.realmGet$contentDescription();
            if (contentDescriptionValue != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.contentDescriptionIndex, rowIndex, contentDescriptionValue, false);
            }
            String userAgentValue = object.realmGet$userAgent();
            if (userAgentValue != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.userAgentIndex, rowIndex, userAgentValue, false);
            }
            Table.nativeSetLong(tableNativePtr, columnInfo.progressIndex, rowIndex, object.realmGet$progress(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.requestIdIndex, rowIndex, object.realmGet$requestId(), false);
        }
    }

    /**
     * Like insert, but reuses the row whose uid matches instead of creating one, and then
     * overwrites every column of that row.
     */
    public static long insertOrUpdate(Realm realm, WebViewFileR object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().f() != null && proxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                return proxy.realmGet$proxyState().g().getIndex();
            }
        }
        Table table = realm.L0(WebViewFileR.class);
        long tableNativePtr = table.getNativePtr();
        WebViewFileRColumnInfo columnInfo = (WebViewFileRColumnInfo) realm.f0().e(WebViewFileR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        String primaryKeyValue = object.realmGet$uid();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // Creation happens only when no row carries this uid, so calling twice with the same uid
        // updates one row rather than adding a second.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.statusIndex, rowIndex, object.realmGet$status(), false);
        String mimeTypeValue = object.realmGet$mimeType();
        if (mimeTypeValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mimeTypeIndex, rowIndex, mimeTypeValue, false);
        } else {
            // Unlike insert, a null field is written as null, so a value left from an earlier
            // write does not survive an update.
            Table.nativeSetNull(tableNativePtr, columnInfo.mimeTypeIndex, rowIndex, false);
        }
        String fileNameValue = object.realmGet$fileName();
        if (fileNameValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.fileNameIndex, rowIndex, fileNameValue, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.fileNameIndex, rowIndex, false);
        }
        Date dateValue = object.realmGet$date();
        if (dateValue != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.dateIndex, rowIndex, dateValue.getTime(), false);
        } else {
            // The Date column follows the same rule: non-null values become epoch milliseconds,
            // null is written explicitly.
            Table.nativeSetNull(tableNativePtr, columnInfo.dateIndex, rowIndex, false);
        }
        String baseUrlValue = object.realmGet$baseUrl();
        if (baseUrlValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.baseUrlIndex, rowIndex, baseUrlValue, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.baseUrlIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.lengthIndex, rowIndex, object.realmGet$length(), false);
        String contentDescriptionValue = object.realmGet$contentDescription();
        if (contentDescriptionValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.contentDescriptionIndex, rowIndex, contentDescriptionValue, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.contentDescriptionIndex, rowIndex, false);
        }
        String userAgentValue = object.realmGet$userAgent();
        if (userAgentValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.userAgentIndex, rowIndex, userAgentValue, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.userAgentIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.progressIndex, rowIndex, object.realmGet$progress(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.requestIdIndex, rowIndex, object.realmGet$requestId(), false);
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate with the same cache skipping as the batch insert; each object
     * updates the row with its uid or creates one.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.L0(WebViewFileR.class);
        long tableNativePtr = table.getNativePtr();
        WebViewFileRColumnInfo columnInfo = (WebViewFileRColumnInfo) realm.f0().e(WebViewFileR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        while (objects.hasNext()) {
            WebViewFileR object = (WebViewFileR) objects.next();
            if (cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy) {
                RealmObjectProxy proxy = (RealmObjectProxy) object;
                if (proxy.realmGet$proxyState().f() != null && proxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                    cache.put(object, proxy.realmGet$proxyState().g().getIndex());
                    continue;
                }
            }
            String primaryKeyValue = object.realmGet$uid();
            long rowIndex = Table.NO_MATCH;
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
            }
            // A uid seen earlier in this batch through another object finds the row created then,
            // so the later object's values win.
            if (rowIndex == Table.NO_MATCH) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
            }
            cache.put(object, rowIndex);
            Table.nativeSetLong(tableNativePtr, columnInfo.statusIndex, rowIndex, object.realmGet$status(), false);
            String mimeTypeValue = object.realmGet$mimeType();
            if (mimeTypeValue != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mimeTypeIndex, rowIndex, mimeTypeValue, false);
            } else {
                // Nulls are written explicitly here too, keeping the batch result identical to
                // calling the single insertOrUpdate per object.
                Table.nativeSetNull(tableNativePtr, columnInfo.mimeTypeIndex, rowIndex, false);
            }
            String fileNameValue = object.realmGet$fileName();
            if (fileNameValue != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.fileNameIndex, rowIndex, fileNameValue, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.fileNameIndex, rowIndex, false);
            }
            Date dateValue = object.realmGet$date();
            if (dateValue != null) {
                Table.nativeSetTimestamp(tableNativePtr, columnInfo.dateIndex, rowIndex, dateValue.getTime(), false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.dateIndex, rowIndex, false);
            }
            String baseUrlValue = object.realmGet$baseUrl();
            if (baseUrlValue != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.baseUrlIndex, rowIndex, baseUrlValue, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.baseUrlIndex, rowIndex, false);
            }
            Table.nativeSetLong(tableNativePtr, columnInfo.lengthIndex, rowIndex, object.realmGet$length(), false);
            String contentDescriptionValue = object.realmGet$contentDescription();
            if (contentDescriptionValue != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.contentDescriptionIndex, rowIndex, contentDescriptionValue, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.contentDescriptionIndex, rowIndex, false);
            }
            String userAgentValue = object.realmGet$userAgent();
            if (userAgentValue != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.userAgentIndex, rowIndex, userAgentValue, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.userAgentIndex, rowIndex, false);
            }
            Table.nativeSetLong(tableNativePtr, columnInfo.progressIndex, rowIndex, object.realmGet$progress(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.requestIdIndex, rowIndex, object.realmGet$requestId(), false);
        }
    }

    /**
     * Copies a stored object into a new plain WebViewFileR, using the cache to avoid copying the
     * same object twice and the depth values to stop at maxDepth.
     */
    public static WebViewFileR createDetachedCopy(WebViewFileR realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // With currentDepth 3 and maxDepth 2 the result is null; a null realmObject also yields
        // null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        WebViewFileR unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new WebViewFileR();
            // Each cache entry remembers the shallowest depth at which the object was copied,
            // paired with its plain copy.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // A copy already made at depth 1 is returned as is when met again at depth 1 or
            // deeper.
            if (currentDepth >= cachedObject.a) {
                return (WebViewFileR) cachedObject.b;
            } else {
                // Met at a shallower depth than before, for example 1 after 2, the existing copy
                // is reused, its depth lowered, and its fields refilled below.
                unmanagedObject = (WebViewFileR) cachedObject.b;
                cachedObject.a = currentDepth;
            }
        }
        // All eleven values are read through the proxy getters, so each read goes through the same
        // q() call the getters make.
        unmanagedObject.realmSet$uid(realmObject.realmGet$uid());
        unmanagedObject.realmSet$status(realmObject.realmGet$status());
        unmanagedObject.realmSet$mimeType(realmObject.realmGet$mimeType());
        unmanagedObject.realmSet$fileName(realmObject.realmGet$fileName());
        unmanagedObject.realmSet$date(realmObject.realmGet$date());
        unmanagedObject.realmSet$baseUrl(realmObject.realmGet$baseUrl());
        unmanagedObject.realmSet$length(realmObject.realmGet$length());
        unmanagedObject.realmSet$contentDescription(realmObject.realmGet$contentDescription());
        unmanagedObject.realmSet$userAgent(realmObject.realmGet$userAgent());
        unmanagedObject.realmSet$progress(realmObject.realmGet$progress());
        unmanagedObject.realmSet$requestId(realmObject.realmGet$requestId());
        return unmanagedObject;
    }

    /**
     * Writes every column of newObject, uid included, through a builder on the same table, and
     * applies it with c0(); realmObject is returned as given.
     */
    static WebViewFileR update(Realm realm, WebViewFileRColumnInfo columnInfo, WebViewFileR realmObject, WebViewFileR newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.L0(WebViewFileR.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
        // uid is written too, with the value that copyOrUpdate used to find this row, so the key
        // stays the same.
        builder.W(columnInfo.uidIndex, newObject.realmGet$uid());
        builder.A(columnInfo.statusIndex, newObject.realmGet$status());
        builder.W(columnInfo.mimeTypeIndex, newObject.realmGet$mimeType());
        builder.W(columnInfo.fileNameIndex, newObject.realmGet$fileName());
        builder.k(columnInfo.dateIndex, newObject.realmGet$date());
        builder.W(columnInfo.baseUrlIndex, newObject.realmGet$baseUrl());
        builder.G(columnInfo.lengthIndex, newObject.realmGet$length());
        builder.W(columnInfo.contentDescriptionIndex, newObject.realmGet$contentDescription());
        builder.W(columnInfo.userAgentIndex, newObject.realmGet$userAgent());
        builder.G(columnInfo.progressIndex, newObject.realmGet$progress());
        builder.G(columnInfo.requestIdIndex, newObject.realmGet$requestId());
        builder.c0();
        return realmObject;
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines the string from e0, the table name and the row index, so two proxies for the same
     * row hash alike whatever their field values.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.f().e0();
        String tableName = proxyState.g().j().p();
        long rowIndex = proxyState.g().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits: index 5 gives 5, while 4294967297 gives 4294967296
        // after the XOR, which casts to 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a plain WebViewFileR with the same values is never
        // equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        com_renridex_poplib_model_realmPersisted_WebViewFileRRealmProxy aWebViewFileR = (com_renridex_poplib_model_realmPersisted_WebViewFileRRealmProxy)o;

        String path = proxyState.f().e0();
        String otherPath = aWebViewFileR.proxyState.f().e0();
        // Null strings compare equal only to null, so two proxies whose e0 both returns null pass
        // this step.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.g().j().p();
        String otherTableName = aWebViewFileR.proxyState.g().j().p();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Index comparison comes last, after the cheaper identity checks on realm and table have
        // already passed.
        if (proxyState.g().getIndex() != aWebViewFileR.proxyState.g().getIndex()) return false;

        return true;
    }
}
