// Stand-in for io.realm.RealmConfiguration (Realm Java): names the in-memory store (RealmStore)
// that every Realm opened with it shares.
package io.realm;

/**
 * The file name is always default.realm here, since this Builder lacks the name() setter of
 * Realm's Builder.
 */
public class RealmConfiguration {
    private final String realmFileName;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        realmFileName = builder.realmFileName;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    String getRealmFileName() {
        return realmFileName;
    }

    public static class Builder {
        private final String realmFileName = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
