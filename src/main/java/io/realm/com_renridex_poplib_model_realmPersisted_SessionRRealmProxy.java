/*
 * Maps the SessionR model onto a Realm table. A proxy subclass keeps its data in a row of the
 * "SessionR" table instead of in Java fields, and static helpers move SessionR data between
 * unmanaged objects, JSON and the database. Column indices are resolved once into
 * SessionRColumnInfo. A proxy gets its Realm, row and column info from the thread-local
 * BaseRealm.objectContext, which callers set just before construction and clear right after.
 * Imports go through copyOrUpdate, which picks copy for a new primary key or update for an
 * existing row; insert and insertOrUpdate write columns with native table calls and return row
 * indices. Links to ContactR, GroupR, DownloadR and other SessionR objects are followed
 * recursively, with an identity cache so that shared or cyclic references are written once.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.renridex.poplib.model.realmPersisted.ContactR;
import com.renridex.poplib.model.realmPersisted.DownloadR;
import com.renridex.poplib.model.realmPersisted.GroupR;
import com.renridex.poplib.model.realmPersisted.SessionR;
import com.renridex.poplib.model.realmPersisted.TopicR;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;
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
 * Subclass of SessionR used for managed objects. Each instance is tied to one row through
 * proxyState, and each accessor from the proxy interface is overridden to read or write that row
 * by column index instead of the inherited fields. Unmanaged SessionR objects are handled by the
 * static helpers below, which read them through the same interface.
 */
