/*
 * Maps the PovR model onto a Realm table of eighteen fields keyed by the string uid: nullable
 * strings, doubles and a date, a non-null type, a primitive is_owner flag, and single links to
 * TopicR and PopContextR. PovRColumnInfo turns each field name into a column number once per
 * schema, and every accessor of a managed instance reads or writes its bound Row through those
 * numbers. The static methods copy, insert, update, detach and import unmanaged or JSON data. They
 * follow the two links into the same-named static methods of the TopicR and PopContextR proxies
 * and share one cache map, so an object met twice or through a cycle is handled once. A proxy is
 * constructed only after the RealmObjectContext from BaseRealm.l.get() has been filled with
 * g(...), and realm$injectObjectContext builds the proxy's state from that context.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.renridex.poplib.model.realmPersisted.PopContextR;
import com.renridex.poplib.model.realmPersisted.PovR;
import com.renridex.poplib.model.realmPersisted.TopicR;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of PovR whose overridden realmGet$ and realmSet$ methods send field access to a
 * database row instead of the base object. In this class, copyOrUpdate, newProxyInstance and
 * createOrUpdateUsingJsonObject each fill the object context with a row before calling the
 * constructor. Plain PovR instances, such as those built in createUsingJsonStream and
 * createDetachedCopy, never pass through these overrides.
 */
