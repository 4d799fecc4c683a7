// Stand-in for io.realm.Sort (Realm Java): sort order of a RealmQuery.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
