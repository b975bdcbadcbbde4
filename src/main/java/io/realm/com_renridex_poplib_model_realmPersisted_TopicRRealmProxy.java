/*
 * Maps TopicR objects onto rows of the "TopicR" table and back. TopicRColumnInfo resolves each
 * property name to a column index once, and every instance accessor reads or writes its column
 * through proxyState using those indices. The static helpers move data the other way: they build
 * rows from JSON, from unmanaged objects (copy, update, insert, insertOrUpdate) and build
 * unmanaged copies of stored rows (createDetachedCopy). Each of them recurses into the SessionR,
 * ContactR and PopContextR helpers for the three link properties, sharing one cache map per call
 * so an object reached twice is written or copied once. A proxy is only ever constructed right
 * after the context from io.realm.a.l.get() has been filled with g(...), and a() is called on it
 * afterwards.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.renridex.poplib.model.realmPersisted.ContactR;
import com.renridex.poplib.model.realmPersisted.PopContextR;
import com.renridex.poplib.model.realmPersisted.RoomR;
import com.renridex.poplib.model.realmPersisted.SessionR;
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

/**
 * Extends TopicR and implements TopicRRealmProxyInterface, so the realmGet$/realmSet$ calls the
 * static helpers make on any TopicR reach table columns when the object is this proxy. Every
 * accessor starts from proxyState and columnInfo, so an instance can be used only after
 * realm$injectObjectContext has assigned both.
 */
