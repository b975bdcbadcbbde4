// Stand-in for Realm Java's API, in memory: written from the callers in src/main/java, so only what they use.
package io.realm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** An untyped row, as a map of field values. */
public class DynamicRealmObject extends RealmObject {
    private final Map<String, Object> values = new HashMap<>();

    DynamicRealmObject() {
    }

    public void set(String fieldName, Object value) {
        values.put(fieldName, value);
    }

    public boolean isNull(String fieldName) {
        return values.get(fieldName) == null;
    }

    public Date getDate(String fieldName) {
        return (Date) values.get(fieldName);
    }

    public int getInt(String fieldName) {
        Object value = values.get(fieldName);
        return value == null ? 0 : ((Number) value).intValue();
    }
}
