/*
 * Deletes every object in the realm it runs on, through one shared instance.
 */
package com.meltatec.teflylife

import io.realm.Realm

internal class ClearRealmTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.deleteAll()
    }

    companion object {
        val instance = ClearRealmTransaction()
    }
}
