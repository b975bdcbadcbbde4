// Stand-in for Realm Java's API, in memory: written from the callers in src/main/java, so only what they use.
package io.realm;

/** Attributes of a field added by a migration (the in-memory Realm never migrates). */
public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
