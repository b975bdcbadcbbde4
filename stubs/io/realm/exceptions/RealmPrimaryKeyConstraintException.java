// Stand-in for Realm Java's API, in memory: written from the callers in src/main/java, so only what they use.
package io.realm.exceptions;

/** Thrown by copyToRealm when an object with the same primary key is already stored. */
public class RealmPrimaryKeyConstraintException extends RealmException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
