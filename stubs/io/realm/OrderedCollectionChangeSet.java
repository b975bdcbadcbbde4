// Stand-in for Realm Java's API, in memory: written from the callers in src/main/java, so only what they use.
package io.realm;

/**
 * What one committed transaction changed in a RealmResults: deletions are indices in the previous
 * contents, insertions and changes indices in the new contents, each ascending.
 */
public class OrderedCollectionChangeSet {
    private final int[] deletions;
    private final int[] insertions;
    private final int[] changes;

    OrderedCollectionChangeSet(int[] deletions, int[] insertions, int[] changes) {
        this.deletions = deletions;
        this.insertions = insertions;
        this.changes = changes;
    }

    public int[] getDeletions() {
        return deletions;
    }

    public int[] getInsertions() {
        return insertions;
    }

    public int[] getChanges() {
        return changes;
    }

    boolean isEmpty() {
        return deletions.length == 0 && insertions.length == 0 && changes.length == 0;
    }
}
