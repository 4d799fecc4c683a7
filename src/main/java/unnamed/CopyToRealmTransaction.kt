/*
 * Realm transaction body that copies a collection in. Items whose class has a primary key are
 * upserted, and the rest are inserted.
 */
package unnamed

import io.realm.Realm
import io.realm.RealmModel

class CopyToRealmTransaction(
    private val collection: Collection<RealmModel>
) : (Realm) -> Unit {

    fun copyCollectionToRealm(realm: Realm) {
        // first() throws NoSuchElementException on an empty collection, and only the first item
        // decides whether RealmHelper.deleteAll runs.
        if (RealmHelper.isManaged(collection.first()))
            RealmHelper.deleteAll(collection, realm)

        collection.forEach {
            if (RealmHelper.hasPrimaryKey(it, realm)) realm.copyToRealmOrUpdate(it)
            else realm.copyToRealm(it)
        }
    }

    override fun invoke(realm: Realm) {
        copyCollectionToRealm(realm)
    }
}
