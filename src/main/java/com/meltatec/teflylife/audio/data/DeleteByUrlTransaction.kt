/*
 * Realm transaction that deletes the first stored MediaItem whose mediaUrl equals the given URL,
 * and does nothing if none matches.
 */
package com.meltatec.teflylife.audio.data

import io.realm.Realm

class DeleteByUrlTransaction(private val url: String) : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.where(MediaItem::class.java).equalTo("mediaUrl", url).findFirst()
            ?.deleteFromRealm()
    }
}