public class com_renridex_poplib_model_realmPersisted_SessionRRealmProxy extends SessionR
    implements RealmObjectProxy, com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface {

    /**
     * Maps each persisted SessionR property to its column index in an open Realm. An instance is
     * built from the schema, and copy can duplicate it as mutable or immutable. Proxies take it
     * from the object context rather than building their own, so nothing in it belongs to a single
     * row.
     */
    static final class SessionRColumnInfo extends ColumnInfo {

        /**
         * Highest column index reported by the schema. It is passed to every OsObjectBuilder this
         * class creates, in copy and update, together with the table.
         */
        long maxColumnIndexValue;
        /**
         * One index per persisted property. Each is filled by addColumnDetails in the schema
         * constructor and mirrored one by one in copy. An index field added here must be set in
         * both places, or copies of this info carry the default zero for it.
         */
        long is_ownerIndex;
        long isSessionReadyIndex;
        long ctimeIndex;
        long typeIndex;
        long uidIndex;
        long uidServerIndex;
        long owner_uidIndex;
        long groupsIndex;
        long ownerIndex;
        long statusIndex;
        long invitationIdIndex;
        long deleted_atIndex;
        long contactViewsIndex;
        long contactReceptionsIndex;
        long dependencyListIndex;
        long relatedSessionsIndex;
        long originIndex;
        long to_readBooleanIndex;
        long exploredIndex;
        long starredIndex;
        long topic_uidIndex;

        /**
         * Looks up each property by name in the "SessionR" object schema. The same string is
         * passed as both the field name and the column name, so the model field and the stored
         * column share one name.
         */
        SessionRColumnInfo(OsSchemaInfo schemaInfo) {
            // Sizes the base detail store for the 21 persisted properties registered below, the
            // same count given to the schema builder in createExpectedObjectSchemaInfo.
            super(21);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("SessionR");
            this.is_ownerIndex = addColumnDetails("is_owner", "is_owner", objectSchemaInfo);
            this.isSessionReadyIndex = addColumnDetails("isSessionReady", "isSessionReady", objectSchemaInfo);
            this.ctimeIndex = addColumnDetails("ctime", "ctime", objectSchemaInfo);
            this.typeIndex = addColumnDetails("type", "type", objectSchemaInfo);
            this.uidIndex = addColumnDetails("uid", "uid", objectSchemaInfo);
            this.uidServerIndex = addColumnDetails("uidServer", "uidServer", objectSchemaInfo);
            this.owner_uidIndex = addColumnDetails("owner_uid", "owner_uid", objectSchemaInfo);
            this.groupsIndex = addColumnDetails("groups", "groups", objectSchemaInfo);
            this.ownerIndex = addColumnDetails("owner", "owner", objectSchemaInfo);
            this.statusIndex = addColumnDetails("status", "status", objectSchemaInfo);
            this.invitationIdIndex = addColumnDetails("invitationId", "invitationId", objectSchemaInfo);
            this.deleted_atIndex = addColumnDetails("deleted_at", "deleted_at", objectSchemaInfo);
            this.contactViewsIndex = addColumnDetails("contactViews", "contactViews", objectSchemaInfo);
            this.contactReceptionsIndex = addColumnDetails("contactReceptions", "contactReceptions", objectSchemaInfo);
            this.dependencyListIndex = addColumnDetails("dependencyList", "dependencyList", objectSchemaInfo);
            this.relatedSessionsIndex = addColumnDetails("relatedSessions", "relatedSessions", objectSchemaInfo);
            this.originIndex = addColumnDetails("origin", "origin", objectSchemaInfo);
            this.to_readBooleanIndex = addColumnDetails("to_readBoolean", "to_readBoolean", objectSchemaInfo);
            this.exploredIndex = addColumnDetails("explored", "explored", objectSchemaInfo);
            this.starredIndex = addColumnDetails("starred", "starred", objectSchemaInfo);
            this.topic_uidIndex = addColumnDetails("topic_uid", "topic_uid", objectSchemaInfo);
            // Registers the computed topic property. It is not a column of this table; it stands
            // for the TopicR rows whose sessions list links to a session, which realmGet$topic
            // later queries.
            addBacklinkDetails(schemaInfo, "topic", "TopicR", "sessions");
            // Read after all columns are registered. copy carries it over together with the
            // indices.
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Builds a duplicate of another SessionRColumnInfo, with the mutable flag handed to the
         * base class. The subclass index fields are filled by the copy call in the body.
         */
        SessionRColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            // The index fields belong to this subclass, so they are copied here after the base
            // part is set up.
            copy(src, this);
        }

        /**
         * Called through the ColumnInfo base type to duplicate this info. It returns a
         * SessionRColumnInfo, so callers can cast the result back as this class does with the
         * object context.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new SessionRColumnInfo(this, mutable);
        }

        /**
         * Copies every index field from rawSrc to rawDst. Both must be SessionRColumnInfo
         * instances or the casts throw ClassCastException. Both the copy constructor and external
         * copying route through here, so this list must stay in step with the field list.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final SessionRColumnInfo src = (SessionRColumnInfo) rawSrc;
            final SessionRColumnInfo dst = (SessionRColumnInfo) rawDst;
            dst.is_ownerIndex = src.is_ownerIndex;
            dst.isSessionReadyIndex = src.isSessionReadyIndex;
            dst.ctimeIndex = src.ctimeIndex;
            dst.typeIndex = src.typeIndex;
            dst.uidIndex = src.uidIndex;
            dst.uidServerIndex = src.uidServerIndex;
            dst.owner_uidIndex = src.owner_uidIndex;
            dst.groupsIndex = src.groupsIndex;
            dst.ownerIndex = src.ownerIndex;
            dst.statusIndex = src.statusIndex;
            dst.invitationIdIndex = src.invitationIdIndex;
            dst.deleted_atIndex = src.deleted_atIndex;
            dst.contactViewsIndex = src.contactViewsIndex;
            dst.contactReceptionsIndex = src.contactReceptionsIndex;
            dst.dependencyListIndex = src.dependencyListIndex;
            dst.relatedSessionsIndex = src.relatedSessionsIndex;
            dst.originIndex = src.originIndex;
            dst.to_readBooleanIndex = src.to_readBooleanIndex;
            dst.exploredIndex = src.exploredIndex;
            dst.starredIndex = src.starredIndex;
            dst.topic_uidIndex = src.topic_uidIndex;
            // Copied with the indices, since copy and update hand it to each builder they create.
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Schema that this class expects the SessionR table to have. It is built once when the class
     * is loaded and handed out unchanged by getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column indices for this proxy's Realm, taken from the object context in
     * realm$injectObjectContext. Every getter and setter addresses the row through it.
     */
    private SessionRColumnInfo columnInfo;
    /**
     * Holds the Realm, row, default-value flag and excluded fields for this object. It is null
     * until realm$injectObjectContext runs and is never cleared afterwards, which is what makes
     * that method bind only once.
     */
    private ProxyState<SessionR> proxyState;
    /**
     * Lazily created wrappers around the row's link lists, one per list column. Each is cached on
     * first access, so repeated getter calls return the same live RealmList instead of building a
     * new one.
     */
    private RealmList<GroupR> groupsRealmList;
    private RealmList<ContactR> contactViewsRealmList;
    private RealmList<ContactR> contactReceptionsRealmList;
    private RealmList<DownloadR> dependencyListRealmList;
    private RealmList<SessionR> relatedSessionsRealmList;
    /**
     * Lazily built query results of TopicR objects that link to this row; see realmGet$topic.
     */
    private RealmResults<TopicR> topicBacklinks;

    /**
     * Package-private, so creation goes through io.realm code such as newProxyInstance and
     * copyOrUpdate, which set the object context first. The body reads proxyState, so
     * realm$injectObjectContext must already have run while SessionR was being built; the field
     * has no initializer that could reset it.
     */
    com_renridex_poplib_model_realmPersisted_SessionRRealmProxy() {
        // Ends the construction phase. From here on, setters write straight to the row instead of
        // taking the branch that honours acceptDefaultValue and the excluded fields.
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the Realm, row, column info, default-value flag and excluded fields from the
     * thread-local object context into a new ProxyState. The context must be set on this thread
     * beforehand, as newProxyInstance, copyOrUpdate and createOrUpdateUsingJsonObject do around
     * each construction.
     */
    @Override
    public void realm$injectObjectContext() {
        // Makes repeated calls harmless. Once a ProxyState exists, the first binding is kept and
        // the context is not read again, even if it has since been set for another row.
        if (this.proxyState != null) {
            return;
        }
        // Thread-local, so the context read here is the one that the calling thread set just
        // before constructing this proxy.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (SessionRColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<SessionR>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Boolean getters read the cell directly with no null check, because the boolean columns are
     * required in the schema. checkIfValid runs first, so a closed Realm or use from another
     * thread fails before the row is touched.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$is_owner() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.is_ownerIndex);
    }

    /**
     * Setters have two modes. While the object is still under construction, a value is kept only
     * if the context accepts default values, and it is written through the table with the row
     * index and a trailing true flag. After construction, the Realm is checked and the value goes
     * to the row.
     */
    @Override
    @SuppressWarnings("cast")
    public void realmSet$is_owner(boolean value) {
        if (proxyState.isUnderConstruction()) {
            // Setter calls made while SessionR is being built are dropped when defaults are not
            // accepted, so they cannot overwrite the row being wrapped. copyOrUpdate and
            // newProxyInstance pass false for this flag.
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.is_ownerIndex, row.getIndex(), value, true);
            return;
        }

        // Validity is checked only on the finished-object path; the construction branch above
        // returns before reaching it.
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.is_ownerIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$isSessionReady() {
        // Same required-boolean read as realmGet$is_owner, for the isSessionReady column.
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isSessionReadyIndex);
    }

    /**
     * Same two-mode write as realmSet$is_owner, for the required isSessionReady column.
     */
    @Override
    @SuppressWarnings("cast")
    public void realmSet$isSessionReady(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.isSessionReadyIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isSessionReadyIndex, value);
    }

    /**
     * ctime is a nullable Date column, so isNull is tested first and a null cell returns null
     * instead of calling getDate.
     */
    @Override
    @SuppressWarnings("cast")
    public Date realmGet$ctime() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.ctimeIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.ctimeIndex);
    }

    /**
     * In either mode, null clears the nullable ctime cell with setNull and any other Date is
     * stored with setDate. The construction branch still returns early when defaults are not
     * accepted.
     */
    @Override
    @SuppressWarnings("cast")
    public void realmSet$ctime(Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.ctimeIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(columnInfo.ctimeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.ctimeIndex);
        } else {
            proxyState.getRow$realm().setDate(columnInfo.ctimeIndex, value);
        }
    }

    /**
     * Nullable string column. Unlike the Date getters, there is no isNull test; the result is
     * whatever getString returns for the cell.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$type() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.typeIndex);
    }

    /**
     * type is optional in the schema, so null is accepted in both modes and stored as a null cell
     * rather than rejected.
     */
    @Override
    @SuppressWarnings("cast")
    public void realmSet$type(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.typeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.typeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.typeIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.typeIndex, value);
        }
    }

    /**
     * uid is the primary key column. Its value is fixed when the row is created by
     * createObjectInternal, OsObjectBuilder or OsObject.createRowWithPrimaryKey.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$uid() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.uidIndex);
    }

    /**
     * The primary key cannot be written through a proxy. During construction the call does
     * nothing, since the key was set when the row was made; afterwards it throws RealmException.
     */
    @Override
    public void realmSet$uid(String value) {
        // The Realm is checked before throwing, so use from a closed Realm or another thread
        // reports that problem instead of the primary key message.
        if (!proxyState.isUnderConstruction()) {
            // Primary Key
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'uid' cannot be changed after object was created.");
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$uidServer() {
        // Same nullable string read as realmGet$type, for the uidServer column.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.uidServerIndex);
    }

    /**
     * Nullable string setter following the same two-mode pattern as realmSet$type, for uidServer.
     */
    @Override
    @SuppressWarnings("cast")
    public void realmSet$uidServer(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.uidServerIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.uidServerIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.uidServerIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.uidServerIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$owner_uid() {
        // Nullable string read for owner_uid. It is a plain column, separate from the owner link
        // below.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.owner_uidIndex);
    }

    /**
     * Same nullable two-mode write as realmSet$type, for owner_uid. The code here does not derive
     * this value from the owner link or the reverse.
     */
    @Override
    @SuppressWarnings("cast")
    public void realmSet$owner_uid(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.owner_uidIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.owner_uidIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.owner_uidIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.owner_uidIndex, value);
        }
    }

    /**
     * Returns a RealmList of GroupR backed by the row's native list for groups. The wrapper is
     * built on the first call and cached in groupsRealmList, so later calls return the same live
     * instance.
     */
    @Override
    @SuppressWarnings("cast")
    public RealmList<GroupR> realmGet$groups() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (groupsRealmList != null) {
            return groupsRealmList;
        } else {
            // getModelList gives the native list of GroupR links stored in this row; the RealmList
            // wraps it together with the Realm instead of holding its own elements.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.groupsIndex);
            groupsRealmList = new RealmList<GroupR>(GroupR.class, osList, proxyState.getRealm$realm());
            return groupsRealmList;
        }
    }

    /**
     * Replaces the whole groups link list. During construction the call is ignored if defaults are
     * not accepted or if "groups" is an excluded field, and an unmanaged list is first rebuilt
     * with its unmanaged items copied into this Realm. The native list is then rewritten, in place
     * when sizes match and otherwise cleared and refilled.
     */
    @Override
    public void realmSet$groups(RealmList<GroupR> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            // createOrUpdateUsingJsonObject excludes link fields that its JSON supplies, so a
            // value set during construction does not go in before the JSON value replaces it.
            if (proxyState.getExcludeFields$realm().contains("groups")) return;
            // Only an unmanaged list needs rebuilding, because a managed list already holds rows
            // of a Realm. Null items and already-managed items are carried over as they are.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<GroupR> original = value;
                value = new RealmList<GroupR>();
                for (GroupR item : original) {
                    // Keeps positions: each unmanaged item is replaced by the managed object that
                    // copyToRealm returns, at the same index.
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // The construction branch does not return, so it falls through to here. Once the list
        // holds managed items, it is written the same way in both modes.
        proxyState.getRealm$realm().checkIfValid();
        OsList links = proxyState.getRow$realm().getModelList(columnInfo.groupsIndex);
        // List size decides the strategy. If the row links [A,B,C], a new list [D,E,F] overwrites
        // positions 0 to 2 with setRow, while [D,E] clears the list and appends D and E. A null
        // value leaves the list empty.
        if (value == null || value.size() != links.size()) {
            // Remove all existing links
            links.removeAll();
            // Add all the new links, if any
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                // Rejects an object that is not a valid managed object of this Realm before its
                // row index is read; the cast to RealmObjectProxy on the next line relies on that.
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Same size: overwriting each position keeps the list length and avoids a removal and
            // re-add of every link.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.setRow(i, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * A null link yields null. Otherwise the linked ContactR row is fetched by index and wrapped
     * with default values off and no excluded fields. Unlike the lists, the wrapper is not cached,
     * so each call builds a fresh one.
     */
    @Override
    @SuppressWarnings("cast")
    public ContactR realmGet$owner() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.ownerIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(ContactR.class, proxyState.getRow$realm().getLink(columnInfo.ownerIndex), false, Collections.<String>emptyList());
    }

    /**
     * Sets or clears the owner link. During construction it honours the default-value flag and the
     * excluded "owner" field, and copies an unmanaged ContactR into this Realm first. Unlike the
     * list setters, this branch writes the link itself and returns.
     */
    @Override
    public void realmSet$owner(ContactR value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            if (proxyState.getExcludeFields$realm().contains("owner")) return;
            if (value != null && !RealmObject.isManaged(value)) {
                value =  ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            Row row = proxyState.getRow$realm();
            if (value == null) {
                // nullifyLink only clears the link; the ContactR row it pointed to stays in its
                // table.
                row.nullifyLink(columnInfo.ownerIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.ownerIndex, row.getIndex(),
                    ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        // After construction, no copy is made, so the value must already be a managed object of
        // this Realm for checkValidObject to accept it.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.ownerIndex);
        } else {
            proxyState.checkValidObject(value);
            proxyState.getRow$realm().setLink(columnInfo.ownerIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * status is the one required string column in the schema; see createExpectedObjectSchemaInfo.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$status() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.statusIndex);
    }

    /**
     * Unlike the other string setters, null is rejected with IllegalArgumentException in both
     * modes, matching the required flag on status. The check comes before any write, so the stored
     * value is left as it was.
     */
    @Override
    @SuppressWarnings("cast")
    public void realmSet$status(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            // Even during construction a null status is an error rather than being ignored; only a
            // false acceptDefaultValue skips the call silently.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'status' to null.");
            }
            row.getTable().setString(columnInfo.statusIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'status' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.statusIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$invitationId() {
        // Nullable string read for invitationId.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.invitationIdIndex);
    }

    /**
     * Nullable two-mode write for invitationId, with the same null handling as realmSet$type.
     */
    @Override
    @SuppressWarnings("cast")
    public void realmSet$invitationId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.invitationIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.invitationIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.invitationIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.invitationIdIndex, value);
        }
    }

    /**
     * deleted_at is a nullable Date, handled like ctime: a null cell returns null without calling
     * getDate.
     */
    @Override
    @SuppressWarnings("cast")
    public Date realmGet$deleted_at() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.deleted_atIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.deleted_atIndex);
    }

    /**
     * Same null-or-date write as realmSet$ctime, for deleted_at.
     */
    @Override
    @SuppressWarnings("cast")
    public void realmSet$deleted_at(Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.deleted_atIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(columnInfo.deleted_atIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.deleted_atIndex);
        } else {
            proxyState.getRow$realm().setDate(columnInfo.deleted_atIndex, value);
        }
    }

    /**
     * Same caching as realmGet$groups, for the ContactR links in contactViews. contactViews and
     * contactReceptions are separate columns even though both hold ContactR links.
     */
    @Override
    @SuppressWarnings("cast")
    public RealmList<ContactR> realmGet$contactViews() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (contactViewsRealmList != null) {
            return contactViewsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.contactViewsIndex);
            contactViewsRealmList = new RealmList<ContactR>(ContactR.class, osList, proxyState.getRealm$realm());
            return contactViewsRealmList;
        }
    }

    /**
     * Same list replacement as realmSet$groups, checking "contactViews" against the excluded
     * fields and copying unmanaged ContactR items into this Realm during construction.
     */
    @Override
    public void realmSet$contactViews(RealmList<ContactR> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            if (proxyState.getExcludeFields$realm().contains("contactViews")) return;
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<ContactR> original = value;
                value = new RealmList<ContactR>();
                for (ContactR item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList links = proxyState.getRow$realm().getModelList(columnInfo.contactViewsIndex);
        // As in realmSet$groups: a matching size overwrites positions in place; any other size, or
        // null, clears the list first.
        if (value == null || value.size() != links.size()) {
            // Remove all existing links
            links.removeAll();
            // Add all the new links, if any
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.setRow(i, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Cached live list of ContactR links in contactReceptions, built on first call like
     * realmGet$groups.
     */
    @Override
    @SuppressWarnings("cast")
    public RealmList<ContactR> realmGet$contactReceptions() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (contactReceptionsRealmList != null) {
            return contactReceptionsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.contactReceptionsIndex);
            contactReceptionsRealmList = new RealmList<ContactR>(ContactR.class, osList, proxyState.getRealm$realm());
            return contactReceptionsRealmList;
        }
    }

    /**
     * Same list replacement as realmSet$groups, with "contactReceptions" as the excluded-field
     * name.
     */
    @Override
    public void realmSet$contactReceptions(RealmList<ContactR> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            if (proxyState.getExcludeFields$realm().contains("contactReceptions")) return;
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<ContactR> original = value;
                value = new RealmList<ContactR>();
                for (ContactR item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList links = proxyState.getRow$realm().getModelList(columnInfo.contactReceptionsIndex);
        // Size comparison against the stored list picks between in-place overwrite and
        // clear-and-append, as in the other list setters.
        if (value == null || value.size() != links.size()) {
            // Remove all existing links
            links.removeAll();
            // Add all the new links, if any
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.setRow(i, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Cached live list of DownloadR links in dependencyList, built on first call like
     * realmGet$groups.
     */
    @Override
    @SuppressWarnings("cast")
    public RealmList<DownloadR> realmGet$dependencyList() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (dependencyListRealmList != null) {
            return dependencyListRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.dependencyListIndex);
            dependencyListRealmList = new RealmList<DownloadR>(DownloadR.class, osList, proxyState.getRealm$realm());
            return dependencyListRealmList;
        }
    }

    /**
     * Same list replacement as realmSet$groups for DownloadR items, with "dependencyList" as the
     * excluded-field name.
     */
    @Override
    public void realmSet$dependencyList(RealmList<DownloadR> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            if (proxyState.getExcludeFields$realm().contains("dependencyList")) return;
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<DownloadR> original = value;
                value = new RealmList<DownloadR>();
                for (DownloadR item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList links = proxyState.getRow$realm().getModelList(columnInfo.dependencyListIndex);
        // Same size-based choice between setRow and removeAll plus addRow as realmSet$groups.
        if (value == null || value.size() != links.size()) {
            // Remove all existing links
            links.removeAll();
            // Add all the new links, if any
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.setRow(i, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Cached live list of links from this session to other SessionR rows in the same table; a
     * session may appear in its own list.
     */
    @Override
    @SuppressWarnings("cast")
    public RealmList<SessionR> realmGet$relatedSessions() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (relatedSessionsRealmList != null) {
            return relatedSessionsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.relatedSessionsIndex);
            relatedSessionsRealmList = new RealmList<SessionR>(SessionR.class, osList, proxyState.getRealm$realm());
            return relatedSessionsRealmList;
        }
    }

    /**
     * Same list replacement as realmSet$groups, for SessionR items, with "relatedSessions" as the
     * excluded-field name. Unmanaged sessions in the list are copied into this Realm before
     * linking.
     */
    @Override
    public void realmSet$relatedSessions(RealmList<SessionR> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            if (proxyState.getExcludeFields$realm().contains("relatedSessions")) return;
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<SessionR> original = value;
                value = new RealmList<SessionR>();
                for (SessionR item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList links = proxyState.getRow$realm().getModelList(columnInfo.relatedSessionsIndex);
        // As in the other list setters, equal sizes overwrite each position, and anything else
        // rebuilds the list from empty.
        if (value == null || value.size() != links.size()) {
            // Remove all existing links
            links.removeAll();
            // Add all the new links, if any
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.setRow(i, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$origin() {
        // Nullable string read for origin.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.originIndex);
    }

    /**
     * Nullable two-mode write for origin, with the same null handling as realmSet$type.
     */
    @Override
    @SuppressWarnings("cast")
    public void realmSet$origin(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.originIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.originIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.originIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.originIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$to_readBoolean() {
        // Required boolean read for to_readBoolean, with no null check.
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.to_readBooleanIndex);
    }

    /**
     * Same two-mode boolean write as realmSet$is_owner, for to_readBoolean.
     */
    @Override
    @SuppressWarnings("cast")
    public void realmSet$to_readBoolean(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.to_readBooleanIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.to_readBooleanIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$explored() {
        // Required boolean read for explored.
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.exploredIndex);
    }

    /**
     * Same two-mode boolean write as realmSet$is_owner, for explored.
     */
    @Override
    @SuppressWarnings("cast")
    public void realmSet$explored(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.exploredIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.exploredIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$starred() {
        // Required boolean read for starred.
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.starredIndex);
    }

    /**
     * Same two-mode boolean write as realmSet$is_owner, for starred.
     */
    @Override
    @SuppressWarnings("cast")
    public void realmSet$starred(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.starredIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.starredIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$topic_uid() {
        // topic_uid is a plain nullable string stored in this row; it is separate from the
        // computed topic backlink below.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.topic_uidIndex);
    }

    /**
     * Nullable two-mode write for topic_uid, with the same null handling as realmSet$type.
     */
    @Override
    @SuppressWarnings("cast")
    public void realmSet$topic_uid(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.topic_uidIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.topic_uidIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.topic_uidIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.topic_uidIndex, value);
        }
    }

    /**
     * Returns the TopicR objects whose sessions list contains this row. The Realm computes them
     * rather than reading a SessionR column. The results are created once and cached in
     * topicBacklinks, so later calls return the same live results.
     */
    @Override
    @SuppressWarnings("cast")
    public RealmResults<TopicR> realmGet$topic() {
        BaseRealm realm = proxyState.getRealm$realm();
        realm.checkIfValid();
        // Backlink results need a row that is still attached; checkIfAttached fails for a row that
        // is not, for example one that was deleted.
        proxyState.getRow$realm().checkIfAttached();
        if (topicBacklinks == null) {
            topicBacklinks = RealmResults.createBacklinkResults(realm, proxyState.getRow$realm(), TopicR.class, "sessions");
        }
        return topicBacklinks;
    }

    /**
     * Lets Realm code reach the Realm and row of any proxy through the RealmObjectProxy interface.
     * The helpers here use it to read the row index of linked objects and to test which Realm an
     * object belongs to.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the object's place in the database, not its field values: Realm path, table name and
     * row index. Two proxies for the same row of the same file hash equal even when they were
     * created separately.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Standard 31-multiplier combination starting from 17, applied to the three parts in a
        // fixed order.
        int result = 17;
        // A null path or table name contributes 0 instead of throwing.
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XORing its high and low halves. Index 5 gives
        // 5; index 4294967297 (2^32 + 1) gives (2^32 + 1) ^ 1 = 2^32, whose int cast is 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Debug text. Each column appears as {name:value}, link lists as their element type and size,
     * and owner only as "ContactR" or "null"; the topic backlinks are left out. Values are read
     * through the getters, so every field is fetched from the row.
     */
    @Override
    public java.lang.String toString() {
        // A deleted object or a closed Realm would make the getters throw, so such an object
        // prints a fixed string instead.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("SessionR = proxy[");
        stringBuilder.append("{is_owner:");
        stringBuilder.append(realmGet$is_owner());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isSessionReady:");
        stringBuilder.append(realmGet$isSessionReady());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ctime:");
        // A nullable value is fetched twice, once for the null test and once to append; "null" is
        // printed for a null cell.
        stringBuilder.append(realmGet$ctime() != null ? realmGet$ctime() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(realmGet$type() != null ? realmGet$type() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uid:");
        stringBuilder.append(realmGet$uid() != null ? realmGet$uid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uidServer:");
        stringBuilder.append(realmGet$uidServer() != null ? realmGet$uidServer() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{owner_uid:");
        stringBuilder.append(realmGet$owner_uid() != null ? realmGet$owner_uid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groups:");
        // Only the size of the list is printed, so printing a session does not walk its linked
        // groups.
        stringBuilder.append("RealmList<GroupR>[").append(realmGet$groups().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{owner:");
        // Only the presence of the owner is shown, not its contents, which keeps the output from
        // recursing into ContactR.
        stringBuilder.append(realmGet$owner() != null ? "ContactR" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{status:");
        stringBuilder.append(realmGet$status());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{invitationId:");
        stringBuilder.append(realmGet$invitationId() != null ? realmGet$invitationId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deleted_at:");
        stringBuilder.append(realmGet$deleted_at() != null ? realmGet$deleted_at() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{contactViews:");
        stringBuilder.append("RealmList<ContactR>[").append(realmGet$contactViews().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{contactReceptions:");
        stringBuilder.append("RealmList<ContactR>[").append(realmGet$contactReceptions().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dependencyList:");
        stringBuilder.append("RealmList<DownloadR>[").append(realmGet$dependencyList().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{relatedSessions:");
        stringBuilder.append("RealmList<SessionR>[").append(realmGet$relatedSessions().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{origin:");
        stringBuilder.append(realmGet$origin() != null ? realmGet$origin() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{to_readBoolean:");
        stringBuilder.append(realmGet$to_readBoolean());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{explored:");
        stringBuilder.append(realmGet$explored());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{starred:");
        stringBuilder.append(realmGet$starred());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topic_uid:");
        stringBuilder.append(realmGet$topic_uid() != null ? realmGet$topic_uid() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Name of the model class, the same string used for schema and table lookups such as
     * getObjectSchemaInfo("SessionR").
     */
    public static java.lang.String getSimpleClassName() {
        return "SessionR";
    }

    /**
     * Describes the SessionR schema that this class works with: 21 stored properties and one
     * computed backlink, each with its type and flags. In the flag order given below (primary key,
     * indexed, required), uid is the primary key and indexed, status and the five booleans are
     * required, and all other plain columns may be null.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Flags are (primary key, indexed, required)
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("SessionR", 21, 1);
        builder.addPersistedProperty("is_owner", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("isSessionReady", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("ctime", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("type", RealmFieldType.STRING, false, false, false);
        // uid is primary key and indexed but not required, so null is an allowed key value; the
        // lookups below search for it with findFirstNull.
        builder.addPersistedProperty("uid", RealmFieldType.STRING, true, true, false);
        builder.addPersistedProperty("uidServer", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("owner_uid", RealmFieldType.STRING, false, false, false);
        // Link properties take the target class name instead of flags. A LIST column holds ordered
        // links to many rows and an OBJECT column holds one.
        builder.addPersistedLinkProperty("groups", RealmFieldType.LIST, "GroupR");
        builder.addPersistedLinkProperty("owner", RealmFieldType.OBJECT, "ContactR");
        // status is the only string with the required flag set, which is why realmSet$status
        // rejects null.
        builder.addPersistedProperty("status", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("invitationId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("deleted_at", RealmFieldType.DATE, false, false, false);
        builder.addPersistedLinkProperty("contactViews", RealmFieldType.LIST, "ContactR");
        builder.addPersistedLinkProperty("contactReceptions", RealmFieldType.LIST, "ContactR");
        builder.addPersistedLinkProperty("dependencyList", RealmFieldType.LIST, "DownloadR");
        builder.addPersistedLinkProperty("relatedSessions", RealmFieldType.LIST, "SessionR");
        builder.addPersistedProperty("origin", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("to_readBoolean", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("explored", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("starred", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("topic_uid", RealmFieldType.STRING, false, false, false);
        // Computed property derived from the "sessions" field of TopicR and not stored in this
        // table. It is the single computed property counted in the builder's second count.
        builder.addComputedLinkProperty("topic", "TopicR", "sessions");
        return builder.build();
    }

    /**
     * Returns the same instance on every call; it is built once by the static initializer.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Creates column info from the actual schema of an open Realm, resolving each property name to
     * its column index there.
     */
    public static SessionRColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new SessionRColumnInfo(schemaInfo);
    }

    /**
     * Builds an unmanaged SessionR with the values of realmObject, following links down to
     * maxDepth. currentDepth counts links from the root copy. cache maps each source object to its
     * copy and the shallowest depth it was copied at, so an object reached twice yields one copy
     * and cycles through relatedSessions end.
     */
    public static SessionR createDetachedCopy(SessionR realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Past the depth limit, or for a null link, the result is null; that is how an owner
        // beyond the limit ends up null in the copy.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        SessionR unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new SessionR();
            // The new copy is cached before its fields are filled, so a cycle back to this object
            // finds it and stops instead of recursing without end.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse a copy already made at the same or a shallower depth
            if (currentDepth >= cachedObject.minDepth) {
                // A copy made at the same or a shallower depth already reaches at least as far, so
                // it is returned unchanged. For example, a copy made first at depth 1 and reached
                // again at depth 2 is returned as is.
                return (SessionR) cachedObject.object;
            }
            // This object is now reached at a shallower depth than before, so the existing copy is
            // refilled from here and its recorded depth lowered. With maxDepth 3, a session first
            // met at depth 3 got null lists; met again at depth 1, its lists are filled.
            unmanagedObject = (SessionR) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        // Both objects are used through the proxy interface: the source through its getters and
        // the copy through the setters of the unmanaged class.
        com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface unmanagedCopy = (com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) unmanagedObject;
        com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface realmSource = (com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$is_owner(realmSource.realmGet$is_owner());
        unmanagedCopy.realmSet$isSessionReady(realmSource.realmGet$isSessionReady());
        unmanagedCopy.realmSet$ctime(realmSource.realmGet$ctime());
        unmanagedCopy.realmSet$type(realmSource.realmGet$type());
        // The proxy's realmSet$uid throws after construction; this call goes to the unmanaged copy
        // instead, so the key is carried over.
        unmanagedCopy.realmSet$uid(realmSource.realmGet$uid());
        unmanagedCopy.realmSet$uidServer(realmSource.realmGet$uidServer());
        unmanagedCopy.realmSet$owner_uid(realmSource.realmGet$owner_uid());

        // At the depth limit the lists are set to null rather than to empty lists, which leaves
        // the cut-off visible in the copy. With maxDepth 0, the root keeps its plain values, but
        // all five lists and the owner are null.
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$groups(null);
        } else {
            RealmList<GroupR> managedgroupsList = realmSource.realmGet$groups();
            RealmList<GroupR> unmanagedgroupsList = new RealmList<GroupR>();
            // The empty list is attached to the copy first and then filled, with each item copied
            // one level deeper.
            unmanagedCopy.realmSet$groups(unmanagedgroupsList);
            // Local to the groups branch; a second nextDepth with the same value is declared after
            // it for the other links.
            int nextDepth = currentDepth + 1;
            int size = managedgroupsList.size();
            for (int i = 0; i < size; i++) {
                GroupR item = com_renridex_poplib_model_realmPersisted_GroupRRealmProxy.createDetachedCopy(managedgroupsList.get(i), nextDepth, maxDepth, cache);
                unmanagedgroupsList.add(item);
            }
        }

        int nextDepth = currentDepth + 1;
        // owner is recursed into even at the depth limit. There nextDepth exceeds maxDepth, so the
        // nested call returns null and the copy's owner is null.
        unmanagedCopy.realmSet$owner(com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createDetachedCopy(realmSource.realmGet$owner(), nextDepth, maxDepth, cache));
        unmanagedCopy.realmSet$status(realmSource.realmGet$status());
        unmanagedCopy.realmSet$invitationId(realmSource.realmGet$invitationId());
        unmanagedCopy.realmSet$deleted_at(realmSource.realmGet$deleted_at());

        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$contactViews(null);
        } else {
            RealmList<ContactR> managedcontactViewsList = realmSource.realmGet$contactViews();
            RealmList<ContactR> unmanagedcontactViewsList = new RealmList<ContactR>();
            unmanagedCopy.realmSet$contactViews(unmanagedcontactViewsList);
            int size = managedcontactViewsList.size();
            for (int i = 0; i < size; i++) {
                // Uses the nextDepth declared after the groups branch, one more than currentDepth.
                ContactR item = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createDetachedCopy(managedcontactViewsList.get(i), nextDepth, maxDepth, cache);
                unmanagedcontactViewsList.add(item);
            }
        }

        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$contactReceptions(null);
        } else {
            RealmList<ContactR> managedcontactReceptionsList = realmSource.realmGet$contactReceptions();
            RealmList<ContactR> unmanagedcontactReceptionsList = new RealmList<ContactR>();
            unmanagedCopy.realmSet$contactReceptions(unmanagedcontactReceptionsList);
            int size = managedcontactReceptionsList.size();
            for (int i = 0; i < size; i++) {
                ContactR item = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createDetachedCopy(managedcontactReceptionsList.get(i), nextDepth, maxDepth, cache);
                unmanagedcontactReceptionsList.add(item);
            }
        }

        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$dependencyList(null);
        } else {
            RealmList<DownloadR> manageddependencyListList = realmSource.realmGet$dependencyList();
            RealmList<DownloadR> unmanageddependencyListList = new RealmList<DownloadR>();
            unmanagedCopy.realmSet$dependencyList(unmanageddependencyListList);
            int size = manageddependencyListList.size();
            for (int i = 0; i < size; i++) {
                DownloadR item = com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy.createDetachedCopy(manageddependencyListList.get(i), nextDepth, maxDepth, cache);
                unmanageddependencyListList.add(item);
            }
        }

        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$relatedSessions(null);
        } else {
            RealmList<SessionR> managedrelatedSessionsList = realmSource.realmGet$relatedSessions();
            RealmList<SessionR> unmanagedrelatedSessionsList = new RealmList<SessionR>();
            unmanagedCopy.realmSet$relatedSessions(unmanagedrelatedSessionsList);
            int size = managedrelatedSessionsList.size();
            for (int i = 0; i < size; i++) {
                // Recursion into this same method for related sessions; the cache keeps cycles
                // between sessions finite.
                SessionR item = createDetachedCopy(managedrelatedSessionsList.get(i), nextDepth, maxDepth, cache);
                unmanagedrelatedSessionsList.add(item);
            }
        }
        unmanagedCopy.realmSet$origin(realmSource.realmGet$origin());
        unmanagedCopy.realmSet$to_readBoolean(realmSource.realmGet$to_readBoolean());
        unmanagedCopy.realmSet$explored(realmSource.realmGet$explored());
        unmanagedCopy.realmSet$starred(realmSource.realmGet$starred());
        unmanagedCopy.realmSet$topic_uid(realmSource.realmGet$topic_uid());

        // Returns the copy created or taken from the cache for realmObject.
        return unmanagedObject;
    }

    /**
     * Applies a JSON object to a managed SessionR and returns it. With update true, an existing
     * row whose uid matches is reused; otherwise a new row is created with the JSON uid, and a
     * missing uid key is an error. Only keys present in the JSON are written, so absent fields
     * keep their row values. Nested objects and arrays go through the same method of their proxy
     * class, with the same update flag.
     */
    public static SessionR createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Collects the link fields that the JSON will set, so createObjectInternal leaves them for
        // this method instead of applying values during construction. Capacity 6 covers the six
        // link fields.
        final List<String> excludeFields = new ArrayList<String>(6);
        if (json.has("groups")) {
            excludeFields.add("groups");
        }
        if (json.has("owner")) {
            excludeFields.add("owner");
        }
        if (json.has("contactViews")) {
            excludeFields.add("contactViews");
        }
        if (json.has("contactReceptions")) {
            excludeFields.add("contactReceptions");
        }
        if (json.has("dependencyList")) {
            excludeFields.add("dependencyList");
        }
        if (json.has("relatedSessions")) {
            excludeFields.add("relatedSessions");
        }
        SessionR obj = null;
        // Only with update true is an existing row looked for; otherwise obj stays null and a new
        // row is created below.
        if (update) {
            Table table = realm.getTable(SessionR.class);
            SessionRColumnInfo columnInfo = (SessionRColumnInfo) realm.getSchema().getColumnInfo(SessionR.class);
            long pkColumnIndex = columnInfo.uidIndex;
            long rowIndex = Table.NO_MATCH;
            // In org.json, isNull is also true when the key is absent, so a JSON without uid
            // searches here for a row whose uid is null.
            if (json.isNull("uid")) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("uid"));
            }
            // NO_MATCH means no row has this key, so obj stays null and the create branch below
            // runs.
            if (rowIndex != Table.NO_MATCH) {
                // Binds a new proxy to the found row through the thread-local context. The false
                // flag makes setter calls during construction be ignored, so the row's values
                // survive until the JSON is applied.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(SessionR.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_renridex_poplib_model_realmPersisted_SessionRRealmProxy();
                } finally {
                    // Cleared in finally, so a failed construction does not leave a stale context
                    // for the next proxy built on this thread.
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or no row matched the key.
        if (obj == null) {
            if (json.has("uid")) {
                if (json.isNull("uid")) {
                    // A JSON null uid creates the row with a null primary key, which the schema
                    // allows.
                    obj = (io.realm.com_renridex_poplib_model_realmPersisted_SessionRRealmProxy) realm.createObjectInternal(SessionR.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.com_renridex_poplib_model_realmPersisted_SessionRRealmProxy) realm.createObjectInternal(SessionR.class, json.getString("uid"), true, excludeFields);
                }
            } else {
                // When a new row must be made, the uid key is mandatory, because the row cannot be
                // created without its primary key value.
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
            }
        }

        // Booleans are required columns, so an explicit JSON null fails with
        // IllegalArgumentException rather than being stored; a missing key leaves the current
        // value.
        if (json.has("is_owner")) {
            if (json.isNull("is_owner")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'is_owner' to null.");
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$is_owner((boolean) json.getBoolean("is_owner"));
            }
        }
        if (json.has("isSessionReady")) {
            if (json.isNull("isSessionReady")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isSessionReady' to null.");
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$isSessionReady((boolean) json.getBoolean("isSessionReady"));
            }
        }
        if (json.has("ctime")) {
            if (json.isNull("ctime")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$ctime(null);
            } else {
                // Dates accept two JSON forms: a string, parsed by JsonUtils.stringToDate, or a
                // number, read as milliseconds since the epoch. For example, 0 gives the epoch
                // itself.
                Object ctimeObj = json.get("ctime");
                if (ctimeObj instanceof String) {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$ctime(JsonUtils.stringToDate((String) ctimeObj));
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$ctime(new Date(json.getLong("ctime")));
                }
            }
        }
        if (json.has("type")) {
            if (json.isNull("type")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$type(null);
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$type((String) json.getString("type"));
            }
        }
        if (json.has("uidServer")) {
            if (json.isNull("uidServer")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$uidServer(null);
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$uidServer((String) json.getString("uidServer"));
            }
        }
        if (json.has("owner_uid")) {
            if (json.isNull("owner_uid")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$owner_uid(null);
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$owner_uid((String) json.getString("owner_uid"));
            }
        }
        // An array replaces the list: the current links are cleared, and each element is created
        // or updated and then appended in array order. A JSON null goes to realmSet$groups, which
        // empties the list.
        if (json.has("groups")) {
            if (json.isNull("groups")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$groups(null);
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$groups().clear();
                // getJSONArray throws JSONException when the value is not an array, and
                // getJSONObject does the same for an element that is not an object.
                JSONArray array = json.getJSONArray("groups");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Each element follows GroupR's own create-or-update rules with the same
                    // update flag, so existing groups may be reused rather than duplicated.
                    GroupR groupsItem = com_renridex_poplib_model_realmPersisted_GroupRRealmProxy.createOrUpdateUsingJsonObject(realm, item, update);
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$groups().add(groupsItem);
                }
            }
        }
        if (json.has("owner")) {
            if (json.isNull("owner")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$owner(null);
            } else {
                // The nested owner object is processed first, and the managed ContactR it returns
                // is then linked.
                ContactR ownerObj = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("owner"), update);
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$owner(ownerObj);
            }
        }
        // A JSON null here reaches realmSet$status, which throws IllegalArgumentException because
        // status is required.
        if (json.has("status")) {
            if (json.isNull("status")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$status(null);
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$status((String) json.getString("status"));
            }
        }
        if (json.has("invitationId")) {
            if (json.isNull("invitationId")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$invitationId(null);
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$invitationId((String) json.getString("invitationId"));
            }
        }
        if (json.has("deleted_at")) {
            if (json.isNull("deleted_at")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$deleted_at(null);
            } else {
                // Same string-or-number date handling as ctime.
                Object deleted_atObj = json.get("deleted_at");
                if (deleted_atObj instanceof String) {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$deleted_at(JsonUtils.stringToDate((String) deleted_atObj));
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$deleted_at(new Date(json.getLong("deleted_at")));
                }
            }
        }
        // Same clear-and-refill handling as groups, with each element processed by ContactR's JSON
        // method.
        if (json.has("contactViews")) {
            if (json.isNull("contactViews")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$contactViews(null);
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$contactViews().clear();
                JSONArray array = json.getJSONArray("contactViews");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    ContactR contactViewsItem = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createOrUpdateUsingJsonObject(realm, item, update);
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$contactViews().add(contactViewsItem);
                }
            }
        }
        if (json.has("contactReceptions")) {
            if (json.isNull("contactReceptions")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$contactReceptions(null);
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$contactReceptions().clear();
                JSONArray array = json.getJSONArray("contactReceptions");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    ContactR contactReceptionsItem = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createOrUpdateUsingJsonObject(realm, item, update);
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$contactReceptions().add(contactReceptionsItem);
                }
            }
        }
        if (json.has("dependencyList")) {
            if (json.isNull("dependencyList")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$dependencyList(null);
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$dependencyList().clear();
                JSONArray array = json.getJSONArray("dependencyList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    DownloadR dependencyListItem = com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy.createOrUpdateUsingJsonObject(realm, item, update);
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$dependencyList().add(dependencyListItem);
                }
            }
        }
        if (json.has("relatedSessions")) {
            if (json.isNull("relatedSessions")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$relatedSessions(null);
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$relatedSessions().clear();
                JSONArray array = json.getJSONArray("relatedSessions");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Nested related sessions are processed by this same method recursively, so
                    // each one must satisfy the same uid rules under the same update flag.
                    SessionR relatedSessionsItem = com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.createOrUpdateUsingJsonObject(realm, item, update);
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$relatedSessions().add(relatedSessionsItem);
                }
            }
        }
        if (json.has("origin")) {
            if (json.isNull("origin")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$origin(null);
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$origin((String) json.getString("origin"));
            }
        }
        // Same required-boolean rule as is_owner: null throws, absence leaves the value.
        if (json.has("to_readBoolean")) {
            if (json.isNull("to_readBoolean")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'to_readBoolean' to null.");
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$to_readBoolean((boolean) json.getBoolean("to_readBoolean"));
            }
        }
        if (json.has("explored")) {
            if (json.isNull("explored")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'explored' to null.");
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$explored((boolean) json.getBoolean("explored"));
            }
        }
        if (json.has("starred")) {
            if (json.isNull("starred")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'starred' to null.");
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$starred((boolean) json.getBoolean("starred"));
            }
        }
        if (json.has("topic_uid")) {
            if (json.isNull("topic_uid")) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$topic_uid(null);
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$topic_uid((String) json.getString("topic_uid"));
            }
        }
        // The returned object is the managed proxy, either the reused row or the newly created
        // one.
        return obj;
    }

    /**
     * Reads one JSON object from a stream into an unmanaged SessionR, then copies it into the
     * Realm and returns the managed copy. Keys may come in any order and unknown keys are skipped.
     * The uid key must appear somewhere, or IllegalArgumentException is thrown after the whole
     * object has been read.
     */
    @SuppressWarnings("cast")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static SessionR createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Set when a uid key is seen, even with a null value, so a JSON null uid counts as
        // present.
        boolean validPrimaryKey = false;
        // The primary key may appear anywhere in the stream, so values are held on an unmanaged
        // object until the whole object has been read.
        SessionR obj = new SessionR();
        reader.beginObject();
        // One pass over the keys of this object; each branch must consume exactly one value so the
        // next nextName call lines up.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("is_owner")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before throwing, so the reader is past the value
                    // when the exception reaches the caller.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'is_owner' to null.");
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$is_owner((boolean) reader.nextBoolean());
                }
            } else if (name.equals("isSessionReady")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isSessionReady' to null.");
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$isSessionReady((boolean) reader.nextBoolean());
                }
            } else if (name.equals("ctime")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$ctime(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    // A negative number is read and discarded, leaving ctime unset on the new
                    // object; 0 and positive values become a Date in milliseconds. For example, -5
                    // is ignored and 1000 is one second after the epoch.
                    if (timestamp > -1) {
                        ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$ctime(new Date(timestamp));
                    }
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$ctime((java.util.Date) JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("type")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$type(null);
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$type((String) reader.nextString());
                }
            } else if (name.equals("uid")) {
                // A null uid is passed to the unmanaged object's setter rather than rejected; the
                // schema allows a null key.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$uid(null);
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$uid((String) reader.nextString());
                }
                // Set after both branches, so a string uid and a null uid both satisfy the check
                // at the end.
                validPrimaryKey = true;
            } else if (name.equals("uidServer")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$uidServer(null);
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$uidServer((String) reader.nextString());
                }
            } else if (name.equals("owner_uid")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$owner_uid(null);
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$owner_uid((String) reader.nextString());
                }
            } else if (name.equals("groups")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$groups(null);
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$groups(new RealmList<GroupR>());
                    // The list is first set to a fresh empty RealmList so that realmGet$groups
                    // returns it. Each element is then read from the same reader by GroupR's
                    // stream method, and beginArray and endArray bracket the loop to keep the
                    // reader in step.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        GroupR item = null;
                        item = com_renridex_poplib_model_realmPersisted_GroupRRealmProxy.createUsingJsonStream(realm, reader);
                        ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$groups().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("owner")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$owner(null);
                } else {
                    // The nested owner object is read straight from the stream, consuming all of
                    // it before the next key.
                    ContactR mObj = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createUsingJsonStream(realm, reader);
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$owner(mObj);
                }
            } else if (name.equals("status")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$status(null);
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$status((String) reader.nextString());
                }
            } else if (name.equals("invitationId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$invitationId(null);
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$invitationId((String) reader.nextString());
                }
            } else if (name.equals("deleted_at")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$deleted_at(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    // Same number handling as ctime: negative timestamps are dropped and leave
                    // deleted_at unset.
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$deleted_at(new Date(timestamp));
                    }
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$deleted_at((java.util.Date) JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("contactViews")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$contactViews(null);
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$contactViews(new RealmList<ContactR>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        ContactR item = null;
                        item = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createUsingJsonStream(realm, reader);
                        ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$contactViews().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("contactReceptions")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$contactReceptions(null);
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$contactReceptions(new RealmList<ContactR>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        ContactR item = null;
                        item = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.createUsingJsonStream(realm, reader);
                        ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$contactReceptions().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("dependencyList")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$dependencyList(null);
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$dependencyList(new RealmList<DownloadR>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        DownloadR item = null;
                        item = com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy.createUsingJsonStream(realm, reader);
                        ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$dependencyList().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("relatedSessions")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$relatedSessions(null);
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$relatedSessions(new RealmList<SessionR>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        SessionR item = null;
                        // Recursive: nested related sessions are read by this same method, each
                        // turned into a managed object before being added to the list.
                        item = com_renridex_poplib_model_realmPersisted_SessionRRealmProxy.createUsingJsonStream(realm, reader);
                        ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmGet$relatedSessions().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("origin")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$origin(null);
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$origin((String) reader.nextString());
                }
            } else if (name.equals("to_readBoolean")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'to_readBoolean' to null.");
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$to_readBoolean((boolean) reader.nextBoolean());
                }
            } else if (name.equals("explored")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'explored' to null.");
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$explored((boolean) reader.nextBoolean());
                }
            } else if (name.equals("starred")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'starred' to null.");
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$starred((boolean) reader.nextBoolean());
                }
            } else if (name.equals("topic_uid")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$topic_uid(null);
                } else {
                    ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) obj).realmSet$topic_uid((String) reader.nextString());
                }
            } else {
                // Unknown keys are skipped together with their whole value, including any nested
                // object or array.
                reader.skipValue();
            }
        }
        // Consumes the closing brace so that a caller reading an enclosing array or object
        // continues with the next token.
        reader.endObject();
        // Checked only after the whole object is read, since uid may be the last key.
        if (!validPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
        }
        // Creates a new managed object from the collected values and returns it in place of the
        // unmanaged one.
        return realm.copyToRealm(obj);
    }


    /**
     * Returns a managed SessionR for object in this Realm. An object already managed by this Realm
     * file is returned as is, and one already handled in this operation comes from cache.
     * Otherwise the uid decides: with update true and a matching row, update overwrites that row;
     * in every other case copy creates a new one.
     */
    public static SessionR copyOrUpdate(Realm realm, SessionRColumnInfo columnInfo, SessionR object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Only managed proxies have a Realm; unmanaged SessionR objects skip these checks.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm();
            // Managed objects may not cross threads, so a proxy from another thread's Realm is
            // rejected even if it refers to the same file.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                    " threads cannot be copied into this Realm instance.");
            }
            // Same file on the same thread means the object is already in this Realm; nothing is
            // copied or updated, even with update true.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps each source object to the managed object produced for it earlier in the
        // same operation, which prevents duplicate copies when several links share one object.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (SessionR) cachedRealmObject;
        }

        com_renridex_poplib_model_realmPersisted_SessionRRealmProxy realmObject = null;
        // canUpdate starts equal to update and drops to false when no row matches, which routes
        // the call to copy.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(SessionR.class);
            long pkColumnIndex = columnInfo.uidIndex;
            String value = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$uid();
            long rowIndex = Table.NO_MATCH;
            // A null uid is a valid key, so it is looked up as a null cell.
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // The existing row is wrapped with default values off, so building the proxy
                    // does not change the row before update runs.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_renridex_poplib_model_realmPersisted_SessionRRealmProxy();
                    // Cached before update runs, so links back to this object found inside update
                    // reuse this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // copy still receives the update flag, because objects it links to may already exist and
        // need updating.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row from an unmanaged SessionR and returns its proxy. Plain columns go into an
     * OsObjectBuilder, which creates the row with all of them at once. Link fields are filled
     * afterwards through the proxy, with each linked object taken from the cache or passed to its
     * class's copyOrUpdate.
     */
    public static SessionR copy(Realm realm, SessionRColumnInfo columnInfo, SessionR newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A source already copied in this operation maps to its earlier copy.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (SessionR) cachedRealmObject;
        }

        // flags carry the caller's import options to the builder unchanged.
        OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(SessionR.class), columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addBoolean(columnInfo.is_ownerIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$is_owner());
        builder.addBoolean(columnInfo.isSessionReadyIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$isSessionReady());
        builder.addDate(columnInfo.ctimeIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$ctime());
        builder.addString(columnInfo.typeIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$type());
        builder.addString(columnInfo.uidIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$uid());
        builder.addString(columnInfo.uidServerIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$uidServer());
        builder.addString(columnInfo.owner_uidIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$owner_uid());
        builder.addString(columnInfo.statusIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$status());
        builder.addString(columnInfo.invitationIdIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$invitationId());
        builder.addDate(columnInfo.deleted_atIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$deleted_at());
        builder.addString(columnInfo.originIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$origin());
        builder.addBoolean(columnInfo.to_readBooleanIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$to_readBoolean());
        builder.addBoolean(columnInfo.exploredIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$explored());
        builder.addBoolean(columnInfo.starredIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$starred());
        builder.addString(columnInfo.topic_uidIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$topic_uid());

        // Create the underlying object and cache it before setting any object/objectlist references
        Row row = builder.createNewObject();
        // The row is created before any links are set, because link targets need row indices and a
        // link may point back to this session. The second line after the comment wraps the new row
        // in a proxy.
        com_renridex_poplib_model_realmPersisted_SessionRRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        // Cached now rather than at the end, so a cycle, such as a session whose relatedSessions
        // contains itself, resolves to this copy instead of creating another.
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        RealmList<GroupR> groupsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$groups();
        // A null source list leaves the new row's list as it was created; a non-null list replaces
        // it.
        if (groupsList != null) {
            RealmList<GroupR> groupsRealmList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) realmObjectCopy).realmGet$groups();
            // The managed list is cleared first, so the result holds exactly the source items in
            // source order.
            groupsRealmList.clear();
            for (int i = 0; i < groupsList.size(); i++) {
                GroupR groupsItem = groupsList.get(i);
                // Items seen earlier in this operation reuse their managed copy; others go through
                // GroupR's copyOrUpdate with the same update flag.
                GroupR cachegroups = (GroupR) cache.get(groupsItem);
                if (cachegroups != null) {
                    groupsRealmList.add(cachegroups);
                } else {
                    groupsRealmList.add(com_renridex_poplib_model_realmPersisted_GroupRRealmProxy.copyOrUpdate(realm, (io.realm.GroupRColumnInfo) realm.getSchema().getColumnInfo(GroupR.class), groupsItem, update, cache, flags));
                }
            }
        }

        ContactR ownerObj = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$owner();
        // A null owner writes a null link on the new object; otherwise the cached or newly copied
        // ContactR is linked.
        if (ownerObj == null) {
            ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) realmObjectCopy).realmSet$owner(null);
        } else {
            ContactR cacheowner = (ContactR) cache.get(ownerObj);
            if (cacheowner != null) {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) realmObjectCopy).realmSet$owner(cacheowner);
            } else {
                ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) realmObjectCopy).realmSet$owner(com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.copyOrUpdate(realm, (io.realm.ContactRColumnInfo) realm.getSchema().getColumnInfo(ContactR.class), ownerObj, update, cache, flags));
            }
        }

        RealmList<ContactR> contactViewsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$contactViews();
        if (contactViewsList != null) {
            RealmList<ContactR> contactViewsRealmList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) realmObjectCopy).realmGet$contactViews();
            contactViewsRealmList.clear();
            // Same cache-or-copyOrUpdate resolution as groups, for each ContactR in contactViews.
            for (int i = 0; i < contactViewsList.size(); i++) {
                ContactR contactViewsItem = contactViewsList.get(i);
                ContactR cachecontactViews = (ContactR) cache.get(contactViewsItem);
                if (cachecontactViews != null) {
                    contactViewsRealmList.add(cachecontactViews);
                } else {
                    contactViewsRealmList.add(com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.copyOrUpdate(realm, (io.realm.ContactRColumnInfo) realm.getSchema().getColumnInfo(ContactR.class), contactViewsItem, update, cache, flags));
                }
            }
        }

        RealmList<ContactR> contactReceptionsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$contactReceptions();
        if (contactReceptionsList != null) {
            RealmList<ContactR> contactReceptionsRealmList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) realmObjectCopy).realmGet$contactReceptions();
            contactReceptionsRealmList.clear();
            for (int i = 0; i < contactReceptionsList.size(); i++) {
                ContactR contactReceptionsItem = contactReceptionsList.get(i);
                ContactR cachecontactReceptions = (ContactR) cache.get(contactReceptionsItem);
                if (cachecontactReceptions != null) {
                    contactReceptionsRealmList.add(cachecontactReceptions);
                } else {
                    contactReceptionsRealmList.add(com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.copyOrUpdate(realm, (io.realm.ContactRColumnInfo) realm.getSchema().getColumnInfo(ContactR.class), contactReceptionsItem, update, cache, flags));
                }
            }
        }

        RealmList<DownloadR> dependencyListList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$dependencyList();
        if (dependencyListList != null) {
            RealmList<DownloadR> dependencyListRealmList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) realmObjectCopy).realmGet$dependencyList();
            dependencyListRealmList.clear();
            // Same resolution for DownloadR items, using the column info of DownloadR taken from
            // the schema.
            for (int i = 0; i < dependencyListList.size(); i++) {
                DownloadR dependencyListItem = dependencyListList.get(i);
                DownloadR cachedependencyList = (DownloadR) cache.get(dependencyListItem);
                if (cachedependencyList != null) {
                    dependencyListRealmList.add(cachedependencyList);
                } else {
                    dependencyListRealmList.add(com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy.DownloadRColumnInfo) realm.getSchema().getColumnInfo(DownloadR.class), dependencyListItem, update, cache, flags));
                }
            }
        }

        RealmList<SessionR> relatedSessionsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$relatedSessions();
        if (relatedSessionsList != null) {
            RealmList<SessionR> relatedSessionsRealmList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) realmObjectCopy).realmGet$relatedSessions();
            relatedSessionsRealmList.clear();
            for (int i = 0; i < relatedSessionsList.size(); i++) {
                SessionR relatedSessionsItem = relatedSessionsList.get(i);
                SessionR cacherelatedSessions = (SessionR) cache.get(relatedSessionsItem);
                if (cacherelatedSessions != null) {
                    relatedSessionsRealmList.add(cacherelatedSessions);
                } else {
                    // Recursion into this class's copyOrUpdate for related sessions; the cache
                    // entry added above keeps it from looping on cycles.
                    relatedSessionsRealmList.add(copyOrUpdate(realm, (SessionRColumnInfo) realm.getSchema().getColumnInfo(SessionR.class), relatedSessionsItem, update, cache, flags));
                }
            }
        }

        // Returns the proxy for the new row, with all links set.
        return realmObjectCopy;
    }

    /**
     * Writes an unmanaged SessionR as a new row with low-level table calls and returns its row
     * index, without building proxies for the result. Null values are skipped, leaving the new
     * row's initial cells, and a uid that already exists raises a duplicate primary key error.
     * Linked objects are inserted the same way, with cache mapping each handled object to its row
     * index.
     */
    public static long insert(Realm realm, SessionR object, Map<RealmModel,Long> cache) {
        // A managed object of this same Realm file needs no write; its existing row index is
        // returned.
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(SessionR.class);
        long tableNativePtr = table.getNativePtr();
        SessionRColumnInfo columnInfo = (SessionRColumnInfo) realm.getSchema().getColumnInfo(SessionR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        // The key is read first, since it decides between creating a row and failing.
        String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$uid();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // Creates the row with its key already set, so the key column is not written again below.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            // An existing row with this uid means the object cannot be inserted, so this call
            // throws.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Recorded before links are written, so a chain of links leading back to this object uses
        // this row instead of inserting it again.
        cache.put(object, rowIndex);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.is_ownerIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$is_owner(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isSessionReadyIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$isSessionReady(), false);

        java.util.Date realmGet$ctime = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$ctime();
        // Null dates and strings are not written, so the new row keeps its initial cells. getTime
        // gives the milliseconds since the epoch stored as the timestamp.
        if (realmGet$ctime != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.ctimeIndex, rowIndex, realmGet$ctime.getTime(), false);
        }
        String realmGet$type = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$type();
        if (realmGet$type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGet$type, false);
        }
        String realmGet$uidServer = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$uidServer();
        if (realmGet$uidServer != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uidServerIndex, rowIndex, realmGet$uidServer, false);
        }
        String realmGet$owner_uid = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$owner_uid();
        if (realmGet$owner_uid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.owner_uidIndex, rowIndex, realmGet$owner_uid, false);
        }

        RealmList<GroupR> groupsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$groups();
        // Items are appended in list order. An item already in cache is linked by its row index
        // without being inserted again.
        if (groupsList != null) {
            OsList groupsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.groupsIndex);
            for (GroupR groupsItem : groupsList) {
                Long cacheItemIndexgroups = cache.get(groupsItem);
                if (cacheItemIndexgroups == null) {
                    cacheItemIndexgroups = com_renridex_poplib_model_realmPersisted_GroupRRealmProxy.insert(realm, groupsItem, cache);
                }
                groupsOsList.addRow(cacheItemIndexgroups);
            }
        }

        ContactR ownerObj = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$owner();
        // A null owner leaves the link unset; otherwise the owner is inserted if needed and then
        // linked by row index.
        if (ownerObj != null) {
            Long cacheItemIndexowner = cache.get(ownerObj);
            if (cacheItemIndexowner == null) {
                cacheItemIndexowner = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insert(realm, ownerObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.ownerIndex, rowIndex, cacheItemIndexowner, false);
        }
        String realmGet$status = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$status();
        if (realmGet$status != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status, false);
        }
        String realmGet$invitationId = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$invitationId();
        if (realmGet$invitationId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.invitationIdIndex, rowIndex, realmGet$invitationId, false);
        }
        java.util.Date realmGet$deleted_at = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$deleted_at();
        if (realmGet$deleted_at != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.deleted_atIndex, rowIndex, realmGet$deleted_at.getTime(), false);
        }

        RealmList<ContactR> contactViewsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$contactViews();
        if (contactViewsList != null) {
            OsList contactViewsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.contactViewsIndex);
            for (ContactR contactViewsItem : contactViewsList) {
                Long cacheItemIndexcontactViews = cache.get(contactViewsItem);
                if (cacheItemIndexcontactViews == null) {
                    cacheItemIndexcontactViews = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insert(realm, contactViewsItem, cache);
                }
                contactViewsOsList.addRow(cacheItemIndexcontactViews);
            }
        }

        RealmList<ContactR> contactReceptionsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$contactReceptions();
        if (contactReceptionsList != null) {
            OsList contactReceptionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.contactReceptionsIndex);
            for (ContactR contactReceptionsItem : contactReceptionsList) {
                Long cacheItemIndexcontactReceptions = cache.get(contactReceptionsItem);
                if (cacheItemIndexcontactReceptions == null) {
                    cacheItemIndexcontactReceptions = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insert(realm, contactReceptionsItem, cache);
                }
                contactReceptionsOsList.addRow(cacheItemIndexcontactReceptions);
            }
        }

        RealmList<DownloadR> dependencyListList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$dependencyList();
        if (dependencyListList != null) {
            OsList dependencyListOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.dependencyListIndex);
            for (DownloadR dependencyListItem : dependencyListList) {
                Long cacheItemIndexdependencyList = cache.get(dependencyListItem);
                if (cacheItemIndexdependencyList == null) {
                    cacheItemIndexdependencyList = com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy.insert(realm, dependencyListItem, cache);
                }
                dependencyListOsList.addRow(cacheItemIndexdependencyList);
            }
        }

        RealmList<SessionR> relatedSessionsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$relatedSessions();
        if (relatedSessionsList != null) {
            OsList relatedSessionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.relatedSessionsIndex);
            for (SessionR relatedSessionsItem : relatedSessionsList) {
                Long cacheItemIndexrelatedSessions = cache.get(relatedSessionsItem);
                if (cacheItemIndexrelatedSessions == null) {
                    // Recursive insert for related sessions, returning the row index of each.
                    cacheItemIndexrelatedSessions = insert(realm, relatedSessionsItem, cache);
                }
                relatedSessionsOsList.addRow(cacheItemIndexrelatedSessions);
            }
        }

        String realmGet$origin = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$origin();
        if (realmGet$origin != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.originIndex, rowIndex, realmGet$origin, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.to_readBooleanIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$to_readBoolean(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.exploredIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$explored(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.starredIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$starred(), false);
        String realmGet$topic_uid = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$topic_uid();
        if (realmGet$topic_uid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topic_uidIndex, rowIndex, realmGet$topic_uid, false);
        }
        // Row index of the new row; callers use it as the link target.
        return rowIndex;
    }

    /**
     * Inserts many SessionR objects with the same rules as the single-object insert, sharing one
     * table handle, column info and cache across the loop. Objects already in cache are skipped,
     * including an object that appears twice in the iterator.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(SessionR.class);
        long tableNativePtr = table.getNativePtr();
        SessionRColumnInfo columnInfo = (SessionRColumnInfo) realm.getSchema().getColumnInfo(SessionR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        RealmModel object = null;
        while (objects.hasNext()) {
            // Each element is cast to SessionR, so the iterator must hold only SessionR objects or
            // the cast throws ClassCastException.
            object = (SessionR) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // A managed object of this Realm is only recorded with its row index; nothing
                    // is written for it.
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$uid();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                } else {
                    // A uid matching an existing row throws, including a row inserted earlier in
                    // this same loop for another object with the same key.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                // Recorded before the links, so later objects and cycles linking to this one reuse
                // the row.
                cache.put(object, rowIndex);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.is_ownerIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$is_owner(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isSessionReadyIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$isSessionReady(), false);

                java.util.Date realmGet$ctime = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$ctime();
                if (realmGet$ctime != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.ctimeIndex, rowIndex, realmGet$ctime.getTime(), false);
                }
                String realmGet$type = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$type();
                if (realmGet$type != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGet$type, false);
                }

                String realmGet$uidServer = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$uidServer();
                if (realmGet$uidServer != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.uidServerIndex, rowIndex, realmGet$uidServer, false);
                }

                String realmGet$owner_uid = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$owner_uid();
                if (realmGet$owner_uid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.owner_uidIndex, rowIndex, realmGet$owner_uid, false);
                }

                RealmList<GroupR> groupsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$groups();
                if (groupsList != null) {
                    OsList groupsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.groupsIndex);
                    for (GroupR groupsItem : groupsList) {
                        Long cacheItemIndexgroups = cache.get(groupsItem);
                        if (cacheItemIndexgroups == null) {
                            cacheItemIndexgroups = com_renridex_poplib_model_realmPersisted_GroupRRealmProxy.insert(realm, groupsItem, cache);
                        }
                        groupsOsList.addRow(cacheItemIndexgroups);
                    }
                }

                ContactR ownerObj = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$owner();
                if (ownerObj != null) {
                    Long cacheItemIndexowner = cache.get(ownerObj);
                    if (cacheItemIndexowner == null) {
                        cacheItemIndexowner = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insert(realm, ownerObj, cache);
                    }
                    // Links the owner by row index once it has been inserted or found in the
                    // cache.
                    table.setLink(columnInfo.ownerIndex, rowIndex, cacheItemIndexowner, false);
                }

                String realmGet$status = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$status();
                if (realmGet$status != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status, false);
                }

                String realmGet$invitationId = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$invitationId();
                if (realmGet$invitationId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.invitationIdIndex, rowIndex, realmGet$invitationId, false);
                }

                java.util.Date realmGet$deleted_at = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$deleted_at();
                if (realmGet$deleted_at != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.deleted_atIndex, rowIndex, realmGet$deleted_at.getTime(), false);
                }

                RealmList<ContactR> contactViewsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$contactViews();
                if (contactViewsList != null) {
                    OsList contactViewsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.contactViewsIndex);
                    for (ContactR contactViewsItem : contactViewsList) {
                        Long cacheItemIndexcontactViews = cache.get(contactViewsItem);
                        if (cacheItemIndexcontactViews == null) {
                            cacheItemIndexcontactViews = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insert(realm, contactViewsItem, cache);
                        }
                        contactViewsOsList.addRow(cacheItemIndexcontactViews);
                    }
                }

                RealmList<ContactR> contactReceptionsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$contactReceptions();
                if (contactReceptionsList != null) {
                    OsList contactReceptionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.contactReceptionsIndex);
                    for (ContactR contactReceptionsItem : contactReceptionsList) {
                        Long cacheItemIndexcontactReceptions = cache.get(contactReceptionsItem);
                        if (cacheItemIndexcontactReceptions == null) {
                            cacheItemIndexcontactReceptions = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insert(realm, contactReceptionsItem, cache);
                        }
                        contactReceptionsOsList.addRow(cacheItemIndexcontactReceptions);
                    }
                }

                RealmList<DownloadR> dependencyListList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$dependencyList();
                if (dependencyListList != null) {
                    OsList dependencyListOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.dependencyListIndex);
                    for (DownloadR dependencyListItem : dependencyListList) {
                        Long cacheItemIndexdependencyList = cache.get(dependencyListItem);
                        if (cacheItemIndexdependencyList == null) {
                            cacheItemIndexdependencyList = com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy.insert(realm, dependencyListItem, cache);
                        }
                        dependencyListOsList.addRow(cacheItemIndexdependencyList);
                    }
                }

                RealmList<SessionR> relatedSessionsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$relatedSessions();
                if (relatedSessionsList != null) {
                    OsList relatedSessionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.relatedSessionsIndex);
                    for (SessionR relatedSessionsItem : relatedSessionsList) {
                        Long cacheItemIndexrelatedSessions = cache.get(relatedSessionsItem);
                        if (cacheItemIndexrelatedSessions == null) {
                            // Related sessions go through the single-object insert, which shares
                            // the same cache.
                            cacheItemIndexrelatedSessions = insert(realm, relatedSessionsItem, cache);
                        }
                        relatedSessionsOsList.addRow(cacheItemIndexrelatedSessions);
                    }
                }

                String realmGet$origin = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$origin();
                if (realmGet$origin != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.originIndex, rowIndex, realmGet$origin, false);
                }

                Table.nativeSetBoolean(tableNativePtr, columnInfo.to_readBooleanIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$to_readBoolean(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.exploredIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$explored(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.starredIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$starred(), false);
                String realmGet$topic_uid = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$topic_uid();
                if (realmGet$topic_uid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topic_uidIndex, rowIndex, realmGet$topic_uid, false);
                }
            }
        }
    }

    /**
     * Like insert, but a row with the same uid is reused instead of rejected, and every column is
     * written, nulls included, so the row ends up matching the object. Link lists are rewritten to
     * the object's lists, and a null list or owner clears the stored one.
     */
    public static long insertOrUpdate(Realm realm, SessionR object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            // A managed object of this Realm is returned by row index without writing anything.
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(SessionR.class);
        long tableNativePtr = table.getNativePtr();
        SessionRColumnInfo columnInfo = (SessionRColumnInfo) realm.getSchema().getColumnInfo(SessionR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$uid();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // No error when the uid exists; the found row is overwritten below.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        // Cached before links, as in insert, so cycles end on this row.
        cache.put(object, rowIndex);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.is_ownerIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$is_owner(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isSessionReadyIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$isSessionReady(), false);

        java.util.Date realmGet$ctime = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$ctime();
        if (realmGet$ctime != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.ctimeIndex, rowIndex, realmGet$ctime.getTime(), false);
        } else {
            // Null is written explicitly here, unlike insert, so a value already in a reused row
            // is cleared.
            Table.nativeSetNull(tableNativePtr, columnInfo.ctimeIndex, rowIndex, false);
        }
        String realmGet$type = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$type();
        if (realmGet$type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGet$type, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.typeIndex, rowIndex, false);
        }
        String realmGet$uidServer = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$uidServer();
        if (realmGet$uidServer != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uidServerIndex, rowIndex, realmGet$uidServer, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.uidServerIndex, rowIndex, false);
        }
        String realmGet$owner_uid = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$owner_uid();
        if (realmGet$owner_uid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.owner_uidIndex, rowIndex, realmGet$owner_uid, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.owner_uidIndex, rowIndex, false);
        }

        // The target row's native list is opened first so that its size can be compared with the
        // new list.
        OsList groupsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.groupsIndex);
        RealmList<GroupR> groupsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$groups();
        // Equal sizes overwrite each position with setRow; otherwise the list is emptied and
        // refilled. If [A,B] is stored and the new list is [C], removeAll runs and C is appended;
        // a new null list leaves the stored list empty.
        if (groupsList != null && groupsList.size() == groupsOsList.size()) {
            int objects = groupsList.size();
            for (int i = 0; i < objects; i++) {
                GroupR groupsItem = groupsList.get(i);
                Long cacheItemIndexgroups = cache.get(groupsItem);
                if (cacheItemIndexgroups == null) {
                    cacheItemIndexgroups = com_renridex_poplib_model_realmPersisted_GroupRRealmProxy.insertOrUpdate(realm, groupsItem, cache);
                }
                groupsOsList.setRow(i, cacheItemIndexgroups);
            }
        } else {
            groupsOsList.removeAll();
            if (groupsList != null) {
                for (GroupR groupsItem : groupsList) {
                    Long cacheItemIndexgroups = cache.get(groupsItem);
                    if (cacheItemIndexgroups == null) {
                        cacheItemIndexgroups = com_renridex_poplib_model_realmPersisted_GroupRRealmProxy.insertOrUpdate(realm, groupsItem, cache);
                    }
                    groupsOsList.addRow(cacheItemIndexgroups);
                }
            }
        }

        ContactR ownerObj = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$owner();
        if (ownerObj != null) {
            Long cacheItemIndexowner = cache.get(ownerObj);
            if (cacheItemIndexowner == null) {
                cacheItemIndexowner = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, ownerObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.ownerIndex, rowIndex, cacheItemIndexowner, false);
        } else {
            // A null owner clears the link in a reused row instead of keeping the old target.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.ownerIndex, rowIndex);
        }
        String realmGet$status = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$status();
        if (realmGet$status != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.statusIndex, rowIndex, false);
        }
        String realmGet$invitationId = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$invitationId();
        if (realmGet$invitationId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.invitationIdIndex, rowIndex, realmGet$invitationId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.invitationIdIndex, rowIndex, false);
        }
        java.util.Date realmGet$deleted_at = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$deleted_at();
        if (realmGet$deleted_at != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.deleted_atIndex, rowIndex, realmGet$deleted_at.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.deleted_atIndex, rowIndex, false);
        }

        // Same size-based rewrite as groups, for contactViews.
        OsList contactViewsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.contactViewsIndex);
        RealmList<ContactR> contactViewsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$contactViews();
        if (contactViewsList != null && contactViewsList.size() == contactViewsOsList.size()) {
            int objects = contactViewsList.size();
            for (int i = 0; i < objects; i++) {
                ContactR contactViewsItem = contactViewsList.get(i);
                Long cacheItemIndexcontactViews = cache.get(contactViewsItem);
                if (cacheItemIndexcontactViews == null) {
                    cacheItemIndexcontactViews = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, contactViewsItem, cache);
                }
                contactViewsOsList.setRow(i, cacheItemIndexcontactViews);
            }
        } else {
            contactViewsOsList.removeAll();
            if (contactViewsList != null) {
                for (ContactR contactViewsItem : contactViewsList) {
                    Long cacheItemIndexcontactViews = cache.get(contactViewsItem);
                    if (cacheItemIndexcontactViews == null) {
                        cacheItemIndexcontactViews = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, contactViewsItem, cache);
                    }
                    contactViewsOsList.addRow(cacheItemIndexcontactViews);
                }
            }
        }

        OsList contactReceptionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.contactReceptionsIndex);
        RealmList<ContactR> contactReceptionsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$contactReceptions();
        if (contactReceptionsList != null && contactReceptionsList.size() == contactReceptionsOsList.size()) {
            int objects = contactReceptionsList.size();
            for (int i = 0; i < objects; i++) {
                ContactR contactReceptionsItem = contactReceptionsList.get(i);
                Long cacheItemIndexcontactReceptions = cache.get(contactReceptionsItem);
                if (cacheItemIndexcontactReceptions == null) {
                    cacheItemIndexcontactReceptions = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, contactReceptionsItem, cache);
                }
                contactReceptionsOsList.setRow(i, cacheItemIndexcontactReceptions);
            }
        } else {
            contactReceptionsOsList.removeAll();
            if (contactReceptionsList != null) {
                for (ContactR contactReceptionsItem : contactReceptionsList) {
                    Long cacheItemIndexcontactReceptions = cache.get(contactReceptionsItem);
                    if (cacheItemIndexcontactReceptions == null) {
                        cacheItemIndexcontactReceptions = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, contactReceptionsItem, cache);
                    }
                    contactReceptionsOsList.addRow(cacheItemIndexcontactReceptions);
                }
            }
        }

        // Same size-based rewrite as groups, for dependencyList.
        OsList dependencyListOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.dependencyListIndex);
        RealmList<DownloadR> dependencyListList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$dependencyList();
        if (dependencyListList != null && dependencyListList.size() == dependencyListOsList.size()) {
            int objects = dependencyListList.size();
            for (int i = 0; i < objects; i++) {
                DownloadR dependencyListItem = dependencyListList.get(i);
                Long cacheItemIndexdependencyList = cache.get(dependencyListItem);
                if (cacheItemIndexdependencyList == null) {
                    cacheItemIndexdependencyList = com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy.insertOrUpdate(realm, dependencyListItem, cache);
                }
                dependencyListOsList.setRow(i, cacheItemIndexdependencyList);
            }
        } else {
            dependencyListOsList.removeAll();
            if (dependencyListList != null) {
                for (DownloadR dependencyListItem : dependencyListList) {
                    Long cacheItemIndexdependencyList = cache.get(dependencyListItem);
                    if (cacheItemIndexdependencyList == null) {
                        cacheItemIndexdependencyList = com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy.insertOrUpdate(realm, dependencyListItem, cache);
                    }
                    dependencyListOsList.addRow(cacheItemIndexdependencyList);
                }
            }
        }

        OsList relatedSessionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.relatedSessionsIndex);
        RealmList<SessionR> relatedSessionsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$relatedSessions();
        if (relatedSessionsList != null && relatedSessionsList.size() == relatedSessionsOsList.size()) {
            int objects = relatedSessionsList.size();
            for (int i = 0; i < objects; i++) {
                SessionR relatedSessionsItem = relatedSessionsList.get(i);
                Long cacheItemIndexrelatedSessions = cache.get(relatedSessionsItem);
                if (cacheItemIndexrelatedSessions == null) {
                    cacheItemIndexrelatedSessions = insertOrUpdate(realm, relatedSessionsItem, cache);
                }
                relatedSessionsOsList.setRow(i, cacheItemIndexrelatedSessions);
            }
        } else {
            relatedSessionsOsList.removeAll();
            if (relatedSessionsList != null) {
                for (SessionR relatedSessionsItem : relatedSessionsList) {
                    Long cacheItemIndexrelatedSessions = cache.get(relatedSessionsItem);
                    if (cacheItemIndexrelatedSessions == null) {
                        // Recursive insertOrUpdate for related sessions, sharing the cache so
                        // cycles end.
                        cacheItemIndexrelatedSessions = insertOrUpdate(realm, relatedSessionsItem, cache);
                    }
                    relatedSessionsOsList.addRow(cacheItemIndexrelatedSessions);
                }
            }
        }

        String realmGet$origin = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$origin();
        if (realmGet$origin != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.originIndex, rowIndex, realmGet$origin, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.originIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.to_readBooleanIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$to_readBoolean(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.exploredIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$explored(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.starredIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$starred(), false);
        String realmGet$topic_uid = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$topic_uid();
        if (realmGet$topic_uid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topic_uidIndex, rowIndex, realmGet$topic_uid, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.topic_uidIndex, rowIndex, false);
        }
        // Row index of the created or reused row.
        return rowIndex;
    }

    /**
     * Applies insertOrUpdate to each SessionR from the iterator, sharing one table handle, column
     * info and cache. Objects already in cache are skipped, and managed objects of this Realm are
     * only recorded.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(SessionR.class);
        long tableNativePtr = table.getNativePtr();
        SessionRColumnInfo columnInfo = (SessionRColumnInfo) realm.getSchema().getColumnInfo(SessionR.class);
        long pkColumnIndex = columnInfo.uidIndex;
        RealmModel object = null;
        while (objects.hasNext()) {
            // Each element is cast to SessionR, so the iterator must hold only SessionR objects.
            object = (SessionR) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$uid();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    // Two distinct objects in the iterator with the same uid both resolve to one
                    // row, and the later one's values are written last.
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                }
                // Cached before links, so cycles and later objects resolve to this row.
                cache.put(object, rowIndex);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.is_ownerIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$is_owner(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isSessionReadyIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$isSessionReady(), false);

                java.util.Date realmGet$ctime = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$ctime();
                if (realmGet$ctime != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.ctimeIndex, rowIndex, realmGet$ctime.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.ctimeIndex, rowIndex, false);
                }
                String realmGet$type = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$type();
                if (realmGet$type != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGet$type, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.typeIndex, rowIndex, false);
                }
                String realmGet$uidServer = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$uidServer();
                if (realmGet$uidServer != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.uidServerIndex, rowIndex, realmGet$uidServer, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.uidServerIndex, rowIndex, false);
                }
                String realmGet$owner_uid = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$owner_uid();
                if (realmGet$owner_uid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.owner_uidIndex, rowIndex, realmGet$owner_uid, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.owner_uidIndex, rowIndex, false);
                }

                OsList groupsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.groupsIndex);
                RealmList<GroupR> groupsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$groups();
                // Same size-based choice between in-place setRow and removeAll plus append as the
                // single-object insertOrUpdate.
                if (groupsList != null && groupsList.size() == groupsOsList.size()) {
                    int objectsCount = groupsList.size();
                    for (int i = 0; i < objectsCount; i++) {
                        GroupR groupsItem = groupsList.get(i);
                        Long cacheItemIndexgroups = cache.get(groupsItem);
                        if (cacheItemIndexgroups == null) {
                            cacheItemIndexgroups = com_renridex_poplib_model_realmPersisted_GroupRRealmProxy.insertOrUpdate(realm, groupsItem, cache);
                        }
                        groupsOsList.setRow(i, cacheItemIndexgroups);
                    }
                } else {
                    groupsOsList.removeAll();
                    if (groupsList != null) {
                        for (GroupR groupsItem : groupsList) {
                            Long cacheItemIndexgroups = cache.get(groupsItem);
                            if (cacheItemIndexgroups == null) {
                                cacheItemIndexgroups = com_renridex_poplib_model_realmPersisted_GroupRRealmProxy.insertOrUpdate(realm, groupsItem, cache);
                            }
                            groupsOsList.addRow(cacheItemIndexgroups);
                        }
                    }
                }

                ContactR ownerObj = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$owner();
                if (ownerObj != null) {
                    Long cacheItemIndexowner = cache.get(ownerObj);
                    if (cacheItemIndexowner == null) {
                        cacheItemIndexowner = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, ownerObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.ownerIndex, rowIndex, cacheItemIndexowner, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.ownerIndex, rowIndex);
                }
                String realmGet$status = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$status();
                if (realmGet$status != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.statusIndex, rowIndex, false);
                }
                String realmGet$invitationId = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$invitationId();
                if (realmGet$invitationId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.invitationIdIndex, rowIndex, realmGet$invitationId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.invitationIdIndex, rowIndex, false);
                }
                java.util.Date realmGet$deleted_at = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$deleted_at();
                if (realmGet$deleted_at != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.deleted_atIndex, rowIndex, realmGet$deleted_at.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.deleted_atIndex, rowIndex, false);
                }

                OsList contactViewsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.contactViewsIndex);
                RealmList<ContactR> contactViewsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$contactViews();
                if (contactViewsList != null && contactViewsList.size() == contactViewsOsList.size()) {
                    int objectsCount = contactViewsList.size();
                    for (int i = 0; i < objectsCount; i++) {
                        ContactR contactViewsItem = contactViewsList.get(i);
                        Long cacheItemIndexcontactViews = cache.get(contactViewsItem);
                        if (cacheItemIndexcontactViews == null) {
                            cacheItemIndexcontactViews = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, contactViewsItem, cache);
                        }
                        contactViewsOsList.setRow(i, cacheItemIndexcontactViews);
                    }
                } else {
                    contactViewsOsList.removeAll();
                    if (contactViewsList != null) {
                        for (ContactR contactViewsItem : contactViewsList) {
                            Long cacheItemIndexcontactViews = cache.get(contactViewsItem);
                            if (cacheItemIndexcontactViews == null) {
                                cacheItemIndexcontactViews = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, contactViewsItem, cache);
                            }
                            contactViewsOsList.addRow(cacheItemIndexcontactViews);
                        }
                    }
                }

                OsList contactReceptionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.contactReceptionsIndex);
                RealmList<ContactR> contactReceptionsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$contactReceptions();
                if (contactReceptionsList != null && contactReceptionsList.size() == contactReceptionsOsList.size()) {
                    int objectsCount = contactReceptionsList.size();
                    for (int i = 0; i < objectsCount; i++) {
                        ContactR contactReceptionsItem = contactReceptionsList.get(i);
                        Long cacheItemIndexcontactReceptions = cache.get(contactReceptionsItem);
                        if (cacheItemIndexcontactReceptions == null) {
                            cacheItemIndexcontactReceptions = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, contactReceptionsItem, cache);
                        }
                        contactReceptionsOsList.setRow(i, cacheItemIndexcontactReceptions);
                    }
                } else {
                    contactReceptionsOsList.removeAll();
                    if (contactReceptionsList != null) {
                        for (ContactR contactReceptionsItem : contactReceptionsList) {
                            Long cacheItemIndexcontactReceptions = cache.get(contactReceptionsItem);
                            if (cacheItemIndexcontactReceptions == null) {
                                cacheItemIndexcontactReceptions = com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.insertOrUpdate(realm, contactReceptionsItem, cache);
                            }
                            contactReceptionsOsList.addRow(cacheItemIndexcontactReceptions);
                        }
                    }
                }

                OsList dependencyListOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.dependencyListIndex);
                RealmList<DownloadR> dependencyListList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$dependencyList();
                if (dependencyListList != null && dependencyListList.size() == dependencyListOsList.size()) {
                    int objectsCount = dependencyListList.size();
                    for (int i = 0; i < objectsCount; i++) {
                        DownloadR dependencyListItem = dependencyListList.get(i);
                        Long cacheItemIndexdependencyList = cache.get(dependencyListItem);
                        if (cacheItemIndexdependencyList == null) {
                            cacheItemIndexdependencyList = com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy.insertOrUpdate(realm, dependencyListItem, cache);
                        }
                        dependencyListOsList.setRow(i, cacheItemIndexdependencyList);
                    }
                } else {
                    dependencyListOsList.removeAll();
                    if (dependencyListList != null) {
                        for (DownloadR dependencyListItem : dependencyListList) {
                            Long cacheItemIndexdependencyList = cache.get(dependencyListItem);
                            if (cacheItemIndexdependencyList == null) {
                                cacheItemIndexdependencyList = com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy.insertOrUpdate(realm, dependencyListItem, cache);
                            }
                            dependencyListOsList.addRow(cacheItemIndexdependencyList);
                        }
                    }
                }

                OsList relatedSessionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.relatedSessionsIndex);
                RealmList<SessionR> relatedSessionsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$relatedSessions();
                if (relatedSessionsList != null && relatedSessionsList.size() == relatedSessionsOsList.size()) {
                    int objectsCount = relatedSessionsList.size();
                    for (int i = 0; i < objectsCount; i++) {
                        SessionR relatedSessionsItem = relatedSessionsList.get(i);
                        Long cacheItemIndexrelatedSessions = cache.get(relatedSessionsItem);
                        if (cacheItemIndexrelatedSessions == null) {
                            cacheItemIndexrelatedSessions = insertOrUpdate(realm, relatedSessionsItem, cache);
                        }
                        relatedSessionsOsList.setRow(i, cacheItemIndexrelatedSessions);
                    }
                } else {
                    // Different size or null: the list is emptied, and refilled only when a new
                    // list exists.
                    relatedSessionsOsList.removeAll();
                    if (relatedSessionsList != null) {
                        for (SessionR relatedSessionsItem : relatedSessionsList) {
                            Long cacheItemIndexrelatedSessions = cache.get(relatedSessionsItem);
                            if (cacheItemIndexrelatedSessions == null) {
                                cacheItemIndexrelatedSessions = insertOrUpdate(realm, relatedSessionsItem, cache);
                            }
                            relatedSessionsOsList.addRow(cacheItemIndexrelatedSessions);
                        }
                    }
                }

                String realmGet$origin = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$origin();
                if (realmGet$origin != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.originIndex, rowIndex, realmGet$origin, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.originIndex, rowIndex, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.to_readBooleanIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$to_readBoolean(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.exploredIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$explored(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.starredIndex, rowIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$starred(), false);
                String realmGet$topic_uid = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) object).realmGet$topic_uid();
                if (realmGet$topic_uid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topic_uidIndex, rowIndex, realmGet$topic_uid, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.topic_uidIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Wraps an existing row in a new proxy: it sets the thread-local object context, constructs
     * the proxy, which reads the context in realm$injectObjectContext, and clears the context.
     * Default values are off, so construction leaves the row untouched.
     */
    private static com_renridex_poplib_model_realmPersisted_SessionRRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // Column info is taken from the Realm's schema for SessionR, which is the object
        // realm$injectObjectContext casts to SessionRColumnInfo.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(SessionR.class), false, Collections.<String>emptyList());
        io.realm.com_renridex_poplib_model_realmPersisted_SessionRRealmProxy obj = new io.realm.com_renridex_poplib_model_realmPersisted_SessionRRealmProxy();
        // Cleared straight after construction, so the context does not reach the next proxy
        // created on this thread.
        objectContext.clear();
        return obj;
    }

    /**
     * Overwrites an existing row, already wrapped by realmObject, with every field of newObject,
     * and returns realmObject. Values and links are gathered into an OsObjectBuilder and applied
     * in one updateExistingObject call. Linked objects are resolved from the cache or through
     * copyOrUpdate with update set to true.
     */
    static SessionR update(Realm realm, SessionRColumnInfo columnInfo, SessionR realmObject, SessionR newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(SessionR.class), columnInfo.maxColumnIndexValue, flags);
        builder.addBoolean(columnInfo.is_ownerIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$is_owner());
        builder.addBoolean(columnInfo.isSessionReadyIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$isSessionReady());
        builder.addDate(columnInfo.ctimeIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$ctime());
        builder.addString(columnInfo.typeIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$type());
        // The uid is passed too; it equals the row's key, since copyOrUpdate found the row by this
        // value.
        builder.addString(columnInfo.uidIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$uid());
        builder.addString(columnInfo.uidServerIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$uidServer());
        builder.addString(columnInfo.owner_uidIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$owner_uid());

        // The list is assembled as an unmanaged RealmList of managed items, which the builder then
        // writes to the row.
        RealmList<GroupR> groupsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$groups();
        if (groupsList != null) {
            RealmList<GroupR> groupsRealmList = new RealmList<GroupR>();
            for (int i = 0; i < groupsList.size(); i++) {
                GroupR groupsItem = groupsList.get(i);
                GroupR cachegroups = (GroupR) cache.get(groupsItem);
                if (cachegroups != null) {
                    groupsRealmList.add(cachegroups);
                } else {
                    // Nested objects use true because this method is reached only when
                    // copyOrUpdate was called with update true.
                    groupsRealmList.add(com_renridex_poplib_model_realmPersisted_GroupRRealmProxy.copyOrUpdate(realm, (io.realm.GroupRColumnInfo) realm.getSchema().getColumnInfo(GroupR.class), groupsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.groupsIndex, groupsRealmList);
        } else {
            // A null list becomes an empty list, so update clears the stored links instead of
            // keeping them.
            builder.addObjectList(columnInfo.groupsIndex, new RealmList<GroupR>());
        }

        ContactR ownerObj = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$owner();
        if (ownerObj == null) {
            // A null owner writes a null link, clearing any previous owner.
            builder.addNull(columnInfo.ownerIndex);
        } else {
            ContactR cacheowner = (ContactR) cache.get(ownerObj);
            if (cacheowner != null) {
                builder.addObject(columnInfo.ownerIndex, cacheowner);
            } else {
                // The owner is taken from the cache when already handled, otherwise created or
                // updated through ContactR's copyOrUpdate.
                builder.addObject(columnInfo.ownerIndex, com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.copyOrUpdate(realm, (io.realm.ContactRColumnInfo) realm.getSchema().getColumnInfo(ContactR.class), ownerObj, true, cache, flags));
            }
        }

        builder.addString(columnInfo.statusIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$status());
        builder.addString(columnInfo.invitationIdIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$invitationId());
        builder.addDate(columnInfo.deleted_atIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$deleted_at());

        RealmList<ContactR> contactViewsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$contactViews();
        if (contactViewsList != null) {
            RealmList<ContactR> contactViewsRealmList = new RealmList<ContactR>();
            for (int i = 0; i < contactViewsList.size(); i++) {
                ContactR contactViewsItem = contactViewsList.get(i);
                ContactR cachecontactViews = (ContactR) cache.get(contactViewsItem);
                if (cachecontactViews != null) {
                    contactViewsRealmList.add(cachecontactViews);
                } else {
                    contactViewsRealmList.add(com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.copyOrUpdate(realm, (io.realm.ContactRColumnInfo) realm.getSchema().getColumnInfo(ContactR.class), contactViewsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.contactViewsIndex, contactViewsRealmList);
        } else {
            builder.addObjectList(columnInfo.contactViewsIndex, new RealmList<ContactR>());
        }

        RealmList<ContactR> contactReceptionsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$contactReceptions();
        if (contactReceptionsList != null) {
            RealmList<ContactR> contactReceptionsRealmList = new RealmList<ContactR>();
            for (int i = 0; i < contactReceptionsList.size(); i++) {
                ContactR contactReceptionsItem = contactReceptionsList.get(i);
                ContactR cachecontactReceptions = (ContactR) cache.get(contactReceptionsItem);
                if (cachecontactReceptions != null) {
                    contactReceptionsRealmList.add(cachecontactReceptions);
                } else {
                    contactReceptionsRealmList.add(com_renridex_poplib_model_realmPersisted_ContactRRealmProxy.copyOrUpdate(realm, (io.realm.ContactRColumnInfo) realm.getSchema().getColumnInfo(ContactR.class), contactReceptionsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.contactReceptionsIndex, contactReceptionsRealmList);
        } else {
            builder.addObjectList(columnInfo.contactReceptionsIndex, new RealmList<ContactR>());
        }

        RealmList<DownloadR> dependencyListList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$dependencyList();
        if (dependencyListList != null) {
            RealmList<DownloadR> dependencyListRealmList = new RealmList<DownloadR>();
            for (int i = 0; i < dependencyListList.size(); i++) {
                DownloadR dependencyListItem = dependencyListList.get(i);
                DownloadR cachedependencyList = (DownloadR) cache.get(dependencyListItem);
                if (cachedependencyList != null) {
                    dependencyListRealmList.add(cachedependencyList);
                } else {
                    dependencyListRealmList.add(com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_DownloadRRealmProxy.DownloadRColumnInfo) realm.getSchema().getColumnInfo(DownloadR.class), dependencyListItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.dependencyListIndex, dependencyListRealmList);
        } else {
            builder.addObjectList(columnInfo.dependencyListIndex, new RealmList<DownloadR>());
        }

        RealmList<SessionR> relatedSessionsList = ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$relatedSessions();
        if (relatedSessionsList != null) {
            RealmList<SessionR> relatedSessionsRealmList = new RealmList<SessionR>();
            for (int i = 0; i < relatedSessionsList.size(); i++) {
                SessionR relatedSessionsItem = relatedSessionsList.get(i);
                SessionR cacherelatedSessions = (SessionR) cache.get(relatedSessionsItem);
                if (cacherelatedSessions != null) {
                    relatedSessionsRealmList.add(cacherelatedSessions);
                } else {
                    // Recursion into this class's copyOrUpdate for related sessions; the cache
                    // entry made in copyOrUpdate keeps cycles from looping.
                    relatedSessionsRealmList.add(copyOrUpdate(realm, (SessionRColumnInfo) realm.getSchema().getColumnInfo(SessionR.class), relatedSessionsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.relatedSessionsIndex, relatedSessionsRealmList);
        } else {
            builder.addObjectList(columnInfo.relatedSessionsIndex, new RealmList<SessionR>());
        }

        builder.addString(columnInfo.originIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$origin());
        builder.addBoolean(columnInfo.to_readBooleanIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$to_readBoolean());
        builder.addBoolean(columnInfo.exploredIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$explored());
        builder.addBoolean(columnInfo.starredIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$starred());
        builder.addString(columnInfo.topic_uidIndex, ((com_renridex_poplib_model_realmPersisted_SessionRRealmProxyInterface) newObject).realmGet$topic_uid());
        // Applies all collected values to the row in one step; nothing above writes to the row
        // directly.
        builder.updateExistingObject();
        // Returns the proxy passed in, now showing the updated row.
        return realmObject;
    }
}
