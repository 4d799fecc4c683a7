// Stand-in for io.realm.OrderedRealmCollection (Realm Java): the list type of RealmResults and
// RealmList.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    boolean isManaged();

    boolean isValid();

    boolean deleteAllFromRealm();
}
