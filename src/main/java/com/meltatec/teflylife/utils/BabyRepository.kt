/*
 * Deletes a baby together with its activity messages and pregnancy checks, picks which baby the
 * timeline opens on, and compares two baby records. One delete path goes through RealmHelper by
 * id. The cascade path runs inside a Realm the caller supplies.
 */
package com.meltatec.teflylife.utils

import com.meltatec.teflylife.App
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyActivityMessage
import com.meltatec.teflylife.data.model.PregnancyCheck
import com.meltatec.teflylife.data.model.SyncStatus
import io.realm.Realm
import unnamed.RealmHelper

object BabyRepository {
    fun deleteBabyAndRecords(babyId: String) {
        RealmHelper.delete(Baby()) {
            it.equalTo("id", babyId)
        }
        RealmHelper.delete(BabyActivityMessage()) {
            it.equalTo("bid", babyId)
        }
    }

    /**
     * Babies are matched by uuid, so every copy sharing it is cascade-deleted, while messages and
     * checks match baby.id; deleteAllFromRealm needs the caller's Realm to be in a write
     * transaction.
     */
    fun deleteBabyCascade(baby: Baby, realm: Realm) {
        val babys = realm.where(Baby::class.java).equalTo("uuid", baby.uuid).findAll()
        babys.forEach {
            it.cascadeDelete()
        }
        realm.where(BabyActivityMessage::class.java).equalTo("bid", baby.id).findAll()
            ?.deleteAllFromRealm()
        realm.where(PregnancyCheck::class.java).equalTo("babyId", baby.id).findAll()
            ?.deleteAllFromRealm()
    }

    fun getLastVisitedBaby(): Baby? {
        // The saved uuid counts only while it names a baby not flagged needDelete.
        val value = App.api.prefsHelper.getString("timeline_last_visit_uuid")
        val baby = if (value != null) {
            RealmHelper.queryFirst(Baby()) {
                it.equalTo("uuid", value).notEqualTo("syncStatus", SyncStatus.needDelete.name)
            }
        } else {
            null
        }
        // Fall back to any baby that is not marked for deletion
        return baby ?: RealmHelper.queryFirst(Baby()) {
            it.notEqualTo("syncStatus", SyncStatus.needDelete.name)
        }
    }

    /**
     * Returns true on the first difference among id, isBorn, name, birthday and dueDate; any other
     * field is ignored, so babies differing only elsewhere count as unchanged.
     */
    fun hasBabyChanged(baby1: Baby, baby2: Baby): Boolean {
        return when {
            baby1.id != baby2.id -> true
            baby1.isBorn != baby2.isBorn -> true
            baby1.name != baby2.name -> true
            baby1.birthday != baby2.birthday -> true
            baby1.dueDate != baby2.dueDate -> true
            else -> false
        }
    }
}
