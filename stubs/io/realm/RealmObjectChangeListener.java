// Stand-in for io.realm.RealmObjectChangeListener (Realm Java): called after a commit that changed
// or deleted the watched object.
package io.realm;

public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}
