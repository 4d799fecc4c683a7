// Stand-in for io.realm.DynamicRealm (Realm Java): the schema handed to a RealmMigration. The
// in-memory store never migrates (see RealmMigration), so nothing here touches stored objects.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
