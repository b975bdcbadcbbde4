// Stand-in for Realm Java's API, in memory: written from the callers in src/main/java, so only what they use.
package io.realm;

/**
 * Base class of the stored models. A managed object is a model instance of the thread that read
 * or stored it: the store reads and writes its fields.
 */
public abstract class RealmObject implements RealmModel {

    /** True once the object is stored (by copyToRealm and the like, or by being linked from a stored object). */
    public final boolean isManaged() {
        return RealmStore.storeOf(this) != null;
    }

    /** False once the object has been deleted from its Realm; an unmanaged object is valid. */
    public final boolean isValid() {
        return !RealmStore.isDeleted(this);
    }

    public final void deleteFromRealm() {
        RealmStore store = RealmStore.storeOf(this);
        if (store == null) {
            throw new IllegalStateException("Object is not managed by a Realm, so it cannot be deleted from it.");
        }
        store.delete(this);
    }

    /** The Realm holding this object, or null if it is unmanaged. */
    public final Realm getRealm() {
        RealmStore store = RealmStore.storeOf(this);
        return store == null ? null : new Realm(store);
    }

    /** Called after each commit that changed one of this object's fields or deleted it. */
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        RealmStore store = RealmStore.storeOf(this);
        if (store == null) {
            throw new IllegalArgumentException("Only managed objects can have change listeners.");
        }
        store.addObjectListener(this, listener);
    }

    public final void removeAllChangeListeners() {
        RealmStore store = RealmStore.storeOf(this);
        if (store != null) {
            store.removeObjectListeners(this);
        }
    }
}
