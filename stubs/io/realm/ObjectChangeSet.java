// Stand-in for io.realm.ObjectChangeSet (Realm Java): what a commit did to a watched object.
package io.realm;

public interface ObjectChangeSet {
    boolean isDeleted();
}
