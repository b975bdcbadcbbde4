// Stand-in for Realm Java's API, in memory: written from the callers in src/main/java, so only what they use.
package io.realm;

import java.util.Collections;

/** The untyped Realm a migration works on. The in-memory Realm never migrates, so it holds nothing. */
public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(null, Collections::emptyList);
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        return new DynamicRealmObject();
    }
}
