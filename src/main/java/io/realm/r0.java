/*
 * Maps ContentR objects onto rows of the "ContentR" table. Nested class a holds the key of each
 * column, looked up by name. The r0 proxy reads and writes a bound row through those keys, once
 * realm$injectObjectContext has taken its row and column info from the shared context in
 * io.realm.a.l. Static method b copies an object into a realm, either updating the row with the
 * same uid through h or inserting through a. Method d makes an unmanaged copy, and equals,
 * hashCode and toString work off the bound row.
 */
package io.realm;

import com.renridex.poplib.model.realmPersisted.ContentR;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Proxy state lives in e and column keys in d; both stay null until realm$injectObjectContext
 * runs, and every accessor dereferences them.
 */
public class r0 extends ContentR
    implements io.realm.internal.m, s0 {

    /** Column keys of the "ContentR" table. */
    static final class a extends io.realm.internal.c {

        // uid
        long f;
        // uidServer
        long g;
        // topicUid
        long h;
        // type
        long i;
        // csize
        long j;
        // isUploaded
        long k;
        // isAcknowledged
        long l;
        // publicId
        long m;
        // highest column index
        long e;

        /**
         * Passes 8, the number of columns whose keys are read below, and fetches each key from the
         * "ContentR" entry of info by field name. These are the names registered in r0.e(), and e
         * takes objectSchemaInfo.c().
         */
        a(OsSchemaInfo info) {
            super(8);
            OsObjectSchemaInfo objectSchemaInfo = info.b("ContentR");
            this.f = this.b("uid", "uid", objectSchemaInfo);
            this.g = this.b("uidServer", "uidServer", objectSchemaInfo);
            this.h = this.b("topicUid", "topicUid", objectSchemaInfo);
            this.i = this.b("type", "type", objectSchemaInfo);
            this.j = this.b("csize", "csize", objectSchemaInfo);
            this.k = this.b("isUploaded", "isUploaded", objectSchemaInfo);
            this.l = this.b("isAcknowledged", "isAcknowledged", objectSchemaInfo);
            this.m = this.b("publicId", "publicId", objectSchemaInfo);
            this.e = objectSchemaInfo.c();
        }

        /**
         * Copies every key field from src to dst, so both must be r0.a instances or the casts
         * throw ClassCastException.
         */
        @Override
        protected final void c(io.realm.internal.c src, io.realm.internal.c dst) {
            final a srcInfo = (a) src;
            final a dstInfo = (a) dst;
            dstInfo.f = srcInfo.f;
            dstInfo.g = srcInfo.g;
            dstInfo.h = srcInfo.h;
            dstInfo.i = srcInfo.i;
            dstInfo.j = srcInfo.j;
            dstInfo.k = srcInfo.k;
            dstInfo.l = srcInfo.l;
            dstInfo.m = srcInfo.m;
            dstInfo.e = srcInfo.e;
        }
    }

    // column info
    private r0.a d;
    // proxy state
    private v<ContentR> e;

    /**
     * e must already be set when this runs, or the call throws NullPointerException. g and b fill
     * the context in io.realm.a.l before calling new r0() so that realm$injectObjectContext can
     * set e.
     */
    r0() {
        this.e.p();
    }

    @Override
    public void realm$injectObjectContext() {
        // The null check makes injection happen once, and later calls keep the first row and
        // column info. Values are copied out of the context here, so a caller must have filled it
        // with objectContext.g first and may clear it with objectContext.a only after
        // construction.
        if (this.e != null) {
            return;
        }

        io.realm.a.e_2 objectContext = io.realm.a.l.get();
        this.d = (r0.a) objectContext.c();
        this.e = new v<ContentR>(this);
        this.e.r(objectContext.e());
        this.e.s(objectContext.f());
        this.e.o(objectContext.b());
        this.e.q(objectContext.d());
    }

    @Override
    public v<?> realmGet$proxyState() {
        return this.e;
    }

    /**
     * Every getter first calls e.f().q() and then reads its column from the row given by e.g(),
     * using the key held in d. csize is read with w, the booleans with t and the strings with x.
     */
    @Override
    public long realmGet$csize() {
        this.e.f().q();
        return this.e.g().w(this.d.j);
    }

    @Override
    public boolean realmGet$isAcknowledged() {
        this.e.f().q();
        return this.e.g().t(this.d.l);
    }

    @Override
    public boolean realmGet$isUploaded() {
        this.e.f().q();
        return this.e.g().t(this.d.k);
    }

    @Override
    public String realmGet$publicId() {
        this.e.f().q();
        return this.e.g().x(this.d.m);
    }

    @Override
    public String realmGet$topicUid() {
        this.e.f().q();
        return this.e.g().x(this.d.h);
    }

    @Override
    public String realmGet$type() {
        this.e.f().q();
        return this.e.g().x(this.d.i);
    }

    @Override
    public String realmGet$uid() {
        this.e.f().q();
        return this.e.g().x(this.d.f);
    }

    @Override
    public String realmGet$uidServer() {
        this.e.f().q();
        return this.e.g().x(this.d.g);
    }

    /**
     * Setters take one of two paths. If e.i() is false, the value goes straight into the row from
     * e.g() after e.f().q(). If e.i() is true, the value is written only when e.d() also holds,
     * through the row's table at row.getIndex() with a trailing true; otherwise the call changes
     * nothing.
     */
    @Override
    public void realmSet$csize(long value) {
        if (!this.e.i()) {
            this.e.f().q();
            this.e.g().B(this.d.j, value);
        } else if (this.e.d()) {
            io.realm.internal.o row = this.e.g();
            row.j().H(this.d.j, row.getIndex(), value, true);
        }
    }

    /**
     * Same two paths as realmSet$csize; booleans use p on the row and D on the table.
     */
    @Override
    public void realmSet$isAcknowledged(boolean value) {
        if (!this.e.i()) {
            this.e.f().q();
            this.e.g().p(this.d.l, value);
        } else if (this.e.d()) {
            io.realm.internal.o row = this.e.g();
            row.j().D(this.d.l, row.getIndex(), value, true);
        }
    }

    @Override
    public void realmSet$isUploaded(boolean value) {
        if (!this.e.i()) {
            this.e.f().q();
            this.e.g().p(this.d.k, value);
        } else if (this.e.d()) {
            io.realm.internal.o row = this.e.g();
            row.j().D(this.d.k, row.getIndex(), value, true);
        }
    }

    @Override
    public void realmSet$publicId(String value) {
        if (!this.e.i()) {
            this.e.f().q();
            if (value == null) {
                this.e.g().m(this.d.m);
                return;
            }
            this.e.g().e(this.d.m, value);
        } else if (this.e.d()) {
            io.realm.internal.o row = this.e.g();
            if (value == null) {
                row.j().I(this.d.m, row.getIndex(), true);
            } else {
                row.j().J(this.d.m, row.getIndex(), value, true);
            }
        }
    }

    /**
     * Same null handling as realmSet$publicId, on column d.h.
     */
    @Override
    public void realmSet$topicUid(String value) {
        if (!this.e.i()) {
            this.e.f().q();
            if (value == null) {
                this.e.g().m(this.d.h);
                return;
            }
            this.e.g().e(this.d.h, value);
        } else if (this.e.d()) {
            io.realm.internal.o row = this.e.g();
            if (value == null) {
                row.j().I(this.d.h, row.getIndex(), true);
            } else {
                row.j().J(this.d.h, row.getIndex(), value, true);
            }
        }
    }

    /**
     * Same null handling as realmSet$publicId, on column d.i.
     */
    @Override
    public void realmSet$type(String value) {
        if (!this.e.i()) {
            this.e.f().q();
            if (value == null) {
                this.e.g().m(this.d.i);
                return;
            }
            this.e.g().e(this.d.i, value);
        } else if (this.e.d()) {
            io.realm.internal.o row = this.e.g();
            if (value == null) {
                row.j().I(this.d.i, row.getIndex(), true);
            } else {
                row.j().J(this.d.i, row.getIndex(), value, true);
            }
        }
    }

    /**
     * uid is the primary key and is never written here. On the e.i() path the call returns without
     * effect; otherwise it throws RealmException after e.f().q().
     */
    @Override
    public void realmSet$uid(String value) {
        if (this.e.i()) {
            return;
        }
        this.e.f().q();
        throw new RealmException("Primary key field 'uid' cannot be changed after object was created.");
    }

    /**
     * Same null handling as realmSet$publicId, on column d.g.
     */
    @Override
    public void realmSet$uidServer(String value) {
        if (!this.e.i()) {
            this.e.f().q();
            if (value == null) {
                this.e.g().m(this.d.g);
                return;
            }
            this.e.g().e(this.d.g, value);
        } else if (this.e.d()) {
            io.realm.internal.o row = this.e.g();
            if (value == null) {
                row.j().I(this.d.g, row.getIndex(), true);
            } else {
                row.j().J(this.d.g, row.getIndex(), value, true);
            }
        }
    }

    /**
     * Builds an unmanaged ContentR holding source's eight field values. It gives null when source
     * is null or currentDepth is above maxDepth; for example, with maxDepth 0, depth 0 copies and
     * depth 1 gives null. cache keeps one copy per source object, so repeated references share it.
     */
    public static ContentR d(ContentR source, int currentDepth, int maxDepth, Map<d0, io.realm.internal.m.a<d0>> cache) {
        if (currentDepth > maxDepth || source == null) {
            return null;
        }
        io.realm.internal.m.a<d0> cached = cache.get(source);
        if (cached == null) {
            cached = new io.realm.internal.m.a<d0>(currentDepth, new ContentR());
            cache.put(source, cached);
        } else {
            // A copy already made at the same or a shallower depth is returned untouched. If this
            // call is shallower, say depth 1 against a cached 2, the recorded depth drops to 1 and
            // the fields are copied again into the same object.
            if (currentDepth >= cached.a) {
                return (ContentR) cached.b;
            }
            cached.a = currentDepth;
        }
        ContentR unmanagedObject = (ContentR) cached.b;
        unmanagedObject.realmSet$uid(source.realmGet$uid());
        unmanagedObject.realmSet$uidServer(source.realmGet$uidServer());
        unmanagedObject.realmSet$topicUid(source.realmGet$topicUid());
        unmanagedObject.realmSet$type(source.realmGet$type());
        unmanagedObject.realmSet$csize(source.realmGet$csize());
        unmanagedObject.realmSet$isUploaded(source.realmGet$isUploaded());
        unmanagedObject.realmSet$isAcknowledged(source.realmGet$isAcknowledged());
        unmanagedObject.realmSet$publicId(source.realmGet$publicId());
        return unmanagedObject;
    }

    /**
     * Writes all eight of newRow's values into the table through an OsObjectBuilder and finishes
     * with c0(). It returns row, the proxy b bound to the existing row, rather than a new one.
     * Strings go through W, csize through G and the two flags through b.
     */
    static ContentR h(w realm, r0.a columnInfo, ContentR row, ContentR newRow, Map<d0, io.realm.internal.m> cache, Set<m> flags) {
        Table table = realm.L0(ContentR.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.e, flags);
        builder.W(columnInfo.f, newRow.realmGet$uid());
        builder.W(columnInfo.g, newRow.realmGet$uidServer());
        builder.W(columnInfo.h, newRow.realmGet$topicUid());
        builder.W(columnInfo.i, newRow.realmGet$type());
        builder.G(columnInfo.j, newRow.realmGet$csize());
        builder.b(columnInfo.k, newRow.realmGet$isUploaded());
        builder.b(columnInfo.l, newRow.realmGet$isAcknowledged());
        builder.W(columnInfo.m, newRow.realmGet$publicId());
        builder.c0();
        return row;
    }

    /**
     * Insert path. If object was already copied in this batch, the cached proxy is returned and no
     * second row is built. Otherwise the eight values go into an OsObjectBuilder, its X() result
     * is bound to a new proxy by g, and that proxy is cached under object before returning.
     */
    public static ContentR a(w realm, r0.a columnInfo, ContentR object, boolean update, Map<d0, io.realm.internal.m> cache, Set<m> flags) {
        io.realm.internal.m cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ContentR) cachedRealmObject;
        }

        Table table = realm.L0(ContentR.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.e, flags);
        builder.W(columnInfo.f, object.realmGet$uid());
        builder.W(columnInfo.g, object.realmGet$uidServer());
        builder.W(columnInfo.h, object.realmGet$topicUid());
        builder.W(columnInfo.i, object.realmGet$type());
        builder.G(columnInfo.j, object.realmGet$csize());
        builder.b(columnInfo.k, object.realmGet$isUploaded());
        builder.b(columnInfo.l, object.realmGet$isAcknowledged());
        builder.W(columnInfo.m, object.realmGet$publicId());
        r0 proxy = r0.g(realm, builder.X());
        cache.put(object, proxy);
        return proxy;
    }

    /**
     * Copies object into realm, updating the row that has the same uid (only when update is true)
     * or inserting a new one.
     */
    public static ContentR b(w realm, r0.a columnInfo, ContentR object, boolean update, Map<d0, io.realm.internal.m> cache, Set<m> flags) {
        if (object instanceof io.realm.internal.m) {
            io.realm.internal.m proxy = (io.realm.internal.m) object;
            // An object already bound to a realm is rejected when that realm's d differs from
            // realm.d. It is returned as is, with nothing copied, when both realms report equal
            // e0() values.
            if (proxy.realmGet$proxyState().f() != null) {
                io.realm.a otherRealm = proxy.realmGet$proxyState().f();
                if (otherRealm.d != realm.d) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.e0().equals(realm.e0())) {
                    return object;
                }
            }
        }

        io.realm.a.e_2 objectContext = io.realm.a.l.get();
        // Reuses the proxy cached for object earlier in the same copy.
        io.realm.internal.m cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ContentR) cachedRealmObject;
        }

        r0 realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            // look the row up by its primary key "uid"
            Table table = realm.L0(ContentR.class);
            long pkColumn = columnInfo.f;
            String value = object.realmGet$uid();
            long rowIndex;
            // A null uid is looked up with f; any other value is looked up with g.
            if (value == null) {
                rowIndex = table.f(pkColumn);
            } else {
                rowIndex = table.g(pkColumn, value);
            }
            // -1 means no row has this uid, so the object falls through to a and is inserted as if
            // update were false.
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                // The proxy for the found row is built while the context is filled and is cached
                // before h runs. finally pairs objectContext.g with objectContext.a even if
                // construction throws.
                try {
                    objectContext.g(realm, table.s(rowIndex), columnInfo, false, Collections.emptyList());
                    realmObject = new r0();
                    cache.put(object, realmObject);
                } finally {
                    objectContext.a();
                }
            }
        }

        if (canUpdate) {
            return r0.h(realm, columnInfo, realmObject, object, cache, flags);
        }
        return r0.a(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Each call builds a new set of column keys from info.
     */
    public static r0.a c(OsSchemaInfo info) {
        return new r0.a(info);
    }

    /**
     * Returns the schema built once by e() when the class loads.
     */
    public static OsObjectSchemaInfo f() {
        return f;
    }

    /**
     * Equality means the same row: the realms' e0() values, the table names from p() and the row
     * indexes must all match, and field values are never compared. Only objects whose class is
     * exactly r0 can be equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null) {
            return false;
        }

        Class<?> aClass = object.getClass();
        if (r0.class != aClass) {
            return false;
        }

        r0 aObject = (r0) object;

        String pathC = this.e.f().e0();
        String pathCA = aObject.e.f().e0();
        // Null-safe comparison: two nulls count as equal, one null does not.
        if (pathC != null ? !pathC.equals(pathCA) : pathCA != null) {
            return false;
        }

        String tableNameC = this.e.g().j().p();
        String tableNameAC = aObject.e.g().j().p();
        if (tableNameC != null ? !tableNameC.equals(tableNameAC) : tableNameAC != null) {
            return false;
        }

        if (this.e.g().getIndex() != aObject.e.g().getIndex()) {
            return false;
        }

        return true;
    }

    /**
     * Hashes the same three values equals compares, so equal proxies get equal hashes. The long
     * row index is folded to an int by XOR of its high and low 32 bits: rowIndex 5 gives 5, and
     * 4294967296 (2^32) gives 1.
     */
    @Override
    public int hashCode() {
        String realmName = this.e.f().e0();
        String tableName = this.e.g().j().p();
        long rowIndex = this.e.g().getIndex();
        int ret = 17;
        ret = 31 * ret + (realmName != null ? realmName.hashCode() : 0);
        ret = 31 * ret + (tableName != null ? tableName.hashCode() : 0);
        ret = 31 * ret + (int) (rowIndex >>> 32 ^ rowIndex);
        return ret;
    }

    /**
     * Returns "Invalid object" when f0.isValid fails, before any getter runs. Otherwise null
     * strings print as null, and each string getter is called twice, once for the null test.
     */
    @Override
    public String toString() {
        if (!f0.isValid(this)) {
            return "Invalid object";
        }

        return "ContentR = proxy[" +
                "{uid:" +
                (realmGet$uid() != null ? realmGet$uid() : "null") +
                "}" +
                "," +
                "{uidServer:" +
                (realmGet$uidServer() != null ? realmGet$uidServer() : "null") +
                "}" +
                "," +
                "{topicUid:" +
                (realmGet$topicUid() != null ? realmGet$topicUid() : "null") +
                "}" +
                "," +
                "{type:" +
                (realmGet$type() != null ? realmGet$type() : "null") +
                "}" +
                "," +
                "{csize:" +
                realmGet$csize() +
                "}" +
                "," +
                "{isUploaded:" +
                realmGet$isUploaded() +
                "}" +
                "," +
                "{isAcknowledged:" +
                realmGet$isAcknowledged() +
                "}" +
                "," +
                "{publicId:" +
                (realmGet$publicId() != null ? realmGet$publicId() : "null") +
                "}" +
                "]";
    }

    /**
     * Registers the eight columns under the names a's constructor looks up, with 8 as the column
     * count. uid alone gets true for the first two flags. The three columns with primitive Java
     * types (csize, isUploaded, isAcknowledged) are the only ones with true as the last flag.
     */
    private static OsObjectSchemaInfo e() {
        OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b("ContentR", 8, 0);
        builder.c("uid", RealmFieldType.STRING, true, true, false);
        builder.c("uidServer", RealmFieldType.STRING, false, false, false);
        builder.c("topicUid", RealmFieldType.STRING, false, false, false);
        builder.c("type", RealmFieldType.STRING, false, false, false);
        builder.c("csize", RealmFieldType.INTEGER, false, false, true);
        builder.c("isUploaded", RealmFieldType.BOOLEAN, false, false, true);
        builder.c("isAcknowledged", RealmFieldType.BOOLEAN, false, false, true);
        builder.c("publicId", RealmFieldType.STRING, false, false, false);
        return builder.d();
    }

    /**
     * Binds a new proxy to row. The context is filled with realmContext, row and
     * realmContext.f0().e(ContentR.class); new r0() then lets realm$injectObjectContext read them,
     * and objectContext.a() runs afterwards.
     */
    private static r0 g(io.realm.a realmContext, io.realm.internal.o row) {
        io.realm.a.e_2 objectContext = io.realm.a.l.get();
        objectContext.g(realmContext, row, realmContext.f0().e(ContentR.class), false, Collections.<String>emptyList());
        r0 obj = new r0();
        objectContext.a();
        return obj;
    }

    // schema of the "ContentR" table
    private static final OsObjectSchemaInfo f = r0.e();
}