public class com_renridex_poplib_model_realmPersisted_TopicRRealmProxy extends TopicR
    implements io.realm.internal.m, TopicRRealmProxyInterface {

    /**
     * Holds the column index of each TopicR property, looked up by name, so accessors address
     * columns by number and never by string. super(13) matches the thirteen indices resolved in
     * the constructor; the computed "room" property gets no index field.
     */
    static final class TopicRColumnInfo extends io.realm.internal.c {
        /**
         * Each index is assigned from a name lookup in the constructor and can later be
         * overwritten from another instance through c(src, dst); nothing else in this class writes
         * them.
         */
        long uidIndex;
        long is_ownerIndex;
        long owner_uidIndex;
        long uidServerIndex;
        long sessionsIndex;
        long ownerIndex;
        long mtimeIndex;
        long isLocalIndex;
        long save_pointIndex;
        long is_deletedIndex;
        long contextIndex;
        long ctimeIndex;
        long content_uidIndex;
        /**
         * Read from the schema after every lookup; copy and update pass it to OsObjectBuilder when
         * they start a row build.
         */
        long maxColumnIndex;

        /**
         * Each index is looked up under the same string for both the Java property and the stored
         * column, so renaming a column means changing both string arguments. The "room" call
         * registers the property tied to RoomR's "topics" field, the same triple that
         * createExpectedObjectSchemaInfo and realmGet$room use.
         */
        TopicRColumnInfo(OsSchemaInfo schemaInfo) {
            super(13);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("TopicR");
            this.uidIndex = b("uid", "uid", objectSchemaInfo);
            this.is_ownerIndex = b("is_owner", "is_owner", objectSchemaInfo);
            this.owner_uidIndex = b("owner_uid", "owner_uid", objectSchemaInfo);
            this.uidServerIndex = b("uidServer", "uidServer", objectSchemaInfo);
            this.sessionsIndex = b("sessions", "sessions", objectSchemaInfo);
            this.ownerIndex = b("owner", "owner", objectSchemaInfo);
            this.mtimeIndex = b("mtime", "mtime", objectSchemaInfo);
            this.isLocalIndex = b("isLocal", "isLocal", objectSchemaInfo);
            this.save_pointIndex = b("save_point", "save_point", objectSchemaInfo);
            this.is_deletedIndex = b("is_deleted", "is_deleted", objectSchemaInfo);
            this.contextIndex = b("context", "context", objectSchemaInfo);
            this.ctimeIndex = b("ctime", "ctime", objectSchemaInfo);
            this.content_uidIndex = b("content_uid", "content_uid", objectSchemaInfo);
            a(schemaInfo, "room", "RoomR", "topics");
            this.maxColumnIndex = objectSchemaInfo.c();
        }

        @Override
        protected final void c(io.realm.internal.c src, io.realm.internal.c dst) {
            TopicRColumnInfo src_o = (TopicRColumnInfo) src;
            TopicRColumnInfo dst_o = (TopicRColumnInfo) dst;
            dst_o.uidIndex = src_o.uidIndex;
            dst_o.is_ownerIndex = src_o.is_ownerIndex;
            dst_o.owner_uidIndex = src_o.owner_uidIndex;
            dst_o.uidServerIndex = src_o.uidServerIndex;
            dst_o.sessionsIndex = src_o.sessionsIndex;
            dst_o.ownerIndex = src_o.ownerIndex;
            dst_o.mtimeIndex = src_o.mtimeIndex;
            dst_o.isLocalIndex = src_o.isLocalIndex;
            dst_o.save_pointIndex = src_o.save_pointIndex;
            dst_o.is_deletedIndex = src_o.is_deletedIndex;
            dst_o.contextIndex = src_o.contextIndex;
            dst_o.ctimeIndex = src_o.ctimeIndex;
            dst_o.content_uidIndex = src_o.content_uidIndex;
            dst_o.maxColumnIndex = src_o.maxColumnIndex;
        }
    }

    /**
     * Assigned only in realm$injectObjectContext; every getter and setter reads its column numbers
     * from here.
     */
    private TopicRColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs; the constructor and every accessor dereference
     * it, so any use before that throws NullPointerException.
     */
    private v<TopicR> proxyState;
    /**
     * Built on the first realmGet$sessions call and never reset in this class, so later calls
     * return the same list object over the same OsList.
     */
    private b0<SessionR> sessionsRealmList;
    /**
     * Filled on the first realmGet$room call and reused after that.
     */
    private i0<RoomR> roomBacklinks;

    /**
     * Builds the schema this class expects for "TopicR": 13 stored properties and one computed
     * "room" property, matching the two counts given to the builder. The last boolean in each
     * c(...) call is true only for is_owner, isLocal, save_point and is_deleted, the four fields
     * whose JSON readers reject null. uid alone has true in the first two boolean slots, and it is
     * the field whose setter treats it as the primary key.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b("TopicR", 13, 1);
        builder.c("uid", RealmFieldType.STRING, true, true, false);
        builder.c("is_owner", RealmFieldType.BOOLEAN, false, false, true);
        builder.c("owner_uid", RealmFieldType.STRING, false, false, false);
        builder.c("uidServer", RealmFieldType.STRING, false, false, false);
        // sessions, owner and context go through b(...) with a target class name instead of c(...)
        // with flags; these three are the properties every copy, insert and JSON path below
        // handles as links to SessionR, ContactR and PopContextR.
        builder.b("sessions", RealmFieldType.LIST, "SessionR");
        builder.b("owner", RealmFieldType.OBJECT, "ContactR");
        builder.c("mtime", RealmFieldType.DATE, false, false, false);
        builder.c("isLocal", RealmFieldType.BOOLEAN, false, false, true);
        builder.c("save_point", RealmFieldType.INTEGER, false, false, true);
        builder.c("is_deleted", RealmFieldType.BOOLEAN, false, false, true);
        builder.b("context", RealmFieldType.OBJECT, "PopContextR");
        builder.c("ctime", RealmFieldType.DATE, false, false, false);
        builder.c("content_uid", RealmFieldType.STRING, false, false, false);
        // Declares "room" from RoomR's "topics" field; it has no column index in TopicRColumnInfo,
        // is never written by any method here, and is only read through realmGet$room.
        builder.a("room", "RoomR", "topics");
        return builder.d();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Initialised once when the class loads, so createExpectedObjectSchemaInfo runs a single time
     * and getExpectedObjectSchemaInfo always returns that instance.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Dereferences proxyState at once, so it throws NullPointerException unless proxyState is
     * already set when this body runs. realm$injectObjectContext is the only method here that
     * assigns proxyState, and each construction in this class sits between a g(...) call and an
     * a() call on the context from io.realm.a.l.get().
     */
    com_renridex_poplib_model_realmPersisted_TopicRRealmProxy() {
        this.proxyState.p();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final io.realm.a.e_2 context = io.realm.a.l.get();
        this.columnInfo = (TopicRColumnInfo) context.c();
        this.proxyState = new v<TopicR>(this);
        proxyState.r(context.e());
        proxyState.s(context.f());
        proxyState.o(context.b());
        proxyState.q(context.d());
    }

    @Override
    public String realmGet$uid() {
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
    public boolean realmGet$is_owner() {
        proxyState.f().q();
        return proxyState.g().t(columnInfo.is_ownerIndex);
    }

    @Override
    public void realmSet$is_owner(boolean value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            proxyState.g().j().D(columnInfo.is_ownerIndex, proxyState.g().getIndex(), value, true);
        } else {
            proxyState.f().q();
            proxyState.g().p(columnInfo.is_ownerIndex, value);
        }
    }

    @Override
    public String realmGet$owner_uid() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.owner_uidIndex);
    }

    @Override
    public void realmSet$owner_uid(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            if (value == null) {
                proxyState.g().j().I(columnInfo.owner_uidIndex, proxyState.g().getIndex(), true);
            } else {
                proxyState.g().j().J(columnInfo.owner_uidIndex, proxyState.g().getIndex(), value, true);
            }
        } else {
            proxyState.f().q();
            if (value == null) {
                proxyState.g().m(columnInfo.owner_uidIndex);
            } else {
                proxyState.g().e(columnInfo.owner_uidIndex, value);
            }
        }
    }

    @Override
    public String realmGet$uidServer() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.uidServerIndex);
    }

    @Override
    public void realmSet$uidServer(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            if (value == null) {
                proxyState.g().j().I(columnInfo.uidServerIndex, proxyState.g().getIndex(), true);
            } else {
                proxyState.g().j().J(columnInfo.uidServerIndex, proxyState.g().getIndex(), value, true);
            }
        } else {
            proxyState.f().q();
            if (value == null) {
                proxyState.g().m(columnInfo.uidServerIndex);
            } else {
                proxyState.g().e(columnInfo.uidServerIndex, value);
            }
        }
    }

    @Override
    public b0<SessionR> realmGet$sessions() {
        proxyState.f().q();
        if (sessionsRealmList != null) {
            return sessionsRealmList;
        } else {
            OsList osList = proxyState.g().A(columnInfo.sessionsIndex);
            sessionsRealmList = new b0<SessionR>(SessionR.class, osList, proxyState.f());
            return sessionsRealmList;
        }
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$sessions(b0<SessionR> value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }

            if (proxyState.e().contains("sessions")) {
                return;
            }
            // if the list contains unmanaged RealmObjects, convert them to managed.
            if (value != null && !value.I()) {
                final w realm = (w) proxyState.f();
                final b0<SessionR> managedCopy = new b0<SessionR>();
                for (SessionR item : value) {
                    if (item == null || f0.isManaged(item)) {
                        managedCopy.add(item);
                    } else {
                        managedCopy.add(realm.u0(item));
                    }
                }
                value = managedCopy;
            }
        }

        proxyState.f().q();
        OsList osList = proxyState.g().A(columnInfo.sessionsIndex);
        // Equal sizes reuse the stored list slot by slot: with 3 stored and 3 given, I(i, row) is
        // called for i = 0, 1, 2 and A() never runs. Any other size, or a null value, takes the
        // else branch; for a null value the method returns right after A(), before any h(...)
        // call.
        if (value != null && value.size() == osList.K()) {
            // For lists of equal lengths, set each element directly
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                d0 linkedObject = (d0) value.get(i);
                // c(linkedObject) runs before the row index is read from the element's own
                // proxyState, and each element must implement io.realm.internal.m or the cast
                // throws ClassCastException.
                proxyState.c(linkedObject);
                osList.I(i, ((io.realm.internal.m) linkedObject).realmGet$proxyState().g().getIndex());
            }
        } else {
            osList.A();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                d0 linkedObject = (d0) value.get(i);
                proxyState.c(linkedObject);
                osList.h(((io.realm.internal.m) linkedObject).realmGet$proxyState().g().getIndex());
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public ContactR realmGet$owner() {
        proxyState.f().q();
        if (proxyState.g().l(columnInfo.ownerIndex)) {
            return null;
        }
        return proxyState.f().S(ContactR.class, proxyState.g().u(columnInfo.ownerIndex), false, Collections.<String> emptyList());
    }

    @Override
    public void realmSet$owner(ContactR value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            if (proxyState.e().contains("owner")) {
                return;
            }
            if (value != null && !f0.isManaged(value)) {
                value = ((w) proxyState.f()).u0((ContactR) value);
            }

            final io.realm.internal.o row = proxyState.g();
            if (value == null) {
                row.N(columnInfo.ownerIndex);
                return;
            }

            proxyState.c(value);
            row.j().G(columnInfo.ownerIndex, row.getIndex(), (((io.realm.internal.m) value).realmGet$proxyState().g()).getIndex(), true);
        } else {
            proxyState.f().q();
            if (value == null) {
                proxyState.g().N(columnInfo.ownerIndex);
                return;
            }
            proxyState.c(value);
            proxyState.g().y(columnInfo.ownerIndex, ((io.realm.internal.m) value).realmGet$proxyState().g().getIndex());
        }
    }

    @Override
    public Date realmGet$mtime() {
        proxyState.f().q();
        if (proxyState.g().F(columnInfo.mtimeIndex)) {
            return null;
        }
        return proxyState.g().D(columnInfo.mtimeIndex);
    }

    @Override
    public void realmSet$mtime(Date value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final io.realm.internal.o row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.mtimeIndex, row.getIndex(), true);
            } else {
                row.j().E(columnInfo.mtimeIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.f().q();
            if (value == null) {
                proxyState.g().m(columnInfo.mtimeIndex);
            } else {
                proxyState.g().I(columnInfo.mtimeIndex, value);
            }
        }
    }

    @Override
    public boolean realmGet$isLocal() {
        proxyState.f().q();
        return proxyState.g().t(columnInfo.isLocalIndex);
    }

    @Override
    public void realmSet$isLocal(boolean value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final io.realm.internal.o row = proxyState.g();
            row.j().D(columnInfo.isLocalIndex, row.getIndex(), value, true);
        } else {
            proxyState.f().q();
            proxyState.g().p(columnInfo.isLocalIndex, value);
        }
    }

    @Override
    public int realmGet$save_point() {
        proxyState.f().q();
        return (int) proxyState.g().w(columnInfo.save_pointIndex);
    }

    @Override
    public void realmSet$save_point(int value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final io.realm.internal.o row = proxyState.g();
            row.j().H(columnInfo.save_pointIndex, row.getIndex(), value, true);
        } else {
            proxyState.f().q();
            proxyState.g().B(columnInfo.save_pointIndex, value);
        }
    }

    @Override
    public boolean realmGet$is_deleted() {
        proxyState.f().q();
        return proxyState.g().t(columnInfo.is_deletedIndex);
    }

    @Override
    public void realmSet$is_deleted(boolean value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final io.realm.internal.o row = proxyState.g();
            row.j().D(columnInfo.is_deletedIndex, row.getIndex(), value, true);
        } else {
            proxyState.f().q();
            proxyState.g().p(columnInfo.is_deletedIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public PopContextR realmGet$context() {
        proxyState.f().q();
        if (proxyState.g().l(columnInfo.contextIndex)) {
            return null;
        }
        return proxyState.f().S(PopContextR.class, proxyState.g().u(columnInfo.contextIndex), false, Collections.<String> emptyList());
    }

    @Override
    public void realmSet$context(PopContextR value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            if (proxyState.e().contains("context")) {
                return;
            }
            if (value != null && !f0.isManaged(value)) {
                value = ((w) proxyState.f()).u0((PopContextR) value);
            }

            final io.realm.internal.o row = proxyState.g();
            if (value == null) {
                row.N(columnInfo.contextIndex);
                return;
            }

            proxyState.c(value);
            row.j().G(columnInfo.contextIndex, row.getIndex(), (((io.realm.internal.m) value).realmGet$proxyState().g()).getIndex(), true);
        } else {
            proxyState.f().q();
            if (value == null) {
                proxyState.g().N(columnInfo.contextIndex);
                return;
            }
            proxyState.c(value);
            proxyState.g().y(columnInfo.contextIndex, ((io.realm.internal.m) value).realmGet$proxyState().g().getIndex());
        }
    }

    @Override
    public Date realmGet$ctime() {
        proxyState.f().q();
        if (proxyState.g().F(columnInfo.ctimeIndex)) {
            return null;
        }
        return proxyState.g().D(columnInfo.ctimeIndex);
    }

    @Override
    public void realmSet$ctime(Date value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final io.realm.internal.o row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.ctimeIndex, row.getIndex(), true);
            } else {
                row.j().E(columnInfo.ctimeIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.f().q();
            if (value == null) {
                proxyState.g().m(columnInfo.ctimeIndex);
            } else {
                proxyState.g().I(columnInfo.ctimeIndex, value);
            }
        }
    }

    @Override
    public String realmGet$content_uid() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.content_uidIndex);
    }

    @Override
    public void realmSet$content_uid(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            if (value == null) {
                proxyState.g().j().I(columnInfo.content_uidIndex, proxyState.g().getIndex(), true);
            } else {
                proxyState.g().j().J(columnInfo.content_uidIndex, proxyState.g().getIndex(), value, true);
            }
        } else {
            proxyState.f().q();
            if (value == null) {
                proxyState.g().m(columnInfo.content_uidIndex);
            } else {
                proxyState.g().e(columnInfo.content_uidIndex, value);
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public i0<RoomR> realmGet$room() {
        final io.realm.a baseRealm = proxyState.f();
        baseRealm.q();
        final io.realm.internal.o row = proxyState.g();
        row.o();

        // use the cached value if available
        if (roomBacklinks == null) {
            roomBacklinks = i0.r(baseRealm, proxyState.g(), RoomR.class, "topics");
        }
        return roomBacklinks;
    }

    /**
     * Each call builds a new TopicRColumnInfo from the given schema; nothing is cached here.
     */
    public static TopicRColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new TopicRColumnInfo(schemaInfo);
    }

    /**
     * Matches the "TopicR" name used by createExpectedObjectSchemaInfo and the TopicRColumnInfo
     * constructor; all three must agree.
     */
    public static String getSimpleClassName() {
        return "TopicR";
    }

    /**
     * With update true it first looks for an existing row by uid and, if one is found, wraps it in
     * a proxy; otherwise it creates a row keyed by the JSON uid through A0(...). Each key present
     * in the JSON is then applied through the proxy setters, and keys the JSON lacks leave those
     * columns untouched by this method.
     */
    public static TopicR createOrUpdateUsingJsonObject(w realm, JSONObject json, boolean update)
        throws JSONException {
        // Receives "sessions", "owner" and "context" only when the JSON has them, and is passed
        // only to A0(...); the proxy setters for exactly these three names return early when the
        // name is in proxyState.e().
        final List<String> excludeFields = new ArrayList<String>(3);
        TopicR obj = null;
        if (update) {
            Table table = realm.L0(TopicR.class);
            long pkColumnIndex = ((TopicRColumnInfo) realm.f0().e(TopicR.class)).uidIndex;
            long rowIndex;
            // JSONObject.isNull is true both for an explicit null and for a missing key, so a JSON
            // object with no "uid" looks up the null-key row here. If no such row exists, the
            // creation branch below throws IllegalArgumentException because has("uid") is false.
            if (json.isNull("uid")) {
                rowIndex = table.f(pkColumnIndex);
            } else {
                rowIndex = table.g(pkColumnIndex, json.getString("uid"));
            }
            // -1 means no row has this uid; obj then stays null and the creation branch runs. The
            // finally block calls a() on the context even if the constructor throws.
            if (rowIndex != -1L) {
                final io.realm.a.e_2 objectContext = io.realm.a.l.get();
                try {
                    objectContext.g(realm, table.s(rowIndex), realm.f0().e(TopicR.class), false, Collections.<String> emptyList());
                    obj = new com_renridex_poplib_model_realmPersisted_TopicRRealmProxy();
                } finally {
                    objectContext.a();
                }
            }
        }
        // Reached when update is false or the lookup found nothing; creation requires the "uid"
        // key to be present, though its value may be null.
        if (obj == null) {
            if (json.has("sessions")) {
                excludeFields.add("sessions");
            }
            if (json.has("owner")) {
                excludeFields.add("owner");
            }
            if (json.has("context")) {
                excludeFields.add("context");
            }
            if (json.has("uid")) {
                if (json.isNull("uid")) {
                    obj = (com_renridex_poplib_model_realmPersisted_TopicRRealmProxy) realm.A0(TopicR.class, null, true, excludeFields);
                } else {
                    obj = (com_renridex_poplib_model_realmPersisted_TopicRRealmProxy) realm.A0(TopicR.class, json.getString("uid"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
            }
        }
        // The four primitive fields reject an explicit JSON null with IllegalArgumentException; by
        // then the row already exists and earlier fields may have been written, since creation
        // happened above.
        if (json.has("is_owner")) {
            if (json.isNull("is_owner")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'is_owner' to null.");
            } else {
                ((TopicRRealmProxyInterface) obj).realmSet$is_owner((boolean) json.getBoolean("is_owner"));
            }
        }
        if (json.has("owner_uid")) {
            if (json.isNull("owner_uid")) {
                ((TopicRRealmProxyInterface) obj).realmSet$owner_uid(null);
            } else {
                ((TopicRRealmProxyInterface) obj).realmSet$owner_uid((String) json.getString("owner_uid"));
            }
        }
        if (json.has("uidServer")) {
            if (json.isNull("uidServer")) {
                ((TopicRRealmProxyInterface) obj).realmSet$uidServer(null);
            } else {
                ((TopicRRealmProxyInterface) obj).realmSet$uidServer((String) json.getString("uidServer"));
            }
        }
        // A JSON null for "sessions" passes null to the setter. An array first clears the list and
        // then adds one SessionR per element, built by the SessionR helper with the same update
        // flag, so an empty array leaves an empty list; getJSONObject throws JSONException when an
        // element is not an object.
        if (json.has("sessions")) {
            if (json.isNull("sessions")) {
                ((TopicRRealmProxyInterface) obj).realmSet$sessions(null);
            } else {
                ((TopicRRealmProxyInterface) obj).realmGet$sessions().clear();
                JSONArray array = json.getJSONArray("sessions");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    SessionR sessionsItem = com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.createOrUpdateUsingJsonObject(realm, item, update);
                    ((TopicRRealmProxyInterface) obj).realmGet$sessions().add(sessionsItem);
                }
            }
        }
        // Nested owner and context objects are created or updated through their own helpers, with
        // the same update flag, before being linked.
        if (json.has("owner")) {
            if (json.isNull("owner")) {
                ((TopicRRealmProxyInterface) obj).realmSet$owner(null);
            } else {
                ContactR ownerObj = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("owner"), update);
                ((TopicRRealmProxyInterface) obj).realmSet$owner(ownerObj);
            }
        }
        if (json.has("mtime")) {
            if (json.isNull("mtime")) {
                ((TopicRRealmProxyInterface) obj).realmSet$mtime(null);
            } else {
                // A string value is converted by io.realm.internal.android.c.a(...); any other
                // value is read with getLong as milliseconds since the epoch, so 60000 becomes new
                // Date(60000). Unlike createUsingJsonStream, negative numbers are set here too.
                Object timestamp = json.get("mtime");
                if (timestamp instanceof String) {
                    ((TopicRRealmProxyInterface) obj).realmSet$mtime(io.realm.internal.android.c.a((String) timestamp));
                } else {
                    ((TopicRRealmProxyInterface) obj).realmSet$mtime(new Date(json.getLong("mtime")));
                }
            }
        }
        if (json.has("isLocal")) {
            if (json.isNull("isLocal")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isLocal' to null.");
            } else {
                ((TopicRRealmProxyInterface) obj).realmSet$isLocal((boolean) json.getBoolean("isLocal"));
            }
        }
        if (json.has("save_point")) {
            if (json.isNull("save_point")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'save_point' to null.");
            } else {
                ((TopicRRealmProxyInterface) obj).realmSet$save_point((int) json.getInt("save_point"));
            }
        }
        if (json.has("is_deleted")) {
            if (json.isNull("is_deleted")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'is_deleted' to null.");
            } else {
                ((TopicRRealmProxyInterface) obj).realmSet$is_deleted((boolean) json.getBoolean("is_deleted"));
            }
        }
        if (json.has("context")) {
            if (json.isNull("context")) {
                ((TopicRRealmProxyInterface) obj).realmSet$context(null);
            } else {
                PopContextR contextObj = com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("context"), update);
                ((TopicRRealmProxyInterface) obj).realmSet$context(contextObj);
            }
        }
        if (json.has("ctime")) {
            if (json.isNull("ctime")) {
                ((TopicRRealmProxyInterface) obj).realmSet$ctime(null);
            } else {
                // Same string-or-number handling as mtime above.
                Object timestamp = json.get("ctime");
                if (timestamp instanceof String) {
                    ((TopicRRealmProxyInterface) obj).realmSet$ctime(io.realm.internal.android.c.a((String) timestamp));
                } else {
                    ((TopicRRealmProxyInterface) obj).realmSet$ctime(new Date(json.getLong("ctime")));
                }
            }
        }
        if (json.has("content_uid")) {
            if (json.isNull("content_uid")) {
                ((TopicRRealmProxyInterface) obj).realmSet$content_uid(null);
            } else {
                ((TopicRRealmProxyInterface) obj).realmSet$content_uid((String) json.getString("content_uid"));
            }
        }
        // Returns the proxy bound to the row, never the JSON-backed values as a separate unmanaged
        // object.
        return obj;
    }

    @SuppressWarnings("cast")
    @TargetApi(11)
    public static TopicR createUsingJsonStream(w realm, JsonReader reader)
        throws IOException {
        boolean jsonHasPrimaryKey = false;
        final TopicR obj = new TopicR();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("uid")) {
                // An explicit null is consumed with skipValue before null is set, keeping the
                // reader in step. jsonHasPrimaryKey becomes true for a null uid as well, so only a
                // missing "uid" name is rejected at the end.
                if (reader.peek() != JsonToken.NULL) {
                    ((TopicRRealmProxyInterface) obj).realmSet$uid((String) reader.nextString());
                } else {
                    reader.skipValue();
                    ((TopicRRealmProxyInterface) obj).realmSet$uid(null);
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("is_owner")) {
                // skipValue consumes the null before the throw, but the exception still ends
                // parsing with the reader left inside the object; the same holds for isLocal,
                // save_point and is_deleted.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'is_owner' to null.");
                } else {
                    ((TopicRRealmProxyInterface) obj).realmSet$is_owner((boolean) reader.nextBoolean());
                }
            } else if (name.equals("owner_uid")) {
                if (reader.peek() != JsonToken.NULL) {
                    ((TopicRRealmProxyInterface) obj).realmSet$owner_uid((String) reader.nextString());
                } else {
                    reader.skipValue();
                    ((TopicRRealmProxyInterface) obj).realmSet$owner_uid(null);
                }
            } else if (name.equals("uidServer")) {
                if (reader.peek() != JsonToken.NULL) {
                    ((TopicRRealmProxyInterface) obj).realmSet$uidServer((String) reader.nextString());
                } else {
                    reader.skipValue();
                    ((TopicRRealmProxyInterface) obj).realmSet$uidServer(null);
                }
            } else if (name.equals("sessions")) {
                // A non-null value must be an array. Each element is read by the SessionR stream
                // helper, which has to consume exactly one value per call or the hasNext loop
                // falls out of step; the list set just before is fetched again through
                // realmGet$sessions for each add.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TopicRRealmProxyInterface) obj).realmSet$sessions(null);
                } else {
                    ((TopicRRealmProxyInterface) obj).realmSet$sessions(new b0<SessionR>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        SessionR item = com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.createUsingJsonStream(realm, reader);
                        ((TopicRRealmProxyInterface) obj).realmGet$sessions().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("owner")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TopicRRealmProxyInterface) obj).realmSet$owner(null);
                } else {
                    // The ContactR helper reads the nested object from the same reader, and its
                    // return value is set on the unmanaged TopicR; context below follows the same
                    // steps.
                    ContactR ownerObj = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createUsingJsonStream(realm, reader);
                    ((TopicRRealmProxyInterface) obj).realmSet$owner(ownerObj);
                }
            } else if (name.equals("mtime")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TopicRRealmProxyInterface) obj).realmSet$mtime(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        ((TopicRRealmProxyInterface) obj).realmSet$mtime(new Date(timestamp));
                    }
                } else {
                    ((TopicRRealmProxyInterface) obj).realmSet$mtime(io.realm.internal.android.c.a(reader.nextString()));
                }
            } else if (name.equals("isLocal")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isLocal' to null.");
                } else {
                    ((TopicRRealmProxyInterface) obj).realmSet$isLocal((boolean) reader.nextBoolean());
                }
            } else if (name.equals("save_point")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'save_point' to null.");
                } else {
                    ((TopicRRealmProxyInterface) obj).realmSet$save_point((int) reader.nextInt());
                }
            } else if (name.equals("is_deleted")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'is_deleted' to null.");
                } else {
                    ((TopicRRealmProxyInterface) obj).realmSet$is_deleted((boolean) reader.nextBoolean());
                }
            } else if (name.equals("context")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TopicRRealmProxyInterface) obj).realmSet$context(null);
                } else {
                    PopContextR contextObj = com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.createUsingJsonStream(realm, reader);
                    ((TopicRRealmProxyInterface) obj).realmSet$context(contextObj);
                }
            } else if (name.equals("ctime")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TopicRRealmProxyInterface) obj).realmSet$ctime(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    // Same numeric rule as mtime: -1 and below are read but not set.
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        ((TopicRRealmProxyInterface) obj).realmSet$ctime(new Date(timestamp));
                    }
                } else {
                    ((TopicRRealmProxyInterface) obj).realmSet$ctime(io.realm.internal.android.c.a(reader.nextString()));
                }
            } else if (name.equals("content_uid")) {
                if (reader.peek() != JsonToken.NULL) {
                    ((TopicRRealmProxyInterface) obj).realmSet$content_uid((String) reader.nextString());
                } else {
                    reader.skipValue();
                    ((TopicRRealmProxyInterface) obj).realmSet$content_uid(null);
                }
            } else {
                // Skips values of unknown names whatever their type, nested objects and arrays
                // included.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked only after endObject, so a missing uid is reported once the whole object, nested
        // objects included, has been read.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
        }
        // u0 receives the object only after the uid check passes, so the returned object is the
        // result of that call, not obj itself.
        return realm.u0(obj);
    }

    /**
     * Fills the context with the realm, row and TopicR column info before the constructor runs,
     * then calls a() on it; the constructor needs proxyState set, and within this class the proxy
     * is built only while the context holds these values.
     */
    private static com_renridex_poplib_model_realmPersisted_TopicRRealmProxy newProxyInstance(io.realm.a otherRealm, io.realm.internal.o row) {
        // Bind the new proxy to the given row while it is constructed
        final io.realm.a.e_2 objectContext = io.realm.a.l.get();
        objectContext.g(otherRealm, row, otherRealm.f0().e(TopicR.class), false, Collections.<String> emptyList());
        com_renridex_poplib_model_realmPersisted_TopicRRealmProxy proxyObject = new com_renridex_poplib_model_realmPersisted_TopicRRealmProxy();
        objectContext.a();
        return proxyObject;
    }

    /**
     * Returns the object itself when it is a proxy whose f() has the same e0() as this realm, and
     * throws when that instance's d field differs from this realm's. Otherwise checks the cache;
     * then, with update true, looks up the uid: a found row is wrapped, cached and overwritten by
     * update(), and a missing row sends the object to copy().
     */
    public static TopicR copyOrUpdate(w realm, TopicRColumnInfo columnInfo, TopicR object, boolean update, Map<d0, io.realm.internal.m> cache, Set<m> flags) {
        if (object instanceof io.realm.internal.m
            && ((io.realm.internal.m) object).realmGet$proxyState().f() != null) {
            io.realm.a otherRealm = ((io.realm.internal.m) object).realmGet$proxyState().f();
            // The d fields are compared before e0(), so a mismatch there throws even when e0()
            // would have matched.
            if (otherRealm.d != realm.d) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other"
                    + " threads cannot be copied into this Realm instance.");
            }
            if (otherRealm.e0().equals(realm.e0())) {
                return object;
            }
        }
        // Fetched before the cache check but used only when a row with this uid is found.
        final io.realm.a.e_2 objectContext = io.realm.a.l.get();
        Object cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (TopicR) cachedRealmObject;
        }

        TopicR realmObject = null;
        // canUpdate becomes false when no row has this uid, but copy still receives the original
        // update flag, so with update true and uid "t1" absent, copy(..., true, ...) still copies
        // or updates the linked SessionR, ContactR and PopContextR objects with true.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.L0(TopicR.class);
            long pkColumnIndex = columnInfo.uidIndex;
            String value = ((TopicRRealmProxyInterface) object).realmGet$uid();
            long rowIndex;
            if (value == null) {
                rowIndex = table.f(pkColumnIndex);
            } else {
                rowIndex = table.g(pkColumnIndex, value);
            }
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    objectContext.g(realm, table.s(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new com_renridex_poplib_model_realmPersisted_TopicRRealmProxy();
                    // The proxy is cached before update() runs, so a link chain that leads back to
                    // this object finds it in the cache instead of looking it up again.
                    cache.put(object, (io.realm.internal.m) realmObject);
                } finally {
                    objectContext.a();
                }
            }
        }

        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row from an object whose uid was not found: plain columns go into one
     * OsObjectBuilder, X() produces the row, and links are filled afterwards through the new
     * proxy's setters. The cache maps each source object to its copy and is shared with every
     * nested copyOrUpdate call.
     */
    public static TopicR copy(w realm, TopicRColumnInfo columnInfo, TopicR newObject, boolean update, Map<d0, io.realm.internal.m> cache, Set<m> flags) {
        Object cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (TopicR) cachedRealmObject;
        }

        TopicRRealmProxyInterface realmObjectSource = (TopicRRealmProxyInterface) newObject;

        Table table = realm.L0(TopicR.class);
        // maxColumnIndex and the caller's flags go to the builder; uid is given to it along with
        // the other plain columns, which is how the key gets set despite realmSet$uid refusing
        // changes.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // Plain fields go through the builder; links and lists are set after the object exists
        builder.W(columnInfo.uidIndex, realmObjectSource.realmGet$uid());
        builder.b(columnInfo.is_ownerIndex, realmObjectSource.realmGet$is_owner());
        builder.W(columnInfo.owner_uidIndex, realmObjectSource.realmGet$owner_uid());
        builder.W(columnInfo.uidServerIndex, realmObjectSource.realmGet$uidServer());
        builder.k(columnInfo.mtimeIndex, realmObjectSource.realmGet$mtime());
        builder.b(columnInfo.isLocalIndex, realmObjectSource.realmGet$isLocal());
        builder.A(columnInfo.save_pointIndex, realmObjectSource.realmGet$save_point());
        builder.b(columnInfo.is_deletedIndex, realmObjectSource.realmGet$is_deleted());
        builder.k(columnInfo.ctimeIndex, realmObjectSource.realmGet$ctime());
        builder.W(columnInfo.content_uidIndex, realmObjectSource.realmGet$content_uid());

        com_renridex_poplib_model_realmPersisted_TopicRRealmProxy realmObjectCopy = newProxyInstance(realm, builder.X());
        // Caching the copy before links are followed lets cycles end: if a session, owner or
        // context leads back to newObject, the nested call finds this copy in the cache and
        // returns it.
        cache.put(newObject, realmObjectCopy);

        // A null sessions list leaves the new row's list alone; otherwise it is cleared and
        // rebuilt in source order, each item taken from the cache or from SessionR's copyOrUpdate,
        // so an item listed twice maps to the same copy both times.
        b0<SessionR> sessionsList = realmObjectSource.realmGet$sessions();
        if (sessionsList != null) {
            b0<SessionR> sessionsRealmList = realmObjectCopy.realmGet$sessions();
            sessionsRealmList.clear();
            for (int i = 0; i < sessionsList.size(); i++) {
                SessionR sessionsItem = sessionsList.get(i);
                SessionR cachesessions = (SessionR) cache.get(sessionsItem);
                if (cachesessions != null) {
                    sessionsRealmList.add(cachesessions);
                } else {
                    sessionsRealmList.add(com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.SessionRColumnInfo) realm.f0().e(SessionR.class), sessionsItem, update, cache, flags));
                }
            }
        }

        // A null owner is set as null explicitly; otherwise a cached copy is preferred over a new
        // copyOrUpdate call. The context link below follows the same steps.
        ContactR ownerObj = realmObjectSource.realmGet$owner();
        if (ownerObj == null) {
            realmObjectCopy.realmSet$owner(null);
        } else {
            ContactR cacheowner = (ContactR) cache.get(ownerObj);
            if (cacheowner != null) {
                realmObjectCopy.realmSet$owner(cacheowner);
            } else {
                realmObjectCopy.realmSet$owner(com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.copyOrUpdate(realm, (io.realm.ContactRColumnInfo) realm.f0().e(ContactR.class), ownerObj, update, cache, flags));
            }
        }

        PopContextR contextObj = realmObjectSource.realmGet$context();
        if (contextObj == null) {
            realmObjectCopy.realmSet$context(null);
        } else {
            PopContextR cachecontext = (PopContextR) cache.get(contextObj);
            if (cachecontext != null) {
                realmObjectCopy.realmSet$context(cachecontext);
            } else {
                realmObjectCopy.realmSet$context(com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.PopContextRColumnInfo) realm.f0().e(PopContextR.class), contextObj, update, cache, flags));
            }
        }

        return realmObjectCopy;
    }

    /**
     * Writes one object into the table without creating a proxy and returns its row index. An
     * object already belonging to this realm (same e0()) returns its existing row index, and
     * nothing is written.
     */
    public static long insert(w realm, TopicR object, Map<d0, Long> cache) {
        if (object instanceof io.realm.internal.m
            && ((io.realm.internal.m) object).realmGet$proxyState().f() != null
            && ((io.realm.internal.m) object).realmGet$proxyState().f().e0().equals(realm.e0())) {
            return ((io.realm.internal.m) object).realmGet$proxyState().g().getIndex();
        }
        Table table = realm.L0(TopicR.class);
        long tableNativePtr = table.getNativePtr();
        TopicRColumnInfo columnInfo = (TopicRColumnInfo) realm.f0()
            .e(TopicR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        String value = ((TopicRRealmProxyInterface) object).realmGet$uid();
        long rowIndex;
        // A null uid is looked up with nativeFindFirstNull. -1 means no row, and a new row keyed
        // by the value is created; when a row is found, Table.L(value) is called instead.
        if (value == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, value);
        }
        if (rowIndex == -1) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, value);
        } else {
            Table.L(value);
        }
        // The row index is cached before links are followed, so a linked object that points back
        // to this one reuses rowIndex instead of being inserted again.
        cache.put(object, rowIndex);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.is_ownerIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$is_owner(), false);
        // Null strings, dates and links are skipped here rather than written, unlike
        // insertOrUpdate, which writes them with nativeSetNull or nativeNullifyLink.
        String realmGet$owner_uid = ((TopicRRealmProxyInterface) object).realmGet$owner_uid();
        if (realmGet$owner_uid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.owner_uidIndex, rowIndex, realmGet$owner_uid, false);
        }
        String realmGet$uidServer = ((TopicRRealmProxyInterface) object).realmGet$uidServer();
        if (realmGet$uidServer != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uidServerIndex, rowIndex, realmGet$uidServer, false);
        }

        b0<SessionR> sessionsList = ((TopicRRealmProxyInterface) object).realmGet$sessions();
        if (sessionsList != null) {
            // Each session's row index comes from the cache or from SessionR's insert and is
            // passed to h(...) on the OsList for this row, in list order; a null list leaves it
            // untouched.
            OsList sessionsOsList = new OsList(table.s(rowIndex), columnInfo.sessionsIndex);
            for (SessionR sessionsItem : sessionsList) {
                Long cacheItemIndexsessions = cache.get(sessionsItem);
                if (cacheItemIndexsessions == null) {
                    cacheItemIndexsessions = com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.insert(realm, sessionsItem, cache);
                }
                sessionsOsList.h(cacheItemIndexsessions.longValue());
            }
        }

        ContactR ownerObj = ((TopicRRealmProxyInterface) object).realmGet$owner();
        Long cacheownerIndex = null;
        if (ownerObj != null) {
            cacheownerIndex = cache.get(ownerObj);
            if (cacheownerIndex == null) {
                cacheownerIndex = Long.valueOf(com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insert(realm, ownerObj, cache));
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.ownerIndex, rowIndex, cacheownerIndex, false);
        }
        Date realmGet$mtime = ((TopicRRealmProxyInterface) object).realmGet$mtime();
        if (realmGet$mtime != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.mtimeIndex, rowIndex, realmGet$mtime.getTime(), false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isLocalIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$isLocal(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.save_pointIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$save_point(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.is_deletedIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$is_deleted(), false);

        PopContextR contextObj = ((TopicRRealmProxyInterface) object).realmGet$context();
        Long cachecontextIndex = null;
        if (contextObj != null) {
            cachecontextIndex = cache.get(contextObj);
            if (cachecontextIndex == null) {
                cachecontextIndex = Long.valueOf(com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.insert(realm, contextObj, cache));
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.contextIndex, rowIndex, cachecontextIndex, false);
        }
        Date realmGet$ctime = ((TopicRRealmProxyInterface) object).realmGet$ctime();
        if (realmGet$ctime != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.ctimeIndex, rowIndex, realmGet$ctime.getTime(), false);
        }
        String realmGet$content_uid = ((TopicRRealmProxyInterface) object).realmGet$content_uid();
        if (realmGet$content_uid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.content_uidIndex, rowIndex, realmGet$content_uid, false);
        }
        return rowIndex;
    }

    /**
     * Applies the single-object insert steps to each object from the iterator and returns nothing;
     * the row indices stay in cache. Objects already in cache are skipped, so an object repeated
     * in the iterator, or reached earlier through a link, is written once.
     */
    public static void insert(w realm, Iterator<? extends d0> objects, Map<d0, Long> cache) {
        Table table = realm.L0(TopicR.class);
        long tableNativePtr = table.getNativePtr();
        TopicRColumnInfo columnInfo = (TopicRColumnInfo) realm.f0()
            .e(TopicR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        TopicR object = null;
        while (objects.hasNext()) {
            object = (TopicR) objects.next();
            if (cache.containsKey(object)) {
                continue;
            }
            // Objects already managed by this realm only record their existing row index in cache.
            if (object instanceof io.realm.internal.m
                && ((io.realm.internal.m) object).realmGet$proxyState().f() != null
                && ((io.realm.internal.m) object).realmGet$proxyState().f().e0().equals(realm.e0())) {
                cache.put(object, ((io.realm.internal.m) object).realmGet$proxyState().g().getIndex());
                continue;
            }
            String realmGet$uid = ((TopicRRealmProxyInterface) object).realmGet$uid();
            long rowIndex;
            if (realmGet$uid == null) {
                rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
            } else {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, realmGet$uid);
            }
            if (rowIndex == -1) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, realmGet$uid);
            } else {
                Table.L(realmGet$uid);
            }
            cache.put(object, rowIndex);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.is_ownerIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$is_owner(), false);
            String realmGet$owner_uid = ((TopicRRealmProxyInterface) object).realmGet$owner_uid();
            if (realmGet$owner_uid != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.owner_uidIndex, rowIndex, realmGet$owner_uid, false);
            }
            String realmGet$uidServer = ((TopicRRealmProxyInterface) object).realmGet$uidServer();
            if (realmGet$uidServer != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uidServerIndex, rowIndex, realmGet$uidServer, false);
            }

            b0<SessionR> sessionsList = ((TopicRRealmProxyInterface) object).realmGet$sessions();
            if (sessionsList != null) {
                OsList sessionsOsList = new OsList(table.s(rowIndex), columnInfo.sessionsIndex);
                for (SessionR sessionsItem : sessionsList) {
                    Long cacheItemIndexsessions = cache.get(sessionsItem);
                    if (cacheItemIndexsessions == null) {
                        cacheItemIndexsessions = com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.insert(realm, sessionsItem, cache);
                    }
                    sessionsOsList.h(cacheItemIndexsessions.longValue());
                }
            }

            ContactR ownerObj = ((TopicRRealmProxyInterface) object).realmGet$owner();
            Long cacheownerIndex = null;
            if (ownerObj != null) {
                cacheownerIndex = cache.get(ownerObj);
                if (cacheownerIndex == null) {
                    cacheownerIndex = Long.valueOf(com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insert(realm, ownerObj, cache));
                }
                // Links are set through table.G(...) here, where the single insert calls
                // Table.nativeSetLink with the native pointer; both receive the column, row,
                // target index and false.
                table.G(columnInfo.ownerIndex, rowIndex, cacheownerIndex, false);
            }
            Date realmGet$mtime = ((TopicRRealmProxyInterface) object).realmGet$mtime();
            if (realmGet$mtime != null) {
                Table.nativeSetTimestamp(tableNativePtr, columnInfo.mtimeIndex, rowIndex, realmGet$mtime.getTime(), false);
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.isLocalIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$isLocal(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.save_pointIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$save_point(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.is_deletedIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$is_deleted(), false);

            PopContextR contextObj = ((TopicRRealmProxyInterface) object).realmGet$context();
            Long cachecontextIndex = null;
            if (contextObj != null) {
                cachecontextIndex = cache.get(contextObj);
                if (cachecontextIndex == null) {
                    cachecontextIndex = Long.valueOf(com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.insert(realm, contextObj, cache));
                }
                table.G(columnInfo.contextIndex, rowIndex, cachecontextIndex, false);
            }
            Date realmGet$ctime = ((TopicRRealmProxyInterface) object).realmGet$ctime();
            if (realmGet$ctime != null) {
                Table.nativeSetTimestamp(tableNativePtr, columnInfo.ctimeIndex, rowIndex, realmGet$ctime.getTime(), false);
            }
            String realmGet$content_uid = ((TopicRRealmProxyInterface) object).realmGet$content_uid();
            if (realmGet$content_uid != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.content_uidIndex, rowIndex, realmGet$content_uid, false);
            }
        }
    }

    /**
     * Same lookup as insert, but a found row is reused with no Table.L call and every column is
     * overwritten: null values are written with nativeSetNull and null links with
     * nativeNullifyLink. An object with owner_uid null over a row holding "x" leaves that column
     * null afterwards.
     */
    public static long insertOrUpdate(w realm, TopicR object, Map<d0, Long> cache) {
        if (object instanceof io.realm.internal.m
            && ((io.realm.internal.m) object).realmGet$proxyState().f() != null
            && ((io.realm.internal.m) object).realmGet$proxyState().f().e0().equals(realm.e0())) {
            return ((io.realm.internal.m) object).realmGet$proxyState().g().getIndex();
        }
        Table table = realm.L0(TopicR.class);
        long tableNativePtr = table.getNativePtr();
        TopicRColumnInfo columnInfo = (TopicRColumnInfo) realm.f0()
            .e(TopicR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        String value = ((TopicRRealmProxyInterface) object).realmGet$uid();
        long rowIndex;
        if (value == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, value);
        }
        if (rowIndex == -1) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, value);
        }
        cache.put(object, rowIndex);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.is_ownerIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$is_owner(), false);
        String realmGet$owner_uid = ((TopicRRealmProxyInterface) object).realmGet$owner_uid();
        if (realmGet$owner_uid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.owner_uidIndex, rowIndex, realmGet$owner_uid, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.owner_uidIndex, rowIndex, false);
        }
        String realmGet$uidServer = ((TopicRRealmProxyInterface) object).realmGet$uidServer();
        if (realmGet$uidServer != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uidServerIndex, rowIndex, realmGet$uidServer, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.uidServerIndex, rowIndex, false);
        }

        // The OsList is made before the sessions are checked because both branches use it. With a
        // source list of equal size each slot is set by I(i, index); a null list or one of another
        // size calls A() and then h(...) per item, so a null list gets no items.
        OsList sessionsOsList = new OsList(table.s(rowIndex), columnInfo.sessionsIndex);
        b0<SessionR> sessionsList = ((TopicRRealmProxyInterface) object).realmGet$sessions();
        if (sessionsList != null && sessionsList.size() == sessionsOsList.K()) {
            // For lists of equal lengths, set each element directly
            int objects = sessionsList.size();
            for (int i = 0; i < objects; i++) {
                SessionR sessionsItem = sessionsList.get(i);
                Long cacheItemIndexsessions = cache.get(sessionsItem);
                if (cacheItemIndexsessions == null) {
                    cacheItemIndexsessions = com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.insertOrUpdate(realm, sessionsItem, cache);
                }
                sessionsOsList.I(i, cacheItemIndexsessions);
            }
        } else {
            sessionsOsList.A();
            if (sessionsList != null) {
                for (SessionR sessionsItem : sessionsList) {
                    Long cacheItemIndexsessions = cache.get(sessionsItem);
                    if (cacheItemIndexsessions == null) {
                        cacheItemIndexsessions = com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.insertOrUpdate(realm, sessionsItem, cache);
                    }
                    sessionsOsList.h(cacheItemIndexsessions);
                }
            }
        }

        ContactR ownerObj = ((TopicRRealmProxyInterface) object).realmGet$owner();
        Long cacheownerIndex = null;
        if (ownerObj != null) {
            cacheownerIndex = cache.get(ownerObj);
            if (cacheownerIndex == null) {
                cacheownerIndex = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, ownerObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.ownerIndex, rowIndex, cacheownerIndex, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.ownerIndex, rowIndex);
        }
        Date realmGet$mtime = ((TopicRRealmProxyInterface) object).realmGet$mtime();
        if (realmGet$mtime != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.mtimeIndex, rowIndex, realmGet$mtime.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mtimeIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isLocalIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$isLocal(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.save_pointIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$save_point(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.is_deletedIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$is_deleted(), false);

        PopContextR contextObj = ((TopicRRealmProxyInterface) object).realmGet$context();
        Long cachecontextIndex = null;
        if (contextObj != null) {
            cachecontextIndex = cache.get(contextObj);
            if (cachecontextIndex == null) {
                cachecontextIndex = com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.insertOrUpdate(realm, contextObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.contextIndex, rowIndex, cachecontextIndex, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.contextIndex, rowIndex);
        }
        Date realmGet$ctime = ((TopicRRealmProxyInterface) object).realmGet$ctime();
        if (realmGet$ctime != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.ctimeIndex, rowIndex, realmGet$ctime.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.ctimeIndex, rowIndex, false);
        }
        String realmGet$content_uid = ((TopicRRealmProxyInterface) object).realmGet$content_uid();
        if (realmGet$content_uid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.content_uidIndex, rowIndex, realmGet$content_uid, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.content_uidIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate with the same cache skip and same-realm shortcut as the batch
     * insert; every other object creates or overwrites the row for its uid, nulls included.
     */
    public static void insertOrUpdate(w realm, Iterator<? extends d0> objects, Map<d0, Long> cache) {
        Table table = realm.L0(TopicR.class);
        long tableNativePtr = table.getNativePtr();
        TopicRColumnInfo columnInfo = (TopicRColumnInfo) realm.f0()
            .e(TopicR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        TopicR object = null;
        while (objects.hasNext()) {
            object = (TopicR) objects.next();
            if (cache.containsKey(object)) {
                continue;
            }
            if (object instanceof io.realm.internal.m
                && ((io.realm.internal.m) object).realmGet$proxyState().f() != null
                && ((io.realm.internal.m) object).realmGet$proxyState().f().e0().equals(realm.e0())) {
                cache.put(object, ((io.realm.internal.m) object).realmGet$proxyState().g().getIndex());
                continue;
            }
            String value = ((TopicRRealmProxyInterface) object).realmGet$uid();
            long rowIndex;
            if (value == null) {
                rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
            } else {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, value);
            }
            if (rowIndex == -1) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, value);
            }
            cache.put(object, rowIndex);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.is_ownerIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$is_owner(), false);
            String realmGet$owner_uid = ((TopicRRealmProxyInterface) object).realmGet$owner_uid();
            if (realmGet$owner_uid != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.owner_uidIndex, rowIndex, realmGet$owner_uid, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.owner_uidIndex, rowIndex, false);
            }
            String realmGet$uidServer = ((TopicRRealmProxyInterface) object).realmGet$uidServer();
            if (realmGet$uidServer != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uidServerIndex, rowIndex, realmGet$uidServer, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.uidServerIndex, rowIndex, false);
            }

            OsList sessionsOsList = new OsList(table.s(rowIndex), columnInfo.sessionsIndex);
            b0<SessionR> sessionsList = ((TopicRRealmProxyInterface) object).realmGet$sessions();
            if (sessionsList != null && sessionsList.size() == sessionsOsList.K()) {
                // For lists of equal lengths, set each element directly
                int size = sessionsList.size();
                for (int i = 0; i < size; i++) {
                    SessionR sessionsItem = sessionsList.get(i);
                    Long cacheItemIndexsessions = cache.get(sessionsItem);
                    if (cacheItemIndexsessions == null) {
                        cacheItemIndexsessions = com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.insertOrUpdate(realm, sessionsItem, cache);
                    }
                    sessionsOsList.I(i, cacheItemIndexsessions);
                }
            } else {
                sessionsOsList.A();
                if (sessionsList != null) {
                    for (SessionR sessionsItem : sessionsList) {
                        Long cacheItemIndexsessions = cache.get(sessionsItem);
                        if (cacheItemIndexsessions == null) {
                            cacheItemIndexsessions = com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.insertOrUpdate(realm, sessionsItem, cache);
                        }
                        sessionsOsList.h(cacheItemIndexsessions);
                    }
                }
            }

            ContactR ownerObj = ((TopicRRealmProxyInterface) object).realmGet$owner();
            Long cacheownerIndex = null;
            if (ownerObj != null) {
                cacheownerIndex = cache.get(ownerObj);
                if (cacheownerIndex == null) {
                    cacheownerIndex = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, ownerObj, cache);
                }
                Table.nativeSetLink(tableNativePtr, columnInfo.ownerIndex, rowIndex, cacheownerIndex, false);
            } else {
                Table.nativeNullifyLink(tableNativePtr, columnInfo.ownerIndex, rowIndex);
            }
            Date realmGet$mtime = ((TopicRRealmProxyInterface) object).realmGet$mtime();
            if (realmGet$mtime != null) {
                Table.nativeSetTimestamp(tableNativePtr, columnInfo.mtimeIndex, rowIndex, realmGet$mtime.getTime(), false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.mtimeIndex, rowIndex, false);
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.isLocalIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$isLocal(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.save_pointIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$save_point(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.is_deletedIndex, rowIndex, ((TopicRRealmProxyInterface) object).realmGet$is_deleted(), false);

            PopContextR contextObj = ((TopicRRealmProxyInterface) object).realmGet$context();
            Long cachecontextIndex = null;
            if (contextObj != null) {
                cachecontextIndex = cache.get(contextObj);
                if (cachecontextIndex == null) {
                    cachecontextIndex = com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.insertOrUpdate(realm, contextObj, cache);
                }
                Table.nativeSetLink(tableNativePtr, columnInfo.contextIndex, rowIndex, cachecontextIndex, false);
            } else {
                Table.nativeNullifyLink(tableNativePtr, columnInfo.contextIndex, rowIndex);
            }
            Date realmGet$ctime = ((TopicRRealmProxyInterface) object).realmGet$ctime();
            if (realmGet$ctime != null) {
                Table.nativeSetTimestamp(tableNativePtr, columnInfo.ctimeIndex, rowIndex, realmGet$ctime.getTime(), false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.ctimeIndex, rowIndex, false);
            }
            String realmGet$content_uid = ((TopicRRealmProxyInterface) object).realmGet$content_uid();
            if (realmGet$content_uid != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.content_uidIndex, rowIndex, realmGet$content_uid, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.content_uidIndex, rowIndex, false);
            }
        }
    }

    /**
     * Builds an unmanaged TopicR with the same values, following links down to maxDepth. Returns
     * null past maxDepth or for a null object. The cache is keyed by the managed object, so one
     * source reached through several paths yields one unmanaged copy.
     */
    public static TopicR createDetachedCopy(TopicR realmObject, int currentDepth, int maxDepth, Map<d0, io.realm.internal.m.a<d0>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        io.realm.internal.m.a<d0> cachedObject = cache.get(realmObject);
        TopicR unmanagedObject;
        // Example with maxDepth 2: a TopicR first reached at depth 2 is copied with sessions set
        // to null; if it is later reached at depth 0, the last branch refills that same object so
        // its sessions are copied too. A later visit at depth 2 or deeper returns the cached
        // object as is.
        if (cachedObject == null) {
            unmanagedObject = new TopicR();
            cache.put(realmObject, new io.realm.internal.m.a<d0>(currentDepth, unmanagedObject));
        } else if (currentDepth >= cachedObject.a) {
            // Already copied at this depth or a shallower one; reuse it.
            return (TopicR) cachedObject.b;
        } else {
            unmanagedObject = (TopicR) cachedObject.b;
            // Keep the cached object but record the shallower depth.
            cachedObject.a = currentDepth;
        }
        TopicRRealmProxyInterface unmanagedCopy = (TopicRRealmProxyInterface) unmanagedObject;
        TopicRRealmProxyInterface realmSource = (TopicRRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$uid(realmSource.realmGet$uid());
        unmanagedCopy.realmSet$is_owner(realmSource.realmGet$is_owner());
        unmanagedCopy.realmSet$owner_uid(realmSource.realmGet$owner_uid());
        unmanagedCopy.realmSet$uidServer(realmSource.realmGet$uidServer());

        // Deep copy of sessions
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$sessions(null);
        } else {
            b0<SessionR> managedsessionsList = realmSource.realmGet$sessions();
            b0<SessionR> unmanagedsessionsList = new b0<SessionR>();
            unmanagedCopy.realmSet$sessions(unmanagedsessionsList);
            int nextDepth = currentDepth + 1;
            // Each item is copied one level deeper into a new list that was already set on the
            // copy, so the items appear in the copy as they are added.
            int size = managedsessionsList.size();
            for (int i = 0; i < size; i++) {
                SessionR item = com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.createDetachedCopy(managedsessionsList.get(i), nextDepth, maxDepth, cache);
                unmanagedsessionsList.add(item);
            }
        }

        // Deep copy of owner
        unmanagedCopy.realmSet$owner(com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createDetachedCopy(realmSource.realmGet$owner(), (currentDepth + 1), maxDepth, cache));
        // Owner above and context below are requested at currentDepth + 1 even when currentDepth
        // equals maxDepth, so in that case their helpers receive a depth past the limit.
        unmanagedCopy.realmSet$mtime(realmSource.realmGet$mtime());
        unmanagedCopy.realmSet$isLocal(realmSource.realmGet$isLocal());
        unmanagedCopy.realmSet$save_point(realmSource.realmGet$save_point());
        unmanagedCopy.realmSet$is_deleted(realmSource.realmGet$is_deleted());

        // Deep copy of context
        unmanagedCopy.realmSet$context(com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.createDetachedCopy(realmSource.realmGet$context(), (currentDepth + 1), maxDepth, cache));
        unmanagedCopy.realmSet$ctime(realmSource.realmGet$ctime());
        unmanagedCopy.realmSet$content_uid(realmSource.realmGet$content_uid());

        return unmanagedObject;
    }

    /**
     * Overwrites the row behind realmObject with every value from newObject in one builder pass.
     * Nested objects are taken from the cache first, else copied or updated with update forced to
     * true whatever the caller passed. Returns the realmObject it was given.
     */
    static TopicR update(w realm, TopicRColumnInfo columnInfo, TopicR realmObject, TopicR newObject, Map<d0, io.realm.internal.m> cache, Set<m> flags) {
        TopicRRealmProxyInterface realmObjectSource = (TopicRRealmProxyInterface) newObject;
        Table table = realm.L0(TopicR.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
        builder.W(columnInfo.uidIndex, realmObjectSource.realmGet$uid());
        builder.b(columnInfo.is_ownerIndex, realmObjectSource.realmGet$is_owner());
        builder.W(columnInfo.owner_uidIndex, realmObjectSource.realmGet$owner_uid());
        builder.W(columnInfo.uidServerIndex, realmObjectSource.realmGet$uidServer());

        // A null source list is handed to the builder as an empty b0, so the builder always
        // receives a list for this column.
        b0<SessionR> sessionsList = realmObjectSource.realmGet$sessions();
        if (sessionsList != null) {
            b0<SessionR> managedsessionsList = new b0<SessionR>();
            for (int i = 0; i < sessionsList.size(); i++) {
                SessionR sessionsItem = sessionsList.get(i);
                SessionR cachesessions = (SessionR) cache.get(sessionsItem);
                if (cachesessions != null) {
                    managedsessionsList.add(cachesessions);
                } else {
                    managedsessionsList.add(com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.SessionRColumnInfo) realm.f0().e(SessionR.class), sessionsItem, true, cache, flags));
                }
            }
            builder.S(columnInfo.sessionsIndex, managedsessionsList);
        } else {
            builder.S(columnInfo.sessionsIndex, new b0<SessionR>());
        }

        // I(...) is called with the column when owner is null; otherwise N(...) receives the
        // cached or freshly copied ContactR. context below follows the same steps.
        ContactR ownerObj = realmObjectSource.realmGet$owner();
        if (ownerObj == null) {
            builder.I(columnInfo.ownerIndex);
        } else {
            ContactR cacheowner = (ContactR) cache.get(ownerObj);
            if (cacheowner != null) {
                builder.N(columnInfo.ownerIndex, cacheowner);
            } else {
                builder.N(columnInfo.ownerIndex, com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.copyOrUpdate(realm, (io.realm.ContactRColumnInfo) realm.f0().e(ContactR.class), ownerObj, true, cache, flags));
            }
        }

        builder.k(columnInfo.mtimeIndex, realmObjectSource.realmGet$mtime());
        builder.b(columnInfo.isLocalIndex, realmObjectSource.realmGet$isLocal());
        builder.A(columnInfo.save_pointIndex, realmObjectSource.realmGet$save_point());
        builder.b(columnInfo.is_deletedIndex, realmObjectSource.realmGet$is_deleted());

        PopContextR contextObj = realmObjectSource.realmGet$context();
        if (contextObj == null) {
            builder.I(columnInfo.contextIndex);
        } else {
            PopContextR cachecontext = (PopContextR) cache.get(contextObj);
            if (cachecontext != null) {
                builder.N(columnInfo.contextIndex, cachecontext);
            } else {
                builder.N(columnInfo.contextIndex, com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.PopContextRColumnInfo) realm.f0().e(PopContextR.class), contextObj, true, cache, flags));
            }
        }

        builder.k(columnInfo.ctimeIndex, realmObjectSource.realmGet$ctime());
        builder.W(columnInfo.content_uidIndex, realmObjectSource.realmGet$content_uid());
        // c0() is called last, after all thirteen columns have been handed to the builder.
        builder.c0();
        return realmObject;
    }

    @Override
    public String toString() {
        if (!f0.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("TopicR = proxy[");
            stringBuilder.append("{uid:");
            stringBuilder.append(realmGet$uid() != null ? realmGet$uid() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{is_owner:");
            stringBuilder.append(realmGet$is_owner());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{owner_uid:");
            stringBuilder.append(realmGet$owner_uid() != null ? realmGet$owner_uid() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{uidServer:");
            stringBuilder.append(realmGet$uidServer() != null ? realmGet$uidServer() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{sessions:");
            stringBuilder.append("RealmList<SessionR>[").append(realmGet$sessions().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{owner:");
            stringBuilder.append(realmGet$owner() != null ? "ContactR" : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{mtime:");
            stringBuilder.append(realmGet$mtime() != null ? realmGet$mtime() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{isLocal:");
            stringBuilder.append(realmGet$isLocal());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{save_point:");
            stringBuilder.append(realmGet$save_point());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{is_deleted:");
            stringBuilder.append(realmGet$is_deleted());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{context:");
            stringBuilder.append(realmGet$context() != null ? "PopContextR" : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{ctime:");
            stringBuilder.append(realmGet$ctime() != null ? realmGet$ctime() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{content_uid:");
            stringBuilder.append(realmGet$content_uid() != null ? realmGet$content_uid() : "null");
            stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public v<?> realmGet$proxyState() {
        return proxyState;
    }
}
