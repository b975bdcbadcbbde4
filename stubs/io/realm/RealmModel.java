// Stand-in for Realm Java's API, in memory: written from the callers in src/main/java, so only what they use.
package io.realm;

/** Marks a stored class that does not extend RealmObject (it also carries @RealmClass). */
public interface RealmModel {
}