public class com_renridex_poplib_model_realmPersisted_PovRRealmProxy extends PovR
    implements RealmObjectProxy, com_renridex_poplib_model_realmPersisted_PovRRealmProxyInterface {

    /**
     * Column numbers for the PovR table, looked up by field name from the schema when an instance
     * is built. The 18 passed to super matches the eighteen fields declared in
     * createExpectedObjectSchemaInfo. Adding a field means adding a long here, a lookup in the
     * constructor and a copy line in c.
     */
    static final class PovRColumnInfo extends ColumnInfo {
        long apiVersionColumn;
        long typeColumn;
        long uidColumn;
        long uidServerColumn;
        long ownerUidColumn;
        long isOwnerColumn;
        long ctimeColumn;
        long topicColumn;
        long pxColumn;
        long pyColumn;
        long scaleColumn;
        long contextColumn;
        long urlColumn;
        long scrollXColumn;
        long scrollYColumn;
        long vstUidColumn;
        long pageUidColumn;
        long payloadColumn;
        /**
         * Read from objectSchemaInfo.c() rather than counted by hand, and passed as the second
         * argument of each OsObjectBuilder in copy and update.
         */
        long maxColumnIndex;

        /**
         * Every long field is filled from b(...) with the field name given twice and the PovR
         * entry of the schema. The names must match those registered in
         * createExpectedObjectSchemaInfo character for character, including the mix of snake_case
         * owner_uid and camelCase uidServer.
         */
        PovRColumnInfo(OsSchemaInfo schemaInfo) {
            super(18);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("PovR");
            this.apiVersionColumn = b("api_version", "api_version", objectSchemaInfo);
            this.typeColumn = b("type", "type", objectSchemaInfo);
            this.uidColumn = b("uid", "uid", objectSchemaInfo);
            this.uidServerColumn = b("uidServer", "uidServer", objectSchemaInfo);
            this.ownerUidColumn = b("owner_uid", "owner_uid", objectSchemaInfo);
            this.isOwnerColumn = b("is_owner", "is_owner", objectSchemaInfo);
            this.ctimeColumn = b("ctime", "ctime", objectSchemaInfo);
            this.topicColumn = b("topic", "topic", objectSchemaInfo);
            this.pxColumn = b("px", "px", objectSchemaInfo);
            this.pyColumn = b("py", "py", objectSchemaInfo);
            this.scaleColumn = b("scale", "scale", objectSchemaInfo);
            this.contextColumn = b("context", "context", objectSchemaInfo);
            this.urlColumn = b("url", "url", objectSchemaInfo);
            this.scrollXColumn = b("scroll_x", "scroll_x", objectSchemaInfo);
            this.scrollYColumn = b("scroll_y", "scroll_y", objectSchemaInfo);
            this.vstUidColumn = b("vst_uid", "vst_uid", objectSchemaInfo);
            this.pageUidColumn = b("page_uid", "page_uid", objectSchemaInfo);
            this.payloadColumn = b("payload", "payload", objectSchemaInfo);
            this.maxColumnIndex = objectSchemaInfo.c();
        }

        /**
         * Copies every column number, maxColumnIndex included, from one PovRColumnInfo to another.
         * Both arguments are cast, so column info of any other class throws ClassCastException. A
         * field left out here would keep its old number in dst.
         */
        @Override
        protected final void c(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final PovRColumnInfo src = (PovRColumnInfo) rawSrc;
            final PovRColumnInfo dst = (PovRColumnInfo) rawDst;
            dst.apiVersionColumn = src.apiVersionColumn;
            dst.typeColumn = src.typeColumn;
            dst.uidColumn = src.uidColumn;
            dst.uidServerColumn = src.uidServerColumn;
            dst.ownerUidColumn = src.ownerUidColumn;
            dst.isOwnerColumn = src.isOwnerColumn;
            dst.ctimeColumn = src.ctimeColumn;
            dst.topicColumn = src.topicColumn;
            dst.pxColumn = src.pxColumn;
            dst.pyColumn = src.pyColumn;
            dst.scaleColumn = src.scaleColumn;
            dst.contextColumn = src.contextColumn;
            dst.urlColumn = src.urlColumn;
            dst.scrollXColumn = src.scrollXColumn;
            dst.scrollYColumn = src.scrollYColumn;
            dst.vstUidColumn = src.vstUidColumn;
            dst.pageUidColumn = src.pageUidColumn;
            dst.payloadColumn = src.payloadColumn;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    /**
     * Built once when the class loads and handed out unchanged by getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column numbers used by every field accessor. It is set only in realm$injectObjectContext, so
     * accessors need that method to have run first.
     */
    private com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs, and that null is what lets the method run only
     * once per instance. equals, hashCode and the static methods also read it through
     * realmGet$proxyState.
     */
    private ProxyState<PovR> proxyState;

    com_renridex_poplib_model_realmPersisted_PovRRealmProxy() {
        proxyState.p();
    }

    /**
     * Builds this proxy's state from the RealmObjectContext returned by BaseRealm.l.get().
     * copyOrUpdate, newProxyInstance and createOrUpdateUsingJsonObject fill that same object with
     * g(...) right before constructing a proxy and call a() right after.
     */
    @Override
    public void realm$injectObjectContext() {
        // A second call returns here, so the first context wins and a later call cannot rebind the
        // proxy to another row.
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.l.get();
        // The cast requires the context to return column info of this exact class. The four calls
        // below then copy four further values from the context into the new ProxyState.
        this.columnInfo = (com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo) context.c();
        this.proxyState = new ProxyState<PovR>(this);
        proxyState.r(context.e());
        proxyState.s(context.f());
        proxyState.o(context.b());
        proxyState.q(context.d());
    }

    /**
     * String getters return the row's value for the column as it stands. Each field getter first
     * calls proxyState.f().q() before touching the row.
     */
    @Override
    public String realmGet$api_version() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.apiVersionColumn);
    }

    @Override
    public void realmSet$api_version(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.apiVersionColumn, row.getIndex(), true);
            } else {
                row.j().J(columnInfo.apiVersionColumn, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.f().q();
        if (value == null) {
            proxyState.g().m(columnInfo.apiVersionColumn);
        } else {
            proxyState.g().e(columnInfo.apiVersionColumn, value);
        }
    }

    /**
     * type is the one string field that refuses null: both setter paths below throw
     * IllegalArgumentException, while the getter makes no check of its own.
     */
    @Override
    public String realmGet$type() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.typeColumn);
    }

    @Override
    public void realmSet$type(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                // The null check comes after the d() test, so a null passed while d() is false
                // returns quietly instead of throwing.
                throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
            }
            row.j().J(columnInfo.typeColumn, row.getIndex(), value, true);
            return;
        }

        proxyState.f().q();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
        }
        proxyState.g().e(columnInfo.typeColumn, value);
    }

    @Override
    public String realmGet$uid() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.uidColumn);
    }

    /**
     * uid is the primary key. When i() is false the setter always throws RealmException. When i()
     * is true it does nothing, so the value passed is ignored.
     */
    @Override
    public void realmSet$uid(String value) {
        if (!proxyState.i()) {
            proxyState.f().q();
            // Don't allow changing Primary Key.
            throw new RealmException("Primary key field 'uid' cannot be changed after object was created.");
        }
    }

    /**
     * uidServer, owner_uid, url, vst_uid, page_uid and payload all follow the api_version pattern
     * exactly and differ only in the column they use.
     */
    @Override
    public String realmGet$uidServer() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.uidServerColumn);
    }

    @Override
    public void realmSet$uidServer(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.uidServerColumn, row.getIndex(), true);
            } else {
                row.j().J(columnInfo.uidServerColumn, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.f().q();
        if (value == null) {
            proxyState.g().m(columnInfo.uidServerColumn);
        } else {
            proxyState.g().e(columnInfo.uidServerColumn, value);
        }
    }

    @Override
    public String realmGet$owner_uid() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.ownerUidColumn);
    }

    @Override
    public void realmSet$owner_uid(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.ownerUidColumn, row.getIndex(), true);
            } else {
                row.j().J(columnInfo.ownerUidColumn, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.f().q();
        if (value == null) {
            proxyState.g().m(columnInfo.ownerUidColumn);
        } else {
            proxyState.g().e(columnInfo.ownerUidColumn, value);
        }
    }

    /**
     * is_owner is a primitive boolean, so unlike the other setters below there is no null branch;
     * the getter reads it with the row's t.
     */
    @Override
    public boolean realmGet$is_owner() {
        proxyState.f().q();
        return proxyState.g().t(columnInfo.isOwnerColumn);
    }

    @Override
    public void realmSet$is_owner(boolean value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            row.j().D(columnInfo.isOwnerColumn, row.getIndex(), value, true);
            return;
        }

        proxyState.f().q();
        proxyState.g().p(columnInfo.isOwnerColumn, value);
    }

    /**
     * Nullable date. When F reports true for the column the getter returns null and skips the D
     * read.
     */
    @Override
    public Date realmGet$ctime() {
        proxyState.f().q();
        if (proxyState.g().F(columnInfo.ctimeColumn)) {
            return null;
        }
        return proxyState.g().D(columnInfo.ctimeColumn);
    }

    @Override
    public void realmSet$ctime(Date value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.ctimeColumn, row.getIndex(), true);
            } else {
                row.j().E(columnInfo.ctimeColumn, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.f().q();
        if (value == null) {
            proxyState.g().m(columnInfo.ctimeColumn);
        } else {
            proxyState.g().I(columnInfo.ctimeColumn, value);
        }
    }

    /**
     * Link getter. It returns null when l reports true for the column. Otherwise it asks the realm
     * held by proxyState for a TopicR built from the value u reads from the column, passing false
     * and an empty list as the remaining arguments.
     */
    @Override
    public TopicR realmGet$topic() {
        proxyState.f().q();
        if (proxyState.g().l(columnInfo.topicColumn)) {
            return null;
        }
        return proxyState.f().S(TopicR.class, proxyState.g().u(columnInfo.topicColumn), false, Collections.<String>emptyList());
    }

    /**
     * Link setter, with the same i() and d() gate as the scalar setters and two extra steps on
     * that path, described below.
     */
    @Override
    public void realmSet$topic(TopicR value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            // A field name present in the collection from proxyState.e() makes the setter leave
            // the link untouched. createOrUpdateUsingJsonObject puts "topic" into the list it
            // hands to realm.A0 when the JSON carries that key, and it sets the link itself later.
            if (proxyState.e().contains("topic")) {
                return;
            }
            // A TopicR that is not yet managed is passed through u0 on the realm first, and the
            // returned object is linked instead. The cast to RealmObjectProxy below reads that
            // object's row index, so the linked object has to be a proxy by then.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.f()).u0(value);
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.N(columnInfo.topicColumn);
            } else {
                // proxyState.c receives the value before the link is written, on both paths. A
                // null value skips c and clears the link with N instead.
                proxyState.c(value);
                row.j().G(columnInfo.topicColumn, row.getIndex(),
                    ((RealmObjectProxy) value).realmGet$proxyState().g().getIndex(), true);
            }
            return;
        }

        // On the direct path a null value clears the link with N and returns early. Otherwise the
        // link stores the target proxy's row index. Here a TopicR that is not a RealmObjectProxy
        // fails the cast, because this path has no u0 conversion step.
        proxyState.f().q();
        if (value == null) {
            proxyState.g().N(columnInfo.topicColumn);
            return;
        }
        proxyState.c(value);
        proxyState.g().y(columnInfo.topicColumn, ((RealmObjectProxy) value).realmGet$proxyState().g().getIndex());
    }

    /**
     * Double getters follow the date pattern: when F is true the getter returns null, otherwise r
     * reads the value and it is autoboxed into a Double.
     */
    @Override
    public Double realmGet$px() {
        proxyState.f().q();
        if (proxyState.g().F(columnInfo.pxColumn)) {
            return null;
        }
        return proxyState.g().r(columnInfo.pxColumn);
    }

    @Override
    public void realmSet$px(Double value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.pxColumn, row.getIndex(), true);
            } else {
                row.j().F(columnInfo.pxColumn, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.f().q();
        if (value == null) {
            proxyState.g().m(columnInfo.pxColumn);
        } else {
            proxyState.g().L(columnInfo.pxColumn, value);
        }
    }

    @Override
    public Double realmGet$py() {
        proxyState.f().q();
        if (proxyState.g().F(columnInfo.pyColumn)) {
            return null;
        }
        return proxyState.g().r(columnInfo.pyColumn);
    }

    @Override
    public void realmSet$py(Double value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.pyColumn, row.getIndex(), true);
            } else {
                row.j().F(columnInfo.pyColumn, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.f().q();
        if (value == null) {
            proxyState.g().m(columnInfo.pyColumn);
        } else {
            proxyState.g().L(columnInfo.pyColumn, value);
        }
    }

    @Override
    public Double realmGet$scale() {
        proxyState.f().q();
        if (proxyState.g().F(columnInfo.scaleColumn)) {
            return null;
        }
        return proxyState.g().r(columnInfo.scaleColumn);
    }

    @Override
    public void realmSet$scale(Double value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.scaleColumn, row.getIndex(), true);
            } else {
                row.j().F(columnInfo.scaleColumn, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.f().q();
        if (value == null) {
            proxyState.g().m(columnInfo.scaleColumn);
        } else {
            proxyState.g().L(columnInfo.scaleColumn, value);
        }
    }

    /**
     * Same as realmGet$topic, but for the PopContextR link held in contextColumn.
     */
    @Override
    public PopContextR realmGet$context() {
        proxyState.f().q();
        if (proxyState.g().l(columnInfo.contextColumn)) {
            return null;
        }
        return proxyState.f().S(PopContextR.class, proxyState.g().u(columnInfo.contextColumn), false, Collections.<String>emptyList());
    }

    /**
     * Mirrors realmSet$topic, with "context" as the name checked against proxyState.e() and u0
     * applied to an unmanaged PopContextR.
     */
    @Override
    public void realmSet$context(PopContextR value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            if (proxyState.e().contains("context")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.f()).u0(value);
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.N(columnInfo.contextColumn);
            } else {
                proxyState.c(value);
                row.j().G(columnInfo.contextColumn, row.getIndex(),
                    ((RealmObjectProxy) value).realmGet$proxyState().g().getIndex(), true);
            }
            return;
        }

        proxyState.f().q();
        if (value == null) {
            proxyState.g().N(columnInfo.contextColumn);
            return;
        }
        proxyState.c(value);
        proxyState.g().y(columnInfo.contextColumn, ((RealmObjectProxy) value).realmGet$proxyState().g().getIndex());
    }

    @Override
    public String realmGet$url() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.urlColumn);
    }

    @Override
    public void realmSet$url(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.urlColumn, row.getIndex(), true);
            } else {
                row.j().J(columnInfo.urlColumn, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.f().q();
        if (value == null) {
            proxyState.g().m(columnInfo.urlColumn);
        } else {
            proxyState.g().e(columnInfo.urlColumn, value);
        }
    }

    @Override
    public Double realmGet$scroll_x() {
        proxyState.f().q();
        if (proxyState.g().F(columnInfo.scrollXColumn)) {
            return null;
        }
        return proxyState.g().r(columnInfo.scrollXColumn);
    }

    @Override
    public void realmSet$scroll_x(Double value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.scrollXColumn, row.getIndex(), true);
            } else {
                row.j().F(columnInfo.scrollXColumn, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.f().q();
        if (value == null) {
            proxyState.g().m(columnInfo.scrollXColumn);
        } else {
            proxyState.g().L(columnInfo.scrollXColumn, value);
        }
    }

    @Override
    public Double realmGet$scroll_y() {
        proxyState.f().q();
        if (proxyState.g().F(columnInfo.scrollYColumn)) {
            return null;
        }
        return proxyState.g().r(columnInfo.scrollYColumn);
    }

    @Override
    public void realmSet$scroll_y(Double value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.scrollYColumn, row.getIndex(), true);
            } else {
                row.j().F(columnInfo.scrollYColumn, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.f().q();
        if (value == null) {
            proxyState.g().m(columnInfo.scrollYColumn);
        } else {
            proxyState.g().L(columnInfo.scrollYColumn, value);
        }
    }

    @Override
    public String realmGet$vst_uid() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.vstUidColumn);
    }

    @Override
    public void realmSet$vst_uid(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.vstUidColumn, row.getIndex(), true);
            } else {
                row.j().J(columnInfo.vstUidColumn, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.f().q();
        if (value == null) {
            proxyState.g().m(columnInfo.vstUidColumn);
        } else {
            proxyState.g().e(columnInfo.vstUidColumn, value);
        }
    }

    @Override
    public String realmGet$page_uid() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.pageUidColumn);
    }

    @Override
    public void realmSet$page_uid(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.pageUidColumn, row.getIndex(), true);
            } else {
                row.j().J(columnInfo.pageUidColumn, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.f().q();
        if (value == null) {
            proxyState.g().m(columnInfo.pageUidColumn);
        } else {
            proxyState.g().e(columnInfo.pageUidColumn, value);
        }
    }

    @Override
    public String realmGet$payload() {
        proxyState.f().q();
        return proxyState.g().x(columnInfo.payloadColumn);
    }

    @Override
    public void realmSet$payload(String value) {
        if (proxyState.i()) {
            if (!proxyState.d()) {
                return;
            }
            final Row row = proxyState.g();
            if (value == null) {
                row.j().I(columnInfo.payloadColumn, row.getIndex(), true);
            } else {
                row.j().J(columnInfo.payloadColumn, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.f().q();
        if (value == null) {
            proxyState.g().m(columnInfo.payloadColumn);
        } else {
            proxyState.g().e(columnInfo.payloadColumn, value);
        }
    }

    /**
     * An object that RealmObject.isValid rejects prints as "Invalid object", so the getters below
     * are never reached for it.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Output looks like PovR = proxy[{api_version:null},{type:note},...], with the fields in
        // schema order. Each nullable field is read twice, once for the test and once for the
        // value.
        StringBuilder stringBuilder = new StringBuilder("PovR = proxy[");
        stringBuilder.append("{api_version:");
        stringBuilder.append(realmGet$api_version() != null ? realmGet$api_version() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        // type is appended without a null test. StringBuilder.append prints the text null for a
        // null String anyway.
        stringBuilder.append(realmGet$type());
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
        stringBuilder.append("{is_owner:");
        stringBuilder.append(realmGet$is_owner());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ctime:");
        // The (Object) cast types the conditional as Object, so either the Date or the literal
        // "null" goes through a single append overload.
        stringBuilder.append(realmGet$ctime() != null ? (Object) realmGet$ctime() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topic:");
        // Links print only the target class name, so printing never walks into TopicR or
        // PopContextR and cannot loop on cyclic links.
        stringBuilder.append(realmGet$topic() != null ? "TopicR" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{px:");
        stringBuilder.append(realmGet$px() != null ? (Object) realmGet$px() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{py:");
        stringBuilder.append(realmGet$py() != null ? (Object) realmGet$py() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{scale:");
        stringBuilder.append(realmGet$scale() != null ? (Object) realmGet$scale() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{context:");
        stringBuilder.append(realmGet$context() != null ? "PopContextR" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{url:");
        stringBuilder.append(realmGet$url() != null ? realmGet$url() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{scroll_x:");
        stringBuilder.append(realmGet$scroll_x() != null ? (Object) realmGet$scroll_x() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{scroll_y:");
        stringBuilder.append(realmGet$scroll_y() != null ? (Object) realmGet$scroll_y() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vst_uid:");
        stringBuilder.append(realmGet$vst_uid() != null ? realmGet$vst_uid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{page_uid:");
        stringBuilder.append(realmGet$page_uid() != null ? realmGet$page_uid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{payload:");
        stringBuilder.append(realmGet$payload() != null ? realmGet$payload() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Gives the static methods and other proxies access to this object's state. copyOrUpdate,
     * insert and insertOrUpdate use it to check whether an object already belongs to the target
     * realm.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hash built from the realm's e0 string, the table name from j().p() and the row index, the
     * same three values equals compares, so equal proxies hash alike. Example with both strings
     * null and row index 5: 17 becomes 31*17=527, then 31*527=16337, then 31*16337+5=506452.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.f().e0();
        String tableName = proxyState.g().j().p();
        long rowIndex = proxyState.g().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by XOR-ing its high and low halves. An index below
        // 2^32, such as 5, contributes itself.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two objects are equal only when both are proxies of this exact class and they agree on realm
     * string, table name and row index. Field values are never compared, so two rows with
     * identical contents are unequal. Because of the getClass test, a plain PovR never equals a
     * proxy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        com_renridex_poplib_model_realmPersisted_PovRRealmProxy aPovR = (com_renridex_poplib_model_realmPersisted_PovRRealmProxy)o;

        String path = proxyState.f().e0();
        String otherPath = aPovR.proxyState.f().e0();
        // Null-aware comparison: two nulls count as equal, a single null does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.g().j().p();
        String otherTableName = aPovR.proxyState.g().j().p();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.g().getIndex() != aPovR.proxyState.g().getIndex()) return false;

        return true;
    }

    /**
     * Declares the 18 fields in the order the schema expects: sixteen value fields through c, and
     * the two links through b, each naming its target class. In the boolean triples, uid alone has
     * the first two set, and type and is_owner alone have the third set. These are the same fields
     * whose accessors treat null or change specially.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("PovR", 18, 0);
        RealmFieldType stringType = RealmFieldType.STRING;
        builder.c("api_version", stringType, false, false, false);
        builder.c("type", stringType, false, false, true);
        builder.c("uid", stringType, true, true, false);
        builder.c("uidServer", stringType, false, false, false);
        builder.c("owner_uid", stringType, false, false, false);
        builder.c("is_owner", RealmFieldType.BOOLEAN, false, false, true);
        builder.c("ctime", RealmFieldType.DATE, false, false, false);
        RealmFieldType objectType = RealmFieldType.OBJECT;
        builder.b("topic", objectType, "TopicR");
        RealmFieldType doubleType = RealmFieldType.DOUBLE;
        builder.c("px", doubleType, false, false, false);
        builder.c("py", doubleType, false, false, false);
        builder.c("scale", doubleType, false, false, false);
        builder.b("context", objectType, "PopContextR");
        builder.c("url", stringType, false, false, false);
        builder.c("scroll_x", doubleType, false, false, false);
        builder.c("scroll_y", doubleType, false, false, false);
        builder.c("vst_uid", stringType, false, false, false);
        builder.c("page_uid", stringType, false, false, false);
        builder.c("payload", stringType, false, false, false);
        return builder.d();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds fresh column info for the given schema on every call; nothing is cached here.
     */
    public static com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        return "PovR";
    }

    /**
     * Returns a managed PovR for object. A proxy already in a realm with the same e0 string is
     * returned as is, and a proxy whose realm has a different d raises IllegalArgumentException.
     * An object already in cache returns its cached copy. Otherwise, with update true and an
     * existing row holding the same uid, update overwrites that row; in every other case copy
     * creates a new row.
     */
    @SuppressWarnings("cast")
    public static PovR copyOrUpdate(Realm realm, com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo columnInfo, PovR object, boolean update, Map<RealmModel,RealmObjectProxy> cache,
            Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.realmGet$proxyState().f() != null) {
                BaseRealm otherRealm = objectProxy.realmGet$proxyState().f();
                // The d test comes before the e0 comparison, so an object whose realm has a
                // different d is refused even when both e0 strings match.
                if (otherRealm.d != realm.d) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.e0().equals(realm.e0())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext context = BaseRealm.l.get();
        // Checked before any key lookup, so a model reached twice during one copy, for example
        // through a cycle of links, maps to the one managed object already made for it.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (PovR) cachedRealmObject;
        }

        PovR realmObject = null;
        // canUpdate starts as the caller's update flag and drops to false when no row holds the
        // key, which sends the object down the copy path.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.L0(PovR.class);
            long pkColumnIndex = columnInfo.uidColumn;
            String value = object.realmGet$uid();
            long rowIndex;
            // A null uid is searched with table.f and a string uid with table.g. A result of -1
            // from either means no row holds that key.
            if (value == null) {
                rowIndex = table.f(pkColumnIndex);
            } else {
                rowIndex = table.g(pkColumnIndex, value);
            }
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                // The context is filled for the found row just long enough to construct the proxy,
                // and the finally block calls context.a() even if construction throws. The new
                // proxy enters the cache before update runs, so links back to this object find it.
                try {
                    context.g(realm, table.s(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new com_renridex_poplib_model_realmPersisted_PovRRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    context.a();
                }
            }
        }
        // copy still receives the caller's update flag, which it forwards when it copies linked
        // objects.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row from all value fields of newObject, wraps it in a proxy and caches it. It
     * then sets the two links, reusing cached targets or copying them with copyOrUpdate of the
     * TopicR and PopContextR proxies.
     */
    public static PovR copy(Realm realm, com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo columnInfo, PovR newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache,
            Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (PovR) cachedRealmObject;
        }

        Table table = realm.L0(PovR.class);
        // Value fields are added in schema order: W for strings, b for the boolean, k for the date
        // and q for doubles. uid is among them, so the new row's key is set when the row is
        // created.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.W(columnInfo.apiVersionColumn, newObject.realmGet$api_version());
        builder.W(columnInfo.typeColumn, newObject.realmGet$type());
        builder.W(columnInfo.uidColumn, newObject.realmGet$uid());
        builder.W(columnInfo.uidServerColumn, newObject.realmGet$uidServer());
        builder.W(columnInfo.ownerUidColumn, newObject.realmGet$owner_uid());
        builder.b(columnInfo.isOwnerColumn, newObject.realmGet$is_owner());
        builder.k(columnInfo.ctimeColumn, newObject.realmGet$ctime());
        builder.q(columnInfo.pxColumn, newObject.realmGet$px());
        builder.q(columnInfo.pyColumn, newObject.realmGet$py());
        builder.q(columnInfo.scaleColumn, newObject.realmGet$scale());
        builder.W(columnInfo.urlColumn, newObject.realmGet$url());
        builder.q(columnInfo.scrollXColumn, newObject.realmGet$scroll_x());
        builder.q(columnInfo.scrollYColumn, newObject.realmGet$scroll_y());
        builder.W(columnInfo.vstUidColumn, newObject.realmGet$vst_uid());
        builder.W(columnInfo.pageUidColumn, newObject.realmGet$page_uid());
        builder.W(columnInfo.payloadColumn, newObject.realmGet$payload());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        com_renridex_poplib_model_realmPersisted_PovRRealmProxy realmObjectCopy = newProxyInstance(realm, builder.X());
        cache.put(newObject, realmObjectCopy);

        // Finally add any object fields that needs to be updated
        TopicR topicObj = newObject.realmGet$topic();
        // A null link is written as null explicitly through the new proxy's own setter.
        if (topicObj == null) {
            realmObjectCopy.realmSet$topic(null);
        } else {
            // A linked TopicR already in the cache, including one still being copied further up
            // the call chain, is reused, so shared or cyclic links point at one row.
            TopicR cachetopic = (TopicR) cache.get(topicObj);
            if (cachetopic != null) {
                realmObjectCopy.realmSet$topic(cachetopic);
            } else {
                // Otherwise the target is copied or updated with the same update flag and cache,
                // using the TopicR column info from realm.f0().e(TopicR.class).
                realmObjectCopy.realmSet$topic(com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.TopicRColumnInfo) realm.f0().e(TopicR.class), topicObj, update, cache, flags));
            }
        }
        PopContextR contextObj = newObject.realmGet$context();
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
     * Writes object as a new row without building a proxy and returns its row index. A proxy
     * already in a realm with the same e0 string returns its existing index and writes nothing. A
     * uid already present stops the method with an exception, so insert never overwrites an
     * existing row; insertOrUpdate is the method that does.
     */
    public static long insert(Realm realm, PovR object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.realmGet$proxyState().f() != null && objectProxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                return objectProxy.realmGet$proxyState().g().getIndex();
            }
        }
        Table table = realm.L0(PovR.class);
        long tableNativePtr = table.getNativePtr();
        com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo columnInfo = (com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo) realm.f0().e(PovR.class);
        long pkColumnIndex = columnInfo.uidColumn;
        String primaryKeyValue = object.realmGet$uid();
        long rowIndex;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // Any existing row with this key ends the call through Table.L and throw null before a row
        // is created. When uid is null, an existing row with a null key counts as well.
        if (rowIndex != -1L) {
            // The primary key is already taken
            Table.L(primaryKeyValue);
            throw null;
        }
        rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        // The index is cached before the links are written, so a TopicR or PopContextR whose own
        // insert leads back to this PovR finds its row instead of inserting it again.
        cache.put(object, rowIndex);
        // Only non-null values are written. A field left null keeps whatever value the freshly
        // created row starts with.
        String realmGet$apiVersion = object.realmGet$api_version();
        if (realmGet$apiVersion != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.apiVersionColumn, rowIndex, realmGet$apiVersion, false);
        }
        String realmGet$type = object.realmGet$type();
        if (realmGet$type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeColumn, rowIndex, realmGet$type, false);
        }
        String realmGet$uidServer = object.realmGet$uidServer();
        if (realmGet$uidServer != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uidServerColumn, rowIndex, realmGet$uidServer, false);
        }
        String realmGet$ownerUid = object.realmGet$owner_uid();
        if (realmGet$ownerUid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ownerUidColumn, rowIndex, realmGet$ownerUid, false);
        }
        // is_owner is written unconditionally because a primitive boolean has no null.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isOwnerColumn, rowIndex, object.realmGet$is_owner(), false);
        java.util.Date realmGet$ctime = object.realmGet$ctime();
        if (realmGet$ctime != null) {
            // Dates are stored as milliseconds since the epoch from Date.getTime; for example, new
            // Date(1000) stores 1000.
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.ctimeColumn, rowIndex, realmGet$ctime.getTime(), false);
        }

        TopicR topicObj = object.realmGet$topic();
        if (topicObj != null) {
            // The cache maps models to row indices. A linked object missing from it is inserted
            // first through the TopicR proxy's insert, and the index it returns becomes the link
            // target.
            Long cacheTopic = cache.get(topicObj);
            if (cacheTopic == null) {
                cacheTopic = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.insert(realm, topicObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.topicColumn, rowIndex, cacheTopic, false);
        }
        Double realmGet$px = object.realmGet$px();
        if (realmGet$px != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.pxColumn, rowIndex, realmGet$px, false);
        }
        Double realmGet$py = object.realmGet$py();
        if (realmGet$py != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.pyColumn, rowIndex, realmGet$py, false);
        }
        Double realmGet$scale = object.realmGet$scale();
        if (realmGet$scale != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.scaleColumn, rowIndex, realmGet$scale, false);
        }

        PopContextR contextObj = object.realmGet$context();
        if (contextObj != null) {
            Long cacheContext = cache.get(contextObj);
            if (cacheContext == null) {
                cacheContext = com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.insert(realm, contextObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.contextColumn, rowIndex, cacheContext, false);
        }
        String realmGet$url = object.realmGet$url();
        if (realmGet$url != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.urlColumn, rowIndex, realmGet$url, false);
        }
        Double realmGet$scrollX = object.realmGet$scroll_x();
        if (realmGet$scrollX != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.scrollXColumn, rowIndex, realmGet$scrollX, false);
        }
        Double realmGet$scrollY = object.realmGet$scroll_y();
        if (realmGet$scrollY != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.scrollYColumn, rowIndex, realmGet$scrollY, false);
        }
        String realmGet$vstUid = object.realmGet$vst_uid();
        if (realmGet$vstUid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.vstUidColumn, rowIndex, realmGet$vstUid, false);
        }
        String realmGet$pageUid = object.realmGet$page_uid();
        if (realmGet$pageUid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.pageUidColumn, rowIndex, realmGet$pageUid, false);
        }
        String realmGet$payload = object.realmGet$payload();
        if (realmGet$payload != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.payloadColumn, rowIndex, realmGet$payload, false);
        }
        return rowIndex;
    }

    /**
     * Bulk insert over an iterator with one shared cache. The table, its native pointer, the
     * column info and the key column are fetched once, before the loop.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.L0(PovR.class);
        long tableNativePtr = table.getNativePtr();
        com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo columnInfo = (com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo) realm.f0().e(PovR.class);
        long pkColumnIndex = columnInfo.uidColumn;
        PovR object = null;
        while (objects.hasNext()) {
            object = (PovR) objects.next();
            // Objects already in the cache are skipped, such as repeats in the iterator or objects
            // inserted as link targets of earlier items. A proxy already in this realm is recorded
            // with its current index and skipped as well.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy objectProxy = (RealmObjectProxy) object;
                    if (objectProxy.realmGet$proxyState().f() != null && objectProxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                        cache.put(object, objectProxy.realmGet$proxyState().g().getIndex());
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
                // A duplicate key throws partway through the loop. Rows written for earlier items
                // have already been written by then.
                if (rowIndex != -1L) {
                    // The primary key is already taken
                    Table.L(primaryKeyValue);
                    throw null;
                }
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                cache.put(object, rowIndex);
                String realmGet$apiVersion = object.realmGet$api_version();
                if (realmGet$apiVersion != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.apiVersionColumn, rowIndex, realmGet$apiVersion, false);
                }
                String realmGet$type = object.realmGet$type();
                if (realmGet$type != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.typeColumn, rowIndex, realmGet$type, false);
                }
                String realmGet$uidServer = object.realmGet$uidServer();
                if (realmGet$uidServer != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.uidServerColumn, rowIndex, realmGet$uidServer, false);
                }
                String realmGet$ownerUid = object.realmGet$owner_uid();
                if (realmGet$ownerUid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ownerUidColumn, rowIndex, realmGet$ownerUid, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isOwnerColumn, rowIndex, object.realmGet$is_owner(), false);
                java.util.Date realmGet$ctime = object.realmGet$ctime();
                if (realmGet$ctime != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.ctimeColumn, rowIndex, realmGet$ctime.getTime(), false);
                }

                TopicR topicObj = object.realmGet$topic();
                if (topicObj != null) {
                    Long cacheTopic = cache.get(topicObj);
                    if (cacheTopic == null) {
                        cacheTopic = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.insert(realm, topicObj, cache);
                    }
                    // Links here are set through table.G on the Table object, whereas the
                    // single-object insert calls Table.nativeSetLink with the pointer. Both
                    // receive the column, the row index and the target index.
                    table.G(columnInfo.topicColumn, rowIndex, cacheTopic, false);
                }
                Double realmGet$px = object.realmGet$px();
                if (realmGet$px != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.pxColumn, rowIndex, realmGet$px, false);
                }
                Double realmGet$py = object.realmGet$py();
                if (realmGet$py != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.pyColumn, rowIndex, realmGet$py, false);
                }
                Double realmGet$scale = object.realmGet$scale();
                if (realmGet$scale != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.scaleColumn, rowIndex, realmGet$scale, false);
                }

                PopContextR contextObj = object.realmGet$context();
                if (contextObj != null) {
                    Long cacheContext = cache.get(contextObj);
                    if (cacheContext == null) {
                        cacheContext = com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.insert(realm, contextObj, cache);
                    }
                    table.G(columnInfo.contextColumn, rowIndex, cacheContext, false);
                }
                String realmGet$url = object.realmGet$url();
                if (realmGet$url != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.urlColumn, rowIndex, realmGet$url, false);
                }
                Double realmGet$scrollX = object.realmGet$scroll_x();
                if (realmGet$scrollX != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.scrollXColumn, rowIndex, realmGet$scrollX, false);
                }
                Double realmGet$scrollY = object.realmGet$scroll_y();
                if (realmGet$scrollY != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.scrollYColumn, rowIndex, realmGet$scrollY, false);
                }
                String realmGet$vstUid = object.realmGet$vst_uid();
                if (realmGet$vstUid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.vstUidColumn, rowIndex, realmGet$vstUid, false);
                }
                String realmGet$pageUid = object.realmGet$page_uid();
                if (realmGet$pageUid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.pageUidColumn, rowIndex, realmGet$pageUid, false);
                }
                String realmGet$payload = object.realmGet$payload();
                if (realmGet$payload != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.payloadColumn, rowIndex, realmGet$payload, false);
                }
            }
        }
    }

    /**
     * Like insert, but a row already holding the uid is reused instead of refused, and every
     * column of it is then written. Example: an existing row with url set, given an object whose
     * url is null, ends with url null, because the else branches write nulls and nullify links.
     */
    public static long insertOrUpdate(Realm realm, PovR object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.realmGet$proxyState().f() != null && objectProxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                return objectProxy.realmGet$proxyState().g().getIndex();
            }
        }
        Table table = realm.L0(PovR.class);
        long tableNativePtr = table.getNativePtr();
        com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo columnInfo = (com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo) realm.f0().e(PovR.class);
        long pkColumnIndex = columnInfo.uidColumn;
        String primaryKeyValue = object.realmGet$uid();
        long rowIndex;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // -1 means no row has this key, so a new row is created with it. Otherwise the existing
        // index is kept and its columns are written over.
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        // Cached before the links for the same reason as in insert: a cycle back to this object
        // must find this row index.
        cache.put(object, rowIndex);
        String realmGet$apiVersion = object.realmGet$api_version();
        if (realmGet$apiVersion != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.apiVersionColumn, rowIndex, realmGet$apiVersion, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.apiVersionColumn, rowIndex, false);
        }
        String realmGet$type = object.realmGet$type();
        if (realmGet$type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeColumn, rowIndex, realmGet$type, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.typeColumn, rowIndex, false);
        }
        String realmGet$uidServer = object.realmGet$uidServer();
        if (realmGet$uidServer != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uidServerColumn, rowIndex, realmGet$uidServer, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.uidServerColumn, rowIndex, false);
        }
        String realmGet$ownerUid = object.realmGet$owner_uid();
        if (realmGet$ownerUid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ownerUidColumn, rowIndex, realmGet$ownerUid, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.ownerUidColumn, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isOwnerColumn, rowIndex, object.realmGet$is_owner(), false);
        java.util.Date realmGet$ctime = object.realmGet$ctime();
        if (realmGet$ctime != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.ctimeColumn, rowIndex, realmGet$ctime.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.ctimeColumn, rowIndex, false);
        }

        TopicR topicObj = object.realmGet$topic();
        if (topicObj != null) {
            Long cacheTopic = cache.get(topicObj);
            if (cacheTopic == null) {
                cacheTopic = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.insertOrUpdate(realm, topicObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.topicColumn, rowIndex, cacheTopic, false);
        } else {
            // A null link is cleared with nativeNullifyLink, so a target set earlier on a reused
            // row does not survive.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.topicColumn, rowIndex);
        }
        Double realmGet$px = object.realmGet$px();
        if (realmGet$px != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.pxColumn, rowIndex, realmGet$px, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.pxColumn, rowIndex, false);
        }
        Double realmGet$py = object.realmGet$py();
        if (realmGet$py != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.pyColumn, rowIndex, realmGet$py, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.pyColumn, rowIndex, false);
        }
        Double realmGet$scale = object.realmGet$scale();
        if (realmGet$scale != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.scaleColumn, rowIndex, realmGet$scale, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.scaleColumn, rowIndex, false);
        }

        PopContextR contextObj = object.realmGet$context();
        if (contextObj != null) {
            Long cacheContext = cache.get(contextObj);
            if (cacheContext == null) {
                cacheContext = com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.insertOrUpdate(realm, contextObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.contextColumn, rowIndex, cacheContext, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.contextColumn, rowIndex);
        }
        String realmGet$url = object.realmGet$url();
        if (realmGet$url != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.urlColumn, rowIndex, realmGet$url, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.urlColumn, rowIndex, false);
        }
        Double realmGet$scrollX = object.realmGet$scroll_x();
        if (realmGet$scrollX != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.scrollXColumn, rowIndex, realmGet$scrollX, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.scrollXColumn, rowIndex, false);
        }
        Double realmGet$scrollY = object.realmGet$scroll_y();
        if (realmGet$scrollY != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.scrollYColumn, rowIndex, realmGet$scrollY, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.scrollYColumn, rowIndex, false);
        }
        String realmGet$vstUid = object.realmGet$vst_uid();
        if (realmGet$vstUid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.vstUidColumn, rowIndex, realmGet$vstUid, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.vstUidColumn, rowIndex, false);
        }
        String realmGet$pageUid = object.realmGet$page_uid();
        if (realmGet$pageUid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.pageUidColumn, rowIndex, realmGet$pageUid, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.pageUidColumn, rowIndex, false);
        }
        String realmGet$payload = object.realmGet$payload();
        if (realmGet$payload != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.payloadColumn, rowIndex, realmGet$payload, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.payloadColumn, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate. It skips cached and same-realm objects as the bulk insert does,
     * and overwrites every column of each row as the single form does.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.L0(PovR.class);
        long tableNativePtr = table.getNativePtr();
        com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo columnInfo = (com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo) realm.f0().e(PovR.class);
        long pkColumnIndex = columnInfo.uidColumn;
        PovR object = null;
        while (objects.hasNext()) {
            object = (PovR) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy objectProxy = (RealmObjectProxy) object;
                    if (objectProxy.realmGet$proxyState().f() != null && objectProxy.realmGet$proxyState().f().e0().equals(realm.e0())) {
                        cache.put(object, objectProxy.realmGet$proxyState().g().getIndex());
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
                // No exception path here: two distinct objects in the iterator with uid "a" both
                // land on one row, and the later object's values win.
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$apiVersion = object.realmGet$api_version();
                if (realmGet$apiVersion != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.apiVersionColumn, rowIndex, realmGet$apiVersion, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.apiVersionColumn, rowIndex, false);
                }
                String realmGet$type = object.realmGet$type();
                if (realmGet$type != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.typeColumn, rowIndex, realmGet$type, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.typeColumn, rowIndex, false);
                }
                String realmGet$uidServer = object.realmGet$uidServer();
                if (realmGet$uidServer != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.uidServerColumn, rowIndex, realmGet$uidServer, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.uidServerColumn, rowIndex, false);
                }
                String realmGet$ownerUid = object.realmGet$owner_uid();
                if (realmGet$ownerUid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ownerUidColumn, rowIndex, realmGet$ownerUid, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.ownerUidColumn, rowIndex, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isOwnerColumn, rowIndex, object.realmGet$is_owner(), false);
                java.util.Date realmGet$ctime = object.realmGet$ctime();
                if (realmGet$ctime != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.ctimeColumn, rowIndex, realmGet$ctime.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.ctimeColumn, rowIndex, false);
                }

                TopicR topicObj = object.realmGet$topic();
                if (topicObj != null) {
                    Long cacheTopic = cache.get(topicObj);
                    if (cacheTopic == null) {
                        cacheTopic = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.insertOrUpdate(realm, topicObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.topicColumn, rowIndex, cacheTopic, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.topicColumn, rowIndex);
                }
                Double realmGet$px = object.realmGet$px();
                if (realmGet$px != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.pxColumn, rowIndex, realmGet$px, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.pxColumn, rowIndex, false);
                }
                Double realmGet$py = object.realmGet$py();
                if (realmGet$py != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.pyColumn, rowIndex, realmGet$py, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.pyColumn, rowIndex, false);
                }
                Double realmGet$scale = object.realmGet$scale();
                if (realmGet$scale != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.scaleColumn, rowIndex, realmGet$scale, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.scaleColumn, rowIndex, false);
                }

                PopContextR contextObj = object.realmGet$context();
                if (contextObj != null) {
                    Long cacheContext = cache.get(contextObj);
                    if (cacheContext == null) {
                        cacheContext = com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.insertOrUpdate(realm, contextObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.contextColumn, rowIndex, cacheContext, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.contextColumn, rowIndex);
                }
                String realmGet$url = object.realmGet$url();
                if (realmGet$url != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.urlColumn, rowIndex, realmGet$url, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.urlColumn, rowIndex, false);
                }
                Double realmGet$scrollX = object.realmGet$scroll_x();
                if (realmGet$scrollX != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.scrollXColumn, rowIndex, realmGet$scrollX, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.scrollXColumn, rowIndex, false);
                }
                Double realmGet$scrollY = object.realmGet$scroll_y();
                if (realmGet$scrollY != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.scrollYColumn, rowIndex, realmGet$scrollY, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.scrollYColumn, rowIndex, false);
                }
                String realmGet$vstUid = object.realmGet$vst_uid();
                if (realmGet$vstUid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.vstUidColumn, rowIndex, realmGet$vstUid, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.vstUidColumn, rowIndex, false);
                }
                String realmGet$pageUid = object.realmGet$page_uid();
                if (realmGet$pageUid != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.pageUidColumn, rowIndex, realmGet$pageUid, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.pageUidColumn, rowIndex, false);
                }
                String realmGet$payload = object.realmGet$payload();
                if (realmGet$payload != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.payloadColumn, rowIndex, realmGet$payload, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.payloadColumn, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged PovR copy of realmObject, following links only while the depth allows.
     * It returns null for a null input or when currentDepth exceeds maxDepth, and each link is
     * copied at currentDepth + 1. Example: with maxDepth 0 the PovR itself is copied at depth 0,
     * but its topic and context are requested at depth 1 and come back null.
     */
    public static PovR createDetachedCopy(PovR realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        PovR unmanagedObject;
        // On a first visit the new plain PovR is cached with its depth before its fields are
        // filled, so a cycle back to this object returns it instead of recursing without end.
        if (cachedObject == null) {
            unmanagedObject = new PovR();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.a) {
                return (PovR)cachedObject.b;
            }
            unmanagedObject = (PovR)cachedObject.b;
            // The object was seen before at a greater depth, for example cached at depth 2 and now
            // reached at depth 1. The same object is refilled and its recorded depth lowered, so
            // links that were cut off before can now be followed one level further.
            cachedObject.a = currentDepth;
        }
        // Fields are set through the plain PovR setters. The topic and context copies recurse into
        // the other proxies' createDetachedCopy with the same cache and depth limit.
        unmanagedObject.realmSet$api_version(realmObject.realmGet$api_version());
        unmanagedObject.realmSet$type(realmObject.realmGet$type());
        unmanagedObject.realmSet$uid(realmObject.realmGet$uid());
        unmanagedObject.realmSet$uidServer(realmObject.realmGet$uidServer());
        unmanagedObject.realmSet$owner_uid(realmObject.realmGet$owner_uid());
        unmanagedObject.realmSet$is_owner(realmObject.realmGet$is_owner());
        unmanagedObject.realmSet$ctime(realmObject.realmGet$ctime());

        // Deep copy of topic
        unmanagedObject.realmSet$topic(com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.createDetachedCopy(realmObject.realmGet$topic(), currentDepth + 1, maxDepth, cache));
        unmanagedObject.realmSet$px(realmObject.realmGet$px());
        unmanagedObject.realmSet$py(realmObject.realmGet$py());
        unmanagedObject.realmSet$scale(realmObject.realmGet$scale());

        // Deep copy of context
        unmanagedObject.realmSet$context(com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.createDetachedCopy(realmObject.realmGet$context(), currentDepth + 1, maxDepth, cache));
        unmanagedObject.realmSet$url(realmObject.realmGet$url());
        unmanagedObject.realmSet$scroll_x(realmObject.realmGet$scroll_x());
        unmanagedObject.realmSet$scroll_y(realmObject.realmGet$scroll_y());
        unmanagedObject.realmSet$vst_uid(realmObject.realmGet$vst_uid());
        unmanagedObject.realmSet$page_uid(realmObject.realmGet$page_uid());
        unmanagedObject.realmSet$payload(realmObject.realmGet$payload());
        return unmanagedObject;
    }

    /**
     * Overwrites the row behind realmObject with every field of newObject and returns realmObject
     * itself. Unlike copy, the links go into the same OsObjectBuilder as the values, and
     * builder.c0() is called once all of them have been gathered.
     */
    static PovR update(Realm realm, com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo columnInfo, PovR realmObject, PovR newObject, Map<RealmModel, RealmObjectProxy> cache,
            Set<ImportFlag> flags) {
        Table table = realm.L0(PovR.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        builder.W(columnInfo.apiVersionColumn, newObject.realmGet$api_version());
        builder.W(columnInfo.typeColumn, newObject.realmGet$type());
        builder.W(columnInfo.uidColumn, newObject.realmGet$uid());
        builder.W(columnInfo.uidServerColumn, newObject.realmGet$uidServer());
        builder.W(columnInfo.ownerUidColumn, newObject.realmGet$owner_uid());
        builder.b(columnInfo.isOwnerColumn, newObject.realmGet$is_owner());
        builder.k(columnInfo.ctimeColumn, newObject.realmGet$ctime());

        TopicR topicObj = newObject.realmGet$topic();
        if (topicObj == null) {
            builder.I(columnInfo.topicColumn);
        } else {
            TopicR cachetopic = (TopicR) cache.get(topicObj);
            if (cachetopic != null) {
                builder.N(columnInfo.topicColumn, cachetopic);
            } else {
                // Uncached link targets go through copyOrUpdate with update forced to true,
                // regardless of the flag passed to the call that led here.
                builder.N(columnInfo.topicColumn, com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.TopicRColumnInfo) realm.f0().e(TopicR.class), topicObj, true, cache, flags));
            }
        }
        builder.q(columnInfo.pxColumn, newObject.realmGet$px());
        builder.q(columnInfo.pyColumn, newObject.realmGet$py());
        builder.q(columnInfo.scaleColumn, newObject.realmGet$scale());

        PopContextR contextObj = newObject.realmGet$context();
        if (contextObj == null) {
            builder.I(columnInfo.contextColumn);
        } else {
            PopContextR cachecontext = (PopContextR) cache.get(contextObj);
            if (cachecontext != null) {
                builder.N(columnInfo.contextColumn, cachecontext);
            } else {
                builder.N(columnInfo.contextColumn, com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.copyOrUpdate(realm, (com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.PopContextRColumnInfo) realm.f0().e(PopContextR.class), contextObj, true, cache, flags));
            }
        }
        builder.W(columnInfo.urlColumn, newObject.realmGet$url());
        builder.q(columnInfo.scrollXColumn, newObject.realmGet$scroll_x());
        builder.q(columnInfo.scrollYColumn, newObject.realmGet$scroll_y());
        builder.W(columnInfo.vstUidColumn, newObject.realmGet$vst_uid());
        builder.W(columnInfo.pageUidColumn, newObject.realmGet$page_uid());
        builder.W(columnInfo.payloadColumn, newObject.realmGet$payload());

        // c0 runs only after every field has been added to the builder, and the proxy passed in is
        // returned rather than a new one.
        builder.c0();
        return realmObject;
    }

    /**
     * Wraps row in a new proxy: the object context is filled with the realm, the row and the PovR
     * column info from realm.f0().e(PovR.class), the proxy is constructed, and a() is called.
     * Unlike copyOrUpdate, this method has no finally block around the constructor.
     */
    @SuppressWarnings("cast")
    private static com_renridex_poplib_model_realmPersisted_PovRRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
        objectContext.g(realm, row, realm.f0().e(PovR.class), false, Collections.<String> emptyList());
        com_renridex_poplib_model_realmPersisted_PovRRealmProxy obj = new com_renridex_poplib_model_realmPersisted_PovRRealmProxy();
        objectContext.a();
        return obj;
    }

    /**
     * Creates or updates a managed PovR from a JSONObject. With update true, an existing row
     * holding the JSON uid is reused. Otherwise a new object is created with the key. Every key
     * present in the JSON is then applied through the proxy setters, and absent keys are left as
     * they are.
     */
    public static PovR createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Holds at most the two link names, topic and context, which matches the capacity of 2.
        final List<String> excludeFields = new ArrayList<String>(2);
        com_renridex_poplib_model_realmPersisted_PovRRealmProxy obj = null;
        if (update) {
            Table table = realm.L0(PovR.class);
            long pkColumnIndex = ((com_renridex_poplib_model_realmPersisted_PovRRealmProxy.PovRColumnInfo) realm.f0().e(PovR.class)).uidColumn;
            long rowIndex;
            // org.json's isNull is true both for an explicit null and for a missing key. So with
            // update true, a JSON without uid looks up the row whose key is null and reuses it if
            // one exists.
            if (json.isNull("uid")) {
                rowIndex = table.f(pkColumnIndex);
            } else {
                rowIndex = table.g(pkColumnIndex, json.getString("uid"));
            }
            // -1 means no match. obj then stays null and the create path below runs.
            if (rowIndex != -1L) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.l.get();
                try {
                    objectContext.g(realm, table.s(rowIndex), realm.f0().e(PovR.class), false, Collections.<String> emptyList());
                    obj = new com_renridex_poplib_model_realmPersisted_PovRRealmProxy();
                } finally {
                    objectContext.a();
                }
            }
        }
        if (obj == null) {
            // Link fields present in the JSON are listed in excludeFields, which goes to realm.A0
            // together with the key. Both links are set later in this method from their nested
            // JSON.
            if (json.has("topic")) {
                excludeFields.add("topic");
            }
            if (json.has("context")) {
                excludeFields.add("context");
            }
            // Without a uid key the create path refuses the input with IllegalArgumentException.
            // An explicit null uid is passed to A0 as a null key.
            if (json.has("uid")) {
                if (json.isNull("uid")) {
                    obj = (com_renridex_poplib_model_realmPersisted_PovRRealmProxy) realm.A0(PovR.class, null, true, excludeFields);
                } else {
                    obj = (com_renridex_poplib_model_realmPersisted_PovRRealmProxy) realm.A0(PovR.class, json.getString("uid"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
            }
        }
        // Every field follows one rule: if the key is absent the value is kept; a JSON null gives
        // the setter null; otherwise the setter gets the value from getString, getBoolean,
        // getDouble or getLong. A JSON null for type therefore reaches realmSet$type, which
        // throws.
        if (json.has("api_version")) {
            if (json.isNull("api_version")) {
                obj.realmSet$api_version(null);
            } else {
                obj.realmSet$api_version(json.getString("api_version"));
            }
        }
        if (json.has("type")) {
            if (json.isNull("type")) {
                obj.realmSet$type(null);
            } else {
                obj.realmSet$type(json.getString("type"));
            }
        }
        if (json.has("uidServer")) {
            if (json.isNull("uidServer")) {
                obj.realmSet$uidServer(null);
            } else {
                obj.realmSet$uidServer(json.getString("uidServer"));
            }
        }
        if (json.has("owner_uid")) {
            if (json.isNull("owner_uid")) {
                obj.realmSet$owner_uid(null);
            } else {
                obj.realmSet$owner_uid(json.getString("owner_uid"));
            }
        }
        // is_owner cannot hold null, so a JSON null raises IllegalArgumentException before any
        // setter call. Fields already set above stay set on obj.
        if (json.has("is_owner")) {
            if (json.isNull("is_owner")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'is_owner' to null.");
            } else {
                obj.realmSet$is_owner(json.getBoolean("is_owner"));
            }
        }
        if (json.has("ctime")) {
            if (json.isNull("ctime")) {
                obj.realmSet$ctime(null);
            } else {
                Object timestamp = json.get("ctime");
                // A ctime given as a string goes through JsonUtils.a. Any other value is read with
                // getLong as milliseconds, so 1000 becomes one second after the epoch.
                if (timestamp instanceof String) {
                    obj.realmSet$ctime(JsonUtils.a((String) timestamp));
                } else {
                    obj.realmSet$ctime(new Date(json.getLong("ctime")));
                }
            }
        }
        if (json.has("topic")) {
            if (json.isNull("topic")) {
                obj.realmSet$topic(null);
            } else {
                // The nested object is built by the TopicR proxy's own JSON method with the same
                // update flag and then linked with the setter.
                TopicR topicObj = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("topic"), update);
                obj.realmSet$topic(topicObj);
            }
        }
        if (json.has("px")) {
            if (json.isNull("px")) {
                obj.realmSet$px(null);
            } else {
                obj.realmSet$px(json.getDouble("px"));
            }
        }
        if (json.has("py")) {
            if (json.isNull("py")) {
                obj.realmSet$py(null);
            } else {
                obj.realmSet$py(json.getDouble("py"));
            }
        }
        if (json.has("scale")) {
            if (json.isNull("scale")) {
                obj.realmSet$scale(null);
            } else {
                obj.realmSet$scale(json.getDouble("scale"));
            }
        }
        if (json.has("context")) {
            if (json.isNull("context")) {
                obj.realmSet$context(null);
            } else {
                PopContextR contextObj = com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("context"), update);
                obj.realmSet$context(contextObj);
            }
        }
        if (json.has("url")) {
            if (json.isNull("url")) {
                obj.realmSet$url(null);
            } else {
                obj.realmSet$url(json.getString("url"));
            }
        }
        if (json.has("scroll_x")) {
            if (json.isNull("scroll_x")) {
                obj.realmSet$scroll_x(null);
            } else {
                obj.realmSet$scroll_x(json.getDouble("scroll_x"));
            }
        }
        if (json.has("scroll_y")) {
            if (json.isNull("scroll_y")) {
                obj.realmSet$scroll_y(null);
            } else {
                obj.realmSet$scroll_y(json.getDouble("scroll_y"));
            }
        }
        if (json.has("vst_uid")) {
            if (json.isNull("vst_uid")) {
                obj.realmSet$vst_uid(null);
            } else {
                obj.realmSet$vst_uid(json.getString("vst_uid"));
            }
        }
        if (json.has("page_uid")) {
            if (json.isNull("page_uid")) {
                obj.realmSet$page_uid(null);
            } else {
                obj.realmSet$page_uid(json.getString("page_uid"));
            }
        }
        if (json.has("payload")) {
            if (json.isNull("payload")) {
                obj.realmSet$payload(null);
            } else {
                obj.realmSet$payload(json.getString("payload"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object from a stream into a plain PovR, then passes it to realm.u0 and
     * returns the result. Values are set as they arrive, so key order in the stream does not
     * matter. uid must appear somewhere, or the method throws after the whole object has been
     * consumed.
     */
    @TargetApi(11)
    public static PovR createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        PovR obj = new PovR();
        // Set once the name uid is seen, whether its value is a string or null. Only the presence
        // of the name matters for the final check.
        boolean jsonHasPrimaryKey = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("api_version")) {
                // A JSON null is consumed with skipValue, so the reader has moved past it when the
                // loop asks for the next name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$api_version(null);
                } else {
                    obj.realmSet$api_version(reader.nextString());
                }
            } else if (name.equals("type")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$type(null);
                } else {
                    obj.realmSet$type(reader.nextString());
                }
            } else if (name.equals("uid")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$uid(null);
                } else {
                    obj.realmSet$uid(reader.nextString());
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("uidServer")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$uidServer(null);
                } else {
                    obj.realmSet$uidServer(reader.nextString());
                }
            } else if (name.equals("owner_uid")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$owner_uid(null);
                } else {
                    obj.realmSet$owner_uid(reader.nextString());
                }
            } else if (name.equals("is_owner")) {
                // For is_owner the null is skipped first and then IllegalArgumentException is
                // thrown, leaving the reader positioned after that value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'is_owner' to null.");
                } else {
                    obj.realmSet$is_owner(reader.nextBoolean());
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
                    // Any other token is read as a string and converted with JsonUtils.a.
                    obj.realmSet$ctime(JsonUtils.a(reader.nextString()));
                }
            } else if (name.equals("topic")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$topic(null);
                } else {
                    // The nested object is read from the same reader by the TopicR proxy's
                    // createUsingJsonStream, and the result is linked with the setter.
                    TopicR topicObj = com_renridex_poplib_model_realmPersisted_TopicRRealmProxy.createUsingJsonStream(realm, reader);
                    obj.realmSet$topic(topicObj);
                }
            } else if (name.equals("px")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$px(null);
                } else {
                    obj.realmSet$px(reader.nextDouble());
                }
            } else if (name.equals("py")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$py(null);
                } else {
                    obj.realmSet$py(reader.nextDouble());
                }
            } else if (name.equals("scale")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$scale(null);
                } else {
                    obj.realmSet$scale(reader.nextDouble());
                }
            } else if (name.equals("context")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$context(null);
                } else {
                    PopContextR contextObj = com_renridex_poplib_model_realmPersisted_PopContextRRealmProxy.createUsingJsonStream(realm, reader);
                    obj.realmSet$context(contextObj);
                }
            } else if (name.equals("url")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$url(null);
                } else {
                    obj.realmSet$url(reader.nextString());
                }
            } else if (name.equals("scroll_x")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$scroll_x(null);
                } else {
                    obj.realmSet$scroll_x(reader.nextDouble());
                }
            } else if (name.equals("scroll_y")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$scroll_y(null);
                } else {
                    obj.realmSet$scroll_y(reader.nextDouble());
                }
            } else if (name.equals("vst_uid")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$vst_uid(null);
                } else {
                    obj.realmSet$vst_uid(reader.nextString());
                }
            } else if (name.equals("page_uid")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$page_uid(null);
                } else {
                    obj.realmSet$page_uid(reader.nextString());
                }
            } else if (name.equals("payload")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$payload(null);
                } else {
                    obj.realmSet$payload(reader.nextString());
                }
            } else {
                // Unknown names are skipped together with their values, so extra JSON keys are
                // ignored.
                reader.skipValue();
            }
        }
        reader.endObject();
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
        }
        // The plain object is passed to realm.u0 and that call's result is returned.
        // realmSet$topic and realmSet$context use the same u0 call to convert unmanaged link
        // targets.
        return realm.u0(obj);
    }
}
