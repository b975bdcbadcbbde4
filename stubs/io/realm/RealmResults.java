// Stand-in for Realm Java's API, in memory: written from the callers in src/main/java, so only what they use.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The live result of a query or a backlink, in the instances of the thread that reads it: its
 * contents are computed again whenever that thread's instances have changed since they were last
 * computed, and on each read inside a write transaction (field writes there are not seen
 * otherwise). Iterators walk a copy, so deleting while iterating is safe.
 */
public class RealmResults<E> extends AbstractList<E> {
    /** Null for a query of a migration's DynamicRealm, which is always empty. */
    private final RealmStore store;
    private final Supplier<List<E>> contents;
    private List<E> cache;
    private long cacheVersion;
    private final List<RealmStore.Registration> listeners = new ArrayList<>();
    /** The contents the listeners last heard of, and the keys of the objects changed since. */
    private List<E> delivered;
    private final Set<Object> pending = new HashSet<>();

    RealmResults(RealmStore store, Supplier<List<E>> contents) {
        this.store = store;
        this.contents = contents;
    }

    static <E> RealmResults<E> linkingObjects(RealmStore store, Class<E> owner, String fieldName, Object target) {
        return new RealmResults<>(store, () -> store.linkingObjects(owner, fieldName, target));
    }

    private List<E> current() {
        if (store == null) {
            if (cache == null) {
                cache = contents.get();
            }
            return cache;
        }
        long version = store.version();
        if (cache == null || version != cacheVersion || store.isInTransaction()) {
            cache = contents.get();
            cacheVersion = version;
        }
        return cache;
    }

    @Override
    public E get(int index) {
        return current().get(index);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(current())).iterator();
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return Collections.unmodifiableList(new ArrayList<>(current())).listIterator(index);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(store, () -> new ArrayList<>(current()));
    }

    /** Deletes every object of the results from the Realm; true if there was any. */
    public boolean deleteAllFromRealm() {
        List<E> objects = new ArrayList<>(current());
        if (store == null) {
            return false;
        }
        store.delete(objects);
        return !objects.isEmpty();
    }

    /** Called after each commit that changed the contents, on the thread that added the listener. */
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (store == null) {
            return;
        }
        synchronized (store) {
            if (listeners.isEmpty()) {
                delivered = new ArrayList<>(current());
            }
            listeners.add(new RealmStore.Registration(listener));
            store.observe(this);
        }
    }

    public void removeAllChangeListeners() {
        if (store == null) {
            return;
        }
        synchronized (store) {
            listeners.clear();
            store.unobserve(this);
        }
    }

    /** At a commit, with the store locked: queues a call of the listeners, on their thread. */
    void collectNotifications(Set<?> changed, List<Runnable> notifications) {
        pending.addAll(changed);
        if (!listeners.isEmpty()) {
            RealmStore.Registration registration = listeners.get(0);
            notifications.add(() -> registration.deliver(this::deliver));
        }
    }

    /** Calls each listener if the contents changed since the listeners last heard of them. */
    private void deliver() {
        long version = store.version();
        List<E> now = contents.get();
        Set<Object> changed;
        synchronized (store) {
            changed = store.instances(pending);
            pending.clear();
        }
        cache = now;
        cacheVersion = version;
        OrderedCollectionChangeSet changeSet = RealmStore.diff(delivered, now, changed);
        delivered = new ArrayList<>(now);
        if (changeSet.isEmpty()) {
            return;
        }
        for (RealmStore.Registration registration : new ArrayList<>(listeners)) {
            @SuppressWarnings("unchecked")
            OrderedRealmCollectionChangeListener<RealmResults<E>> listener =
                    (OrderedRealmCollectionChangeListener<RealmResults<E>>) registration.listener;
            listener.onChange(this, changeSet);
        }
    }
}
