/*
 * Maps the GroupR model onto a table row: two nullable strings, a string primary key uid, one link
 * to PovR, a list of EnrichmentR links, and a computed "session" backlink from SessionR's "groups"
 * field. Proxy instances get their state from BaseRealm.l in realm$injectObjectContext, which
 * every factory here fills with objectContext.g(...) just before calling the constructor and
 * follows with objectContext.a(). Accessors then read and write through proxyState using the
 * column indices held in GroupRColumnInfo. The static methods build rows from a JSONObject or a
 * JsonReader, copy or update objects into a Realm (copyOrUpdate chooses copy or update), write
 * rows in bulk (insert, insertOrUpdate) and make depth-limited detached copies. The copy, insert
 * and detach paths each pass along a cache map keyed by source object, so shared or circular PovR
 * and EnrichmentR references are handled once.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.renridex.poplib.model.realmPersisted.EnrichmentR;
import com.renridex.poplib.model.realmPersisted.GroupR;
import com.renridex.poplib.model.realmPersisted.PovR;
import com.renridex.poplib.model.realmPersisted.SessionR;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class com_renridex_poplib_model_realmPersisted_GroupRRealmProxy extends GroupR
    implements io.realm.internal.RealmObjectProxy, com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface {

    /**
     * Built once when the class loads and returned unchanged by getExpectedObjectSchemaInfo, so
     * every caller shares this one instance.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Filled in realm$injectObjectContext from the context's value cast to GroupRColumnInfo. Every
     * accessor reads its column index from here.
     */
    private GroupRColumnInfo columnInfo;
    /**
     * Stays null until realm$injectObjectContext runs. The early return there depends on this, so
     * the field must not get an initializer.
     */
    private ProxyState<GroupR> proxyState;
    /**
     * Created on the first realmGet$enrichments call and returned by later calls, so callers share
     * one list instance per proxy.
     */
    private RealmList<EnrichmentR> enrichmentsRealmList;
    /**
     * Created on the first realmGet$session call and reused afterward, in the same lazy way as
     * enrichmentsRealmList.
     */
    private RealmResults<SessionR> sessionBacklinks;

    /**
     * Holds one long index per stored GroupR field, plus nativeSchemaIndex. The OsObjectBuilder
     * instances in copy and update are given nativeSchemaIndex.
     */
    static final class GroupRColumnInfo extends io.realm.internal.ColumnInfo {
        long thumbUidColumn;
        long playModeColumn;
        long uidColumn;
        long povColumn;
        long enrichmentsColumn;
        long nativeSchemaIndex;

        GroupRColumnInfo(OsSchemaInfo schemaInfo) {
            // The 5 matches the five stored fields read below. It also matches the 5 given to the
            // schema builder in createExpectedObjectSchemaInfo. The computed "session" field is
            // not one of the five.
            super(5);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("GroupR");
            // Each *Column field receives the value returned for that field's name in the GroupR
            // object schema. The name is passed twice, in the same form the schema builder uses.
            this.thumbUidColumn = this.b("thumb_uid", "thumb_uid", objectSchemaInfo);
            this.playModeColumn = this.b("play_mode", "play_mode", objectSchemaInfo);
            this.uidColumn = this.b("uid", "uid", objectSchemaInfo);
            this.povColumn = this.b("pov", "pov", objectSchemaInfo);
            this.enrichmentsColumn = this.b("enrichments", "enrichments", objectSchemaInfo);
            // Registers the same SessionR/"groups" pair that createExpectedObjectSchemaInfo
            // declares and realmGet$session queries. These three places must be kept in step.
            a(schemaInfo, "session", "SessionR", "groups");
            // Read after all columns are set. copy and update pass it to every OsObjectBuilder
            // they create.
            this.nativeSchemaIndex = objectSchemaInfo.c();
        }

        @Override
        protected final void c(io.realm.internal.ColumnInfo src, io.realm.internal.ColumnInfo dst) {
            final GroupRColumnInfo sourceInfo = (GroupRColumnInfo) src;
            final GroupRColumnInfo dstInfo = (GroupRColumnInfo) dst;
            dstInfo.thumbUidColumn = sourceInfo.thumbUidColumn;
            dstInfo.playModeColumn = sourceInfo.playModeColumn;
            dstInfo.uidColumn = sourceInfo.uidColumn;
            dstInfo.povColumn = sourceInfo.povColumn;
            dstInfo.enrichmentsColumn = sourceInfo.enrichmentsColumn;
            dstInfo.nativeSchemaIndex = sourceInfo.nativeSchemaIndex;
        }
    }

    /**
     * The fields have no initializers. Java therefore keeps any value assigned to proxyState
     * before this body runs, and proxyState.p() depends on that. In this file each construction is
     * preceded by objectContext.g(...), which supplies that state.
     */
    com_renridex_poplib_model_realmPersisted_GroupRRealmProxy() {
        proxyState.p();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        // The context read here is the one the factories in this file fill with realm, row, column
        // info, a boolean and an excluded-field list just before they construct a proxy.
        final BaseRealm.RealmObjectContext context = BaseRealm.l.get();
        this.columnInfo = (GroupRColumnInfo) context.c();
        // proxyState must be created before the four calls below, since each one configures it
        // from a matching value in the context.
        this.proxyState = new ProxyState<>(this);
        proxyState.r(context.e());
        proxyState.s(context.f());
        proxyState.o(context.b());
        proxyState.q(context.d());
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @SuppressWarnings("cast")
    public String realmGet$thumb_uid() {
        // This call on the owning realm comes before every row access in the accessors here. Keep
        // it first when adding accessors.
        proxyState.f().q();
        return proxyState.g().x(columnInfo.thumbUidColumn);
    }

    /**
     * Has two write paths. When proxyState.i() is false, it writes straight to the row, and null
     * goes through m instead of e. Otherwise it writes only when proxyState.d() is true, through
     * the row's table at the row's own index with a trailing true. When d() is false the value is
     * dropped without notice.
     */
    public void realmSet$thumb_uid(String value) {
        if (!proxyState.i()) {
            proxyState.f().q();
            if (value == null) {
                proxyState.g().m(columnInfo.thumbUidColumn);
                return;
            }
            proxyState.g().e(columnInfo.thumbUidColumn, value);
            return;
        }
        if (!proxyState.d()) {
            return;
        }
        io.realm.internal.Row row = proxyState.g();
        if (value == null) {
            row.j().I(columnInfo.thumbUidColumn, row.getIndex(), true);
        } else {
            row.j().J(columnInfo.thumbUidColumn, row.getIndex(), value, true);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$play_mode() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.playModeColumn);
    }

    public void realmSet$play_mode(String value) {
        if (!proxyState.i()) {
            proxyState.f().q();
            if (value == null) {
                proxyState.g().m(columnInfo.playModeColumn);
                return;
            }
            proxyState.g().e(columnInfo.playModeColumn, value);
            return;
        }
        if (!proxyState.d()) {
            return;
        }
        io.realm.internal.Row row = proxyState.g();
        if (value == null) {
            row.j().I(columnInfo.playModeColumn, row.getIndex(), true);
        } else {
            row.j().J(columnInfo.playModeColumn, row.getIndex(), value, true);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$uid() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.uidColumn);
    }

    /**
     * The primary key cannot be changed on a proxy. When proxyState.i() is false this always
     * throws after the guard call. When it is true the value is ignored. createUsingJsonStream
     * calls realmSet$uid on a plain GroupR, so it never reaches this override.
     */
    public void realmSet$uid(String value) {
        if (!proxyState.i()) {
            proxyState.f().q();
            throw new RealmException("Primary key field 'uid' cannot be changed after object was created.");
        }
    }

    /**
     * Returns null when the row's l check on povColumn succeeds. Otherwise it asks the realm for a
     * PovR built from the value read at povColumn, with no excluded fields.
     */
    public PovR realmGet$pov() {
        proxyState.f().q();
        if (proxyState.g().l(columnInfo.povColumn)) {
            return null;
        }
        return proxyState.f().S(PovR.class, proxyState.g().u(columnInfo.povColumn), false, Collections.<String>emptyList());
    }

    /**
     * When proxyState.i() is false, a null value goes through N and any other value is linked by
     * its row index. On the other path it returns early when d() is false or when proxyState.e()
     * contains "pov". It then copies an unmanaged PovR into the Realm through u0 before linking.
     */
    public void realmSet$pov(PovR value) {
        if (!proxyState.i()) {
            proxyState.f().q();
            if (value == null) {
                proxyState.g().N(columnInfo.povColumn);
                return;
            }
            // proxyState.c is called on every linked object before its row index is read. This
            // holds here, in the second path and in realmSet$enrichments.
            proxyState.c(value);
            proxyState.g().y(columnInfo.povColumn, ((io.realm.internal.RealmObjectProxy) value).realmGet$proxyState().g().getIndex());
            return;
        }
        if (!proxyState.d()) {
            return;
        }
        // createOrUpdateUsingJsonObject puts "pov" into the list it passes to A0 whenever the JSON
        // has that key. This check looks for that same name.
        if (proxyState.e().contains("pov")) {
            return;
        }
        if (value != null) {
            final boolean isManaged = RealmObject.isManaged(value);
            if (!isManaged) {
                value = ((Realm) proxyState.f()).u0(value);
            }
        }

        // By this point value is either null or managed, because the conversion above replaced any
        // unmanaged instance.
        io.realm.internal.Row row = proxyState.g();
        if (value == null) {
            row.N(columnInfo.povColumn);
        } else {
            this.proxyState.c(value);
            row.j().G(columnInfo.povColumn, row.getIndex(), ((io.realm.internal.RealmObjectProxy) value).realmGet$proxyState().g().getIndex(), true);
        }
    }

    @SuppressWarnings("cast")
    public RealmList<EnrichmentR> realmGet$enrichments() {
        proxyState.f().q();
        if (enrichmentsRealmList != null) {
            return enrichmentsRealmList;
        } else {
            OsList osList = proxyState.g().A(columnInfo.enrichmentsColumn);
            enrichmentsRealmList = new RealmList<EnrichmentR>(EnrichmentR.class, osList, proxyState.f());
            return enrichmentsRealmList;
        }
    }

    /**
     * Replaces the whole link list. On the proxyState.i() path, an unmanaged list is rebuilt with
     * each unmanaged non-null element copied in through u0. Managed elements and null elements are
     * kept as they are. Both paths then write the links as described at the size check below.
     */
    public void realmSet$enrichments(RealmList<EnrichmentR> value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            // As with "pov", this returns without writing when "enrichments" is in proxyState.e().
            // createOrUpdateUsingJsonObject adds that name when the JSON has the key.
            if (proxyState.e().contains("enrichments")) {
                return;
            }
            // Unmanaged elements are copied into the Realm before they are linked.
            if (value != null && !value.I()) {
                final Realm realm = (Realm) proxyState.f();
                final RealmList<EnrichmentR> original = value;
                // A new list is built so that the caller's list is never changed. original keeps
                // the caller's elements, and value now holds the managed counterparts in the same
                // order.
                value = new RealmList<EnrichmentR>();
                for (EnrichmentR item : original) {
                    if (item != null && !RealmObject.isManaged(item)) {
                        value.add(realm.u0(item));
                    } else {
                        value.add(item);
                    }
                }
            }
        }

        proxyState.f().q();
        OsList osList = proxyState.g().A(columnInfo.enrichmentsColumn);
        // The current length is read before any write, so the choice below depends on the list's
        // state before this call.
        long originalCollectionSize = osList.K();
        // When the lengths match, each position is overwritten with I(i, index). For example, 3
        // stored links and a 3-item value give I(0..2, …). A 2-item value, or a null one, takes
        // the else branch: A() runs and then each item is passed to h in order.
        if (value != null && value.size() == originalCollectionSize) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                EnrichmentR linkedObject = value.get(i);
                this.proxyState.c(linkedObject);
                osList.I(i, ((io.realm.internal.RealmObjectProxy) linkedObject).realmGet$proxyState().g().getIndex());
            }
        } else {
            osList.A();
            // A null value stops after A(), so passing null and passing an empty list both reach
            // the A() call.
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                EnrichmentR linkedObject = value.get(i);
                this.proxyState.c(linkedObject);
                osList.h(((io.realm.internal.RealmObjectProxy) linkedObject).realmGet$proxyState().g().getIndex());
            }
        }
    }

    /**
     * The owning realm is checked first, then the row via o(), before the backlink results are
     * built. The results come from SessionR objects through their "groups" field and are cached in
     * sessionBacklinks for later calls.
     */
    public RealmResults<SessionR> realmGet$session() {
        BaseRealm realm = proxyState.f();
        realm.q();
        proxyState.g().o();
        if (sessionBacklinks == null) {
            sessionBacklinks = RealmResults.r(realm, proxyState.g(), SessionR.class, "groups");
        }
        return sessionBacklinks;
    }

    /**
     * The constructor arguments 5 and 1 match the five builder.b/c calls and the single builder.a
     * call below. Adding a field means changing both the call and the count.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("GroupR", 5, 1);
        builder.c("thumb_uid", RealmFieldType.STRING, false, false, false);
        builder.c("play_mode", RealmFieldType.STRING, false, false, false);
        // uid is the only property given true for all three flags. The error messages in
        // realmSet$uid and the JSON factories treat it as the primary key.
        builder.c("uid", RealmFieldType.STRING, true, true, true);
        builder.b("pov", RealmFieldType.OBJECT, "PovR");
        builder.b("enrichments", RealmFieldType.LIST, "EnrichmentR");
        // Declares the computed "session" property from SessionR's "groups" field. It is the one
        // counted by the 1 above.
        builder.a("session", "SessionR", "groups");
        return builder.d();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Creates a new GroupRColumnInfo on every call. Nothing here caches the result.
     */
    public static GroupRColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new GroupRColumnInfo(schemaInfo);
    }

    /**
     * Matches the "GroupR" name used by the schema builder and by GroupRColumnInfo's schema
     * lookup.
     */
    public static String getSimpleClassName() {
        return "GroupR";
    }

    /**
     * Creates a GroupR from json, or updates an existing one, matching by uid. Scalar fields are
     * written only when their key is present, so missing keys leave stored values alone. For
     * example, {"uid":"a","play_mode":null} with update true and an existing row "a" sets
     * play_mode to null and leaves thumb_uid, pov and enrichments unchanged. Nested objects are
     * handled recursively through the PovR and EnrichmentR proxies, with the same update flag.
     */
    public static GroupR createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
          throws JSONException {
        // Link fields found in json are listed here before the object exists. A0 then receives the
        // list, and the links are set later from json.
        final List<String> excludeFields = new ArrayList<String>(2);
        if (json.has("pov")) {
            excludeFields.add("pov");
        }
        if (json.has("enrichments")) {
            excludeFields.add("enrichments");
        }
        GroupR obj = null;
        if (update) {
            final Table table = realm.L0(GroupR.class);
            final GroupRColumnInfo columnInfo = (GroupRColumnInfo) realm.f0().e(GroupR.class);
            long pkColumnIndex = columnInfo.uidColumn;
            // -1 means no row was found. org.json's isNull is also true when "uid" is missing, so
            // the lookup is skipped in that case and the missing key is reported at the has check
            // below.
            long rowIndex = -1L;
            if (!json.isNull("uid")) {
                rowIndex = table.g(pkColumnIndex, json.getString("uid"));
            }
            if (rowIndex != -1L) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
                // The finally block makes sure objectContext.a() runs even if constructing the
                // proxy throws.
                try {
                    objectContext.g(realm, table.s(rowIndex), realm.f0().e(GroupR.class), false, Collections.<String> emptyList());
                    obj = new com_renridex_poplib_model_realmPersisted_GroupRRealmProxy();
                } finally {
                    objectContext.a();
                }
            }
        }
        if (obj == null) {
            // Reached when no row was reused. It throws before anything is written, so json with
            // no "uid" key never creates a row.
            if (!json.has("uid")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
            } else {
                if (json.isNull("uid")) {
                    // A JSON null uid is passed on as a null key. The result is cast to this proxy
                    // class, so A0 must return this proxy type for GroupR.
                    obj = (com_renridex_poplib_model_realmPersisted_GroupRRealmProxy) realm.A0(GroupR.class, null, true, excludeFields);
                } else {
                    obj = (com_renridex_poplib_model_realmPersisted_GroupRRealmProxy) realm.A0(GroupR.class, json.getString("uid"), true, excludeFields);
                }
            }
        }

        if (json.has("thumb_uid")) {
            if (json.isNull("thumb_uid")) {
                obj.realmSet$thumb_uid(null);
            } else {
                obj.realmSet$thumb_uid((String) json.getString("thumb_uid"));
            }
        }
        if (json.has("play_mode")) {
            if (json.isNull("play_mode")) {
                obj.realmSet$play_mode(null);
            } else {
                obj.realmSet$play_mode((String) json.getString("play_mode"));
            }
        }
        // A nested pov object is created or updated first, and then linked. A JSON null goes
        // through realmSet$pov(null).
        if (json.has("pov")) {
            if (json.isNull("pov")) {
                obj.realmSet$pov(null);
            } else {
                PovR povObj = com_renridex_poplib_model_realmPersisted_PovRRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("pov"), update);
                obj.realmSet$pov(povObj);
            }
        }
        if (json.has("enrichments")) {
            if (json.isNull("enrichments")) {
                obj.realmSet$enrichments(null);
            } else {
                // The list is emptied before the array is read, so the JSON array replaces the
                // stored links instead of adding to them. [] leaves the list empty.
                obj.realmGet$enrichments().clear();
                JSONArray array = json.getJSONArray("enrichments");
                // Each element must be a JSON object, otherwise getJSONObject throws
                // JSONException. This can happen after earlier items were already added.
                for (int i = 0; i < array.length(); i++) {
                    EnrichmentR item = com_renridex_poplib_model_realmPersisted_EnrichmentRRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    obj.realmGet$enrichments().add(item);
                }
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    @TargetApi(11)
    public static GroupR createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        final GroupR obj = new GroupR();
        boolean hasUid = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("thumb_uid")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.realmSet$thumb_uid((String) reader.nextString());
                } else {
                    reader.skipValue();
                    obj.realmSet$thumb_uid(null);
                }
            } else if (name.equals("play_mode")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.realmSet$play_mode((String) reader.nextString());
                } else {
                    reader.skipValue();
                    obj.realmSet$play_mode(null);
                }
            } else if (name.equals("uid")) {
                if (reader.peek() != JsonToken.NULL) {
                    // obj is a plain GroupR, so this is GroupR's own setter and not the proxy
                    // override that rejects primary key changes.
                    obj.realmSet$uid((String) reader.nextString());
                } else {
                    reader.skipValue();
                    obj.realmSet$uid(null);
                }
                hasUid = true;
            } else if (name.equals("pov")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$pov(null);
                } else {
                    // The nested reader call reads the whole pov object from the same stream. The
                    // outer loop then continues at the next key.
                    PovR povObj = com_renridex_poplib_model_realmPersisted_PovRRealmProxy.createUsingJsonStream(realm, reader);
                    obj.realmSet$pov(povObj);
                }
            } else if (name.equals("enrichments")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$enrichments(null);
                } else {
                    // The new list is installed before beginArray, so the adds below go through
                    // realmGet$enrichments into that same list.
                    obj.realmSet$enrichments(new RealmList<EnrichmentR>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        EnrichmentR item = com_renridex_poplib_model_realmPersisted_EnrichmentRRealmProxy.createUsingJsonStream(realm, reader);
                        obj.realmGet$enrichments().add(item);
                    }
                    reader.endArray();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // The check runs only after the whole object has been read. Since u0 comes later, a
        // missing uid throws before anything reaches the Realm.
        if (!hasUid) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
        }
        return realm.u0(obj);
    }

    /**
     * Fills the shared context, then constructs the proxy, whose injection reads that context,
     * then calls a(). The order matters because the constructor depends on the context already
     * being set.
     */
    private static com_renridex_poplib_model_realmPersisted_GroupRRealmProxy newProxyInstance(BaseRealm realm, io.realm.internal.Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
        objectContext.g(realm, row, realm.f0().e(GroupR.class), false, Collections.<String>emptyList());
        com_renridex_poplib_model_realmPersisted_GroupRRealmProxy proxy = new com_renridex_poplib_model_realmPersisted_GroupRRealmProxy();
        objectContext.a();
        return proxy;
    }

    /**
     * Returns object unchanged when it is a proxy whose realm has the same e0() as realm. A proxy
     * from a realm with a different d field is rejected. Otherwise it reuses a cached result. With
     * update true it finds an existing row by uid and passes it to update. If no row is found, or
     * update is false, it goes to copy.
     */
    public static GroupR copyOrUpdate(Realm realm, GroupRColumnInfo columnInfo, GroupR object, boolean update, Map<RealmModel,io.realm.internal.RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof io.realm.internal.RealmObjectProxy) {
            final io.realm.internal.RealmObjectProxy realmObjectProxy = (io.realm.internal.RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().f() != null) {
                final BaseRealm otherRealm = realmObjectProxy.realmGet$proxyState().f();
                // This check runs before the e0() comparison, so the error is raised even when
                // e0() values are equal.
                if (otherRealm.d != realm.d) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.e0().equals(realm.e0())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
        // A hit means this source object was already handled earlier in the same operation, for
        // example through a circular link, so its managed counterpart is returned.
        io.realm.internal.RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (GroupR) cachedRealmObject;
        }

        GroupR realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            final Table table = realm.L0(GroupR.class);
            long pkColumnIndex = columnInfo.uidColumn;
            String value = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$uid();
            // The lookup uses the uid as given, even when it is null. A result of -1 turns the
            // update into a copy.
            long rowIndex = table.g(pkColumnIndex, value);
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    objectContext.g(realm, table.s(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new com_renridex_poplib_model_realmPersisted_GroupRRealmProxy();
                    // The wrapped row is cached before update runs, so nested objects that point
                    // back to this GroupR find it in the cache instead of recursing.
                    cache.put(object, (io.realm.internal.RealmObjectProxy) realmObject);
                } finally {
                    objectContext.a();
                }
            }
        }

        // copy gets the original update flag, so nested PovR and EnrichmentR objects can still be
        // updated even when this GroupR itself is new.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row from newObject's three strings. The proxy is cached before the links are
     * resolved. Then pov and enrichments are linked through cached counterparts or recursive
     * copyOrUpdate calls with the same update flag.
     */
    public static GroupR copy(Realm realm, GroupRColumnInfo columnInfo, GroupR newObject, boolean update, Map<RealmModel,io.realm.internal.RealmObjectProxy> cache, Set<ImportFlag> flags) {
        io.realm.internal.RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (GroupR) cachedRealmObject;
        }

        GroupR realmObject = null;
        final Table table = realm.L0(GroupR.class);
        // Only the three string columns go through the builder. The links are set on the proxy
        // after the row exists.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.nativeSchemaIndex, flags);
        builder.W(columnInfo.thumbUidColumn, ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) newObject).realmGet$thumb_uid());
        builder.W(columnInfo.playModeColumn, ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) newObject).realmGet$play_mode());
        builder.W(columnInfo.uidColumn, ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) newObject).realmGet$uid());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        com_renridex_poplib_model_realmPersisted_GroupRRealmProxy proxy = newProxyInstance(realm, builder.X());
        realmObject = proxy;
        cache.put(newObject, (io.realm.internal.RealmObjectProxy) realmObject);

        ///////////// pov /////////////
        PovR povObj = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) newObject).realmGet$pov();
        if (povObj == null) {
            proxy.realmSet$pov(null);
        } else {
            // A cache hit means the PovR was already copied in this operation. It is linked
            // directly so it is not copied a second time.
            PovR cachePov = (PovR) cache.get(povObj);
            if (cachePov != null) {
                proxy.realmSet$pov(cachePov);
            } else {
                PovR proxyPov = com_renridex_poplib_model_realmPersisted_PovRRealmProxy.copyOrUpdate(realm,
                        (com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo)
                        realm.f0().e(PovR.class), povObj, update, cache, flags);
                proxy.realmSet$pov(proxyPov);
            }
        }
        ///////////// pov /////////////
        ///////////// enrichments /////////////
        RealmList<EnrichmentR> enrichmentsList = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) newObject).realmGet$enrichments();
        // A null source list leaves the new row's list as it was created. Otherwise the list is
        // cleared and then filled in source order.
        if (enrichmentsList != null) {
            RealmList<EnrichmentR> enrichmentsRealmList = proxy.realmGet$enrichments();
            enrichmentsRealmList.clear();
            for (int i = 0; i < enrichmentsList.size(); i++) {
                EnrichmentR enrichmentsItem = enrichmentsList.get(i);
                // If the same unmanaged item appears twice, the second one hits the cache, so both
                // positions link to one managed EnrichmentR.
                EnrichmentR cacheenrichments = (EnrichmentR) cache.get(enrichmentsItem);
                if (cacheenrichments != null) {
                    enrichmentsRealmList.add(cacheenrichments);
                } else {
                    enrichmentsRealmList.add(com_renridex_poplib_model_realmPersisted_EnrichmentRRealmProxy.copyOrUpdate(realm,
                            (com_renridex_poplib_model_realmPersisted_EnrichmentRRealmProxy.EnrichmentRColumnInfo)
                            realm.f0().e(EnrichmentR.class), enrichmentsItem, update, cache, flags));
                }
            }
        }
        ///////////// enrichments /////////////
        return realmObject;
    }

    /**
     * Writes one GroupR as a row with no proxy and returns its row index. A proxy that already
     * belongs to this realm returns its own index. Null strings and a null pov are not written, so
     * the row keeps the values it was created with.
     */
    public static long insert(Realm realm, GroupR object, Map<RealmModel, Long> cache) {
        if (object instanceof io.realm.internal.RealmObjectProxy) {
            final io.realm.internal.RealmObjectProxy realmObjectProxy = (io.realm.internal.RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().f() != null && realmObjectProxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                return realmObjectProxy.realmGet$proxyState().g().getIndex();
            }
        }
        final Table table = realm.L0(GroupR.class);
        final long tableNativePtr = table.getNativePtr();
        final GroupRColumnInfo columnInfo = (GroupRColumnInfo) realm.f0().e(GroupR.class);
        final long pkColumnIndex = columnInfo.uidColumn;
        final String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$uid();
        long rowIndex = -1L;
        // A null uid skips the search, so a row is always created with a null key.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            // When a row with this key already exists, the key goes to Table.L. insertOrUpdate has
            // no such branch and reuses the row.
            Table.L(primaryKeyValue);
        }
        // The row index is cached before links are followed, so a nested object that refers back
        // to this one gets the index instead of inserting it again.
        cache.put(object, rowIndex);
        String realmGet$thumb_uid = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$thumb_uid();
        if (realmGet$thumb_uid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.thumbUidColumn, rowIndex, realmGet$thumb_uid, false);
        }
        String realmGet$play_mode = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$play_mode();
        if (realmGet$play_mode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.playModeColumn, rowIndex, realmGet$play_mode, false);
        }

        PovR povObj = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$pov();
        if (povObj != null) {
            Long cachepov = cache.get(povObj);
            if (cachepov == null) {
                // A PovR not yet in the cache is inserted recursively. It adds itself to the
                // cache, so later references reuse its index.
                cachepov = com_renridex_poplib_model_realmPersisted_PovRRealmProxy.insert(realm, povObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.povColumn, rowIndex, cachepov, false);
        }

        RealmList<EnrichmentR> enrichmentsList = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$enrichments();
        if (enrichmentsList != null) {
            // The list belongs to the row that was just found or created. Items are appended in
            // source order, with no clear before.
            OsList enrichmentsOsList = new OsList(table.s(rowIndex), columnInfo.enrichmentsColumn);
            for (EnrichmentR enrichmentsItem : enrichmentsList) {
                Long cacheItemIndexenrichments = cache.get(enrichmentsItem);
                if (cacheItemIndexenrichments == null) {
                    cacheItemIndexenrichments = com_renridex_poplib_model_realmPersisted_EnrichmentRRealmProxy.insert(realm, enrichmentsItem, cache);
                }
                enrichmentsOsList.h(cacheItemIndexenrichments);
            }
        }

        return rowIndex;
    }

    /**
     * Inserts many objects in the same way as the single-object insert. Objects already in the
     * cache are skipped. The raw Map casts are needed because object has the interface type while
     * the cache's key type is RealmModel.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        final Table table = realm.L0(GroupR.class);
        final long tableNativePtr = table.getNativePtr();
        final GroupRColumnInfo columnInfo = (GroupRColumnInfo) realm.f0().e(GroupR.class);
        final long pkColumnIndex = columnInfo.uidColumn;
        com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface object = null;
        while (objects.hasNext()) {
            object = (com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof io.realm.internal.RealmObjectProxy) {
                    final io.realm.internal.RealmObjectProxy realmObjectProxy = (io.realm.internal.RealmObjectProxy) object;
                    // A proxy already in this realm is only recorded under its existing index, and
                    // continue skips all writes for it.
                    if (realmObjectProxy.realmGet$proxyState().f() != null && realmObjectProxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                        ((Map) cache).put(object, realmObjectProxy.realmGet$proxyState().g().getIndex());
                        continue;
                    }
                }
                final String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$uid();
                long rowIndex = -1L;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                } else {
                    // As in the single insert, an existing key goes to Table.L and not to an
                    // update.
                    Table.L(primaryKeyValue);
                }
                ((Map) cache).put(object, rowIndex);
                String realmGet$thumb_uid = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$thumb_uid();
                if (realmGet$thumb_uid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.thumbUidColumn, rowIndex, realmGet$thumb_uid, false);
                }
                String realmGet$play_mode = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$play_mode();
                if (realmGet$play_mode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.playModeColumn, rowIndex, realmGet$play_mode, false);
                }

                PovR povObj = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$pov();
                if (povObj != null) {
                    Long cachepov = cache.get(povObj);
                    if (cachepov == null) {
                        cachepov = com_renridex_poplib_model_realmPersisted_PovRRealmProxy.insert(realm, povObj, cache);
                    }
                    // The link is written here with table.G. The single-object insert uses
                    // Table.nativeSetLink instead.
                    table.G(columnInfo.povColumn, rowIndex, cachepov, false);
                }

                RealmList<EnrichmentR> enrichmentsList = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$enrichments();
                if (enrichmentsList != null) {
                    OsList enrichmentsOsList = new OsList(table.s(rowIndex), columnInfo.enrichmentsColumn);
                    for (EnrichmentR enrichmentsItem : enrichmentsList) {
                        Long cacheItemIndexenrichments = cache.get(enrichmentsItem);
                        if (cacheItemIndexenrichments == null) {
                            cacheItemIndexenrichments = com_renridex_poplib_model_realmPersisted_EnrichmentRRealmProxy.insert(realm, enrichmentsItem, cache);
                        }
                        enrichmentsOsList.h(cacheItemIndexenrichments);
                    }
                }

            }
        }
    }

    /**
     * Writes one GroupR as a row, creating it or overwriting it by uid. Unlike insert, null
     * strings are written as nulls, a null pov clears the link, and the enrichment list is
     * rewritten. The result is that the stored row ends up matching the object exactly.
     */
    public static long insertOrUpdate(Realm realm, GroupR object, Map<RealmModel, Long> cache) {
        if (object instanceof io.realm.internal.RealmObjectProxy) {
            final io.realm.internal.RealmObjectProxy realmObjectProxy = (io.realm.internal.RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().f() != null && realmObjectProxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                return realmObjectProxy.realmGet$proxyState().g().getIndex();
            }
        }
        final Table table = realm.L0(GroupR.class);
        final long tableNativePtr = table.getNativePtr();
        final GroupRColumnInfo columnInfo = (GroupRColumnInfo) realm.f0().e(GroupR.class);
        final long pkColumnIndex = columnInfo.uidColumn;
        final String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$uid();
        long rowIndex = -1L;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == -1L) {
            // If no row matched, one is created. If one matched, its index is reused with no extra
            // check.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        String realmGet$thumb_uid = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$thumb_uid();
        if (realmGet$thumb_uid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.thumbUidColumn, rowIndex, realmGet$thumb_uid, false);
        } else {
            // A null field is written as null, so an earlier value in an existing row is removed.
            Table.nativeSetNull(tableNativePtr, columnInfo.thumbUidColumn, rowIndex, false);
        }
        String realmGet$play_mode = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$play_mode();
        if (realmGet$play_mode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.playModeColumn, rowIndex, realmGet$play_mode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.playModeColumn, rowIndex, false);
        }

        PovR povObj = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$pov();
        if (povObj != null) {
            Long cachepov = cache.get(povObj);
            if (cachepov == null) {
                cachepov = com_renridex_poplib_model_realmPersisted_PovRRealmProxy.insertOrUpdate(realm, povObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.povColumn, rowIndex, cachepov, false);
        } else {
            // A null pov clears an existing link. insert leaves the link as it is instead.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.povColumn, rowIndex);
        }

        OsList enrichmentsOsList = new OsList(table.s(rowIndex), columnInfo.enrichmentsColumn);
        RealmList<EnrichmentR> enrichmentsList = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$enrichments();
        // When lengths match, each position is overwritten with I. Otherwise A() runs first and
        // then items are appended with h. For example, a row with 2 links and an object with 2
        // items gives I(0), I(1). An object with a null list gives only A().
        if (enrichmentsList != null && enrichmentsList.size() == enrichmentsOsList.K()) {
            int objectCount = enrichmentsList.size();
            for (int i = 0; i < objectCount; i++) {
                EnrichmentR enrichmentsItem = enrichmentsList.get(i);
                Long cacheItemIndexenrichments = cache.get(enrichmentsItem);
                if (cacheItemIndexenrichments == null) {
                    cacheItemIndexenrichments = com_renridex_poplib_model_realmPersisted_EnrichmentRRealmProxy.insertOrUpdate(realm, enrichmentsItem, cache);
                }
                enrichmentsOsList.I(i, cacheItemIndexenrichments);
            }
        } else {
            enrichmentsOsList.A();
            if (enrichmentsList != null) {
                for (EnrichmentR enrichmentsItem : enrichmentsList) {
                    Long cacheItemIndexenrichments = cache.get(enrichmentsItem);
                    if (cacheItemIndexenrichments == null) {
                        cacheItemIndexenrichments = com_renridex_poplib_model_realmPersisted_EnrichmentRRealmProxy.insertOrUpdate(realm, enrichmentsItem, cache);
                    }
                    enrichmentsOsList.h(cacheItemIndexenrichments);
                }
            }
        }

        return rowIndex;
    }

    /**
     * Runs the single-object insertOrUpdate logic for each object in the iterator, and skips
     * objects already in the cache. Cache entries made while handling one object's links carry
     * over to the next object, so shared references are written once.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        final Table table = realm.L0(GroupR.class);
        final long tableNativePtr = table.getNativePtr();
        final GroupRColumnInfo columnInfo = (GroupRColumnInfo) realm.f0().e(GroupR.class);
        final long pkColumnIndex = columnInfo.uidColumn;
        com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface object = null;
        while (objects.hasNext()) {
            object = (com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof io.realm.internal.RealmObjectProxy) {
                    final io.realm.internal.RealmObjectProxy realmObjectProxy = (io.realm.internal.RealmObjectProxy) object;
                    // A proxy in this realm is only mapped to its index. Its stored fields are not
                    // rewritten.
                    if (realmObjectProxy.realmGet$proxyState().f() != null && realmObjectProxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                        ((Map) cache).put(object, realmObjectProxy.realmGet$proxyState().g().getIndex());
                        continue;
                    }
                }
                final String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$uid();
                long rowIndex = -1L;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                }
                ((Map) cache).put(object, rowIndex);
                String realmGet$thumb_uid = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$thumb_uid();
                if (realmGet$thumb_uid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.thumbUidColumn, rowIndex, realmGet$thumb_uid, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.thumbUidColumn, rowIndex, false);
                }
                String realmGet$play_mode = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$play_mode();
                if (realmGet$play_mode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.playModeColumn, rowIndex, realmGet$play_mode, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.playModeColumn, rowIndex, false);
                }

                PovR povObj = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$pov();
                if (povObj != null) {
                    Long cachepov = cache.get(povObj);
                    if (cachepov == null) {
                        cachepov = com_renridex_poplib_model_realmPersisted_PovRRealmProxy.insertOrUpdate(realm, povObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.povColumn, rowIndex, cachepov, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.povColumn, rowIndex);
                }

                // The OsList is created for the row before the object's list is read, so its
                // current length can be compared with the source length.
                OsList enrichmentsOsList = new OsList(table.s(rowIndex), columnInfo.enrichmentsColumn);
                RealmList<EnrichmentR> enrichmentsList = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) object).realmGet$enrichments();
                if (enrichmentsList != null && enrichmentsList.size() == enrichmentsOsList.K()) {
                    int objectCount = enrichmentsList.size();
                    for (int i = 0; i < objectCount; i++) {
                        EnrichmentR enrichmentsItem = enrichmentsList.get(i);
                        Long cacheItemIndexenrichments = cache.get(enrichmentsItem);
                        if (cacheItemIndexenrichments == null) {
                            cacheItemIndexenrichments = com_renridex_poplib_model_realmPersisted_EnrichmentRRealmProxy.insertOrUpdate(realm, enrichmentsItem, cache);
                        }
                        enrichmentsOsList.I(i, cacheItemIndexenrichments);
                    }
                } else {
                    enrichmentsOsList.A();
                    if (enrichmentsList != null) {
                        for (EnrichmentR enrichmentsItem : enrichmentsList) {
                            Long cacheItemIndexenrichments = cache.get(enrichmentsItem);
                            if (cacheItemIndexenrichments == null) {
                                cacheItemIndexenrichments = com_renridex_poplib_model_realmPersisted_EnrichmentRRealmProxy.insertOrUpdate(realm, enrichmentsItem, cache);
                            }
                            enrichmentsOsList.h(cacheItemIndexenrichments);
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns an unmanaged copy, following links down to maxDepth. It returns null when
     * currentDepth > maxDepth or realmObject is null. The cache stores each copy with the depth
     * where it was made. A revisit at the same or a deeper level returns that copy as it is. A
     * revisit at a shallower level refills the same instance, so links are followed further.
     */
    public static GroupR createDetachedCopy(GroupR realmObject, int currentDepth, int maxDepth, Map<RealmModel, io.realm.internal.RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        io.realm.internal.RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        GroupR unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new GroupR();
            cache.put(realmObject, new io.realm.internal.RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.a) {
                return (GroupR) cachedObject.b;
            } else {
                unmanagedObject = (GroupR) cachedObject.b;
                cachedObject.a = currentDepth;
            }
        }
        // Scalar fields are always copied, even at maxDepth. Only the links depend on the depth.
        unmanagedObject.realmSet$thumb_uid(((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) realmObject).realmGet$thumb_uid());
        unmanagedObject.realmSet$play_mode(((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) realmObject).realmGet$play_mode());
        unmanagedObject.realmSet$uid(((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) realmObject).realmGet$uid());

        // pov
        // Deep copy of pov
        unmanagedObject.realmSet$pov(com_renridex_poplib_model_realmPersisted_PovRRealmProxy.createDetachedCopy(((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) realmObject).realmGet$pov(), currentDepth + 1, maxDepth, cache));

        // enrichments
        if (currentDepth == maxDepth) {
            // At maxDepth the list is set to null, not to an empty list. This tells a cut-off list
            // apart from one that really is empty.
            unmanagedObject.realmSet$enrichments(null);
        } else {
            RealmList<EnrichmentR> managedenrichmentsList = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) realmObject).realmGet$enrichments();
            RealmList<EnrichmentR> unmanagedenrichmentsList = new RealmList<EnrichmentR>();
            unmanagedObject.realmSet$enrichments(unmanagedenrichmentsList);
            // currentDepth is raised once before the loop, so every item is copied at the same
            // depth of currentDepth + 1.
            currentDepth++;
            int nextDepth = currentDepth;
            int size = managedenrichmentsList.size();
            for (int i = 0; i < size; i++) {
                EnrichmentR item = com_renridex_poplib_model_realmPersisted_EnrichmentRRealmProxy.createDetachedCopy(managedenrichmentsList.get(i), nextDepth, maxDepth, cache);
                unmanagedenrichmentsList.add(item);
            }
        }

        return unmanagedObject;
    }

    /**
     * Overwrites the existing row behind realmObject with every field of newObject in one builder,
     * ending with c0(). It returns realmObject itself. Nested objects always go through
     * copyOrUpdate with update true. A null pov goes through builder.I. A null list is written as
     * an empty RealmList, unlike copy, which leaves a null list alone.
     */
    static GroupR update(Realm realm, GroupRColumnInfo columnInfo, GroupR realmObject, GroupR newObject, Map<RealmModel, io.realm.internal.RealmObjectProxy> cache, Set<ImportFlag> flags) {
        final Table table = realm.L0(GroupR.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.nativeSchemaIndex, flags);
        builder.W(columnInfo.thumbUidColumn, ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) newObject).realmGet$thumb_uid());
        builder.W(columnInfo.playModeColumn, ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) newObject).realmGet$play_mode());
        // uid is written again with the value used to find this row, so its key does not change.
        builder.W(columnInfo.uidColumn, ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) newObject).realmGet$uid());

        PovR povObj = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) newObject).realmGet$pov();
        if (povObj == null) {
            builder.I(columnInfo.povColumn);
        } else {
            PovR cachePov = (PovR) cache.get(povObj);
            if (cachePov != null) {
                // Using the cached PovR avoids copying again an object already handled in this
                // operation.
                builder.N(columnInfo.povColumn, cachePov);
            } else {
                builder.N(columnInfo.povColumn, com_renridex_poplib_model_realmPersisted_PovRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo) realm.f0().e(PovR.class), povObj, true, cache, flags));
            }
        }

        RealmList<EnrichmentR> enrichmentsList = ((com_renridex_poplib_model_realmPersisted_GroupRRealmProxyInterface) newObject).realmGet$enrichments();
        if (enrichmentsList != null) {
            RealmList<EnrichmentR> enrichmentsManagedCopy = new RealmList<EnrichmentR>();
            for (int i = 0; i < enrichmentsList.size(); i++) {
                EnrichmentR enrichmentsItem = enrichmentsList.get(i);
                EnrichmentR cacheenrichments = (EnrichmentR) cache.get(enrichmentsItem);
                if (cacheenrichments != null) {
                    enrichmentsManagedCopy.add(cacheenrichments);
                } else {
                    enrichmentsManagedCopy.add(com_renridex_poplib_model_realmPersisted_EnrichmentRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_EnrichmentRRealmProxy.EnrichmentRColumnInfo) realm.f0().e(EnrichmentR.class), enrichmentsItem, true, cache, flags));
                }
            }
            // The list is built fully as managed objects before being given to the builder, so the
            // row's links are replaced together when c0 runs.
            builder.S(columnInfo.enrichmentsColumn, enrichmentsManagedCopy);
        } else {
            builder.S(columnInfo.enrichmentsColumn, new RealmList<EnrichmentR>());
        }

        builder.c0();
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("GroupR = proxy[");
        stringBuilder.append("{thumb_uid:");
        stringBuilder.append(realmGet$thumb_uid() != null ? realmGet$thumb_uid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{play_mode:");
        stringBuilder.append(realmGet$play_mode() != null ? realmGet$play_mode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uid:");
        // StringBuilder.append adds the text "null" for a null String, so a null uid prints the
        // same as the null checks above.
        stringBuilder.append(realmGet$uid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pov:");
        stringBuilder.append(realmGet$pov() != null ? "PovR" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{enrichments:");
        stringBuilder.append("RealmList<EnrichmentR>[").append(realmGet$enrichments().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.f().e0();
        String tableName = proxyState.g().j().p();
        long rowIndex = proxyState.g().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The long row index is folded into an int by XOR of its upper and lower halves. For
        // example, row 5 gives 5 ^ 0, which is 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes must match exactly, so a plain GroupR never equals a proxy, even if its fields
        // are the same.
        if (o == null || getClass() != o.getClass()) return false;

        com_renridex_poplib_model_realmPersisted_GroupRRealmProxy aGroupR = (com_renridex_poplib_model_realmPersisted_GroupRRealmProxy)o;

        String path = proxyState.f().e0();
        String otherPath = aGroupR.proxyState.f().e0();
        // Two null paths count as a match, and a null on only one side does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.g().j().p();
        String otherTableName = aGroupR.proxyState.g().j().p();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.g().getIndex() != aGroupR.proxyState.g().getIndex()) return false;

        return true;
    }
}
