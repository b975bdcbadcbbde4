// Stand-in for Realm Java's API, in memory: written from the callers in src/main/java, so only what they use.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A list field of a model. Once its object is stored the list is managed: an unmanaged object
 * added to it in a transaction is stored (or merged by primary key) at once, else at the commit.
 */
public class RealmList<E> extends AbstractList<E> {
    private final List<E> items = new ArrayList<>();
    /** The store of the object holding the list; null while it is unmanaged. */
    private RealmStore store;

    public RealmList() {
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        E previous = items.set(index, managed(element));
        changed();
        return previous;
    }

    @Override
    public void add(int index, E element) {
        items.add(index, managed(element));
        changed();
    }

    @Override
    public E remove(int index) {
        E removed = items.remove(index);
        changed();
        return removed;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(store, () -> new ArrayList<>(items));
    }

    /** Deletes the list's objects from the Realm (which also empties the list). */
    public void deleteAllFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This method is only available for managed lists.");
        }
        store.delete(new ArrayList<>(items));
    }

    @SuppressWarnings("unchecked")
    private E managed(E element) {
        return store == null ? element : (E) store.manage(element);
    }

    private void changed() {
        modCount++;
        if (store != null) {
            store.touch();
        }
    }

    // For the store: the elements themselves, without storing or counting a change.

    List<E> raw() {
        return items;
    }

    void attach(RealmStore store, List<E> elements) {
        this.store = store;
        if (elements != items) {
            items.clear();
            items.addAll(elements);
        }
    }

    boolean containsRaw(Object object) {
        return RealmStore.containsIdentity(items, object);
    }

    void removeAllRaw(Set<Object> objects) {
        if (items.removeIf(objects::contains)) {
            modCount++;
        }
    }
}
