// Stand-in for Realm Java's API, in memory: written from the callers in src/main/java, so only what they use.
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String message) {
        super(message);
    }

    public RealmException(String message, Throwable cause) {
        super(message, cause);
    }
}
