// Stand-in for io.realm.RealmSchema (Realm Java): the classes of a DynamicRealm by name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    /**
     * An existing class of the same name is replaced here, while Realm Java throws
     * IllegalArgumentException.
     */
    public RealmObjectSchema create(String className) {
        RealmObjectSchema schema = new RealmObjectSchema(className);
        classes.put(className, schema);
        return schema;
    }

    public RealmObjectSchema rename(String oldClassName, String newClassName) {
        RealmObjectSchema schema = classes.remove(oldClassName);
        schema.className = newClassName;
        classes.put(newClassName, schema);
        return schema;
    }
}
