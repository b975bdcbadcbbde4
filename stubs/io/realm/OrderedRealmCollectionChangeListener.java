// Stand-in for Realm Java's API, in memory: written from the callers in src/main/java, so only what they use.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
