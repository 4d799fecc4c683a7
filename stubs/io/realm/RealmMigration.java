// Stand-in for io.realm.RealmMigration (Realm Java). The in-memory store (RealmStore) starts empty
// at the configured schema version in every process, so it never has a migration to run.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
