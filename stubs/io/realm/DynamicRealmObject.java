// Stand-in for io.realm.DynamicRealmObject (Realm Java): one object of a DynamicRealm, its fields
// by name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    private final Map<String, Object> values = new HashMap<>();

    public void setBoolean(String fieldName, boolean value) {
        values.put(fieldName, value);
    }

    public void setInt(String fieldName, long value) {
        values.put(fieldName, (int) value);
    }

    public void setString(String fieldName, String value) {
        values.put(fieldName, value);
    }
}
