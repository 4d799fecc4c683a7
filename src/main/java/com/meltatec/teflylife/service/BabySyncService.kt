/*
 * Synchronizes locally stored Baby records with the server through Api and Realm. syncBabies first
 * pushes pending local changes (creates, deletes and info updates, picked by syncStatus) through
 * syncBabyCreateDelete. Only if every create succeeded does it pull the remote list and reconcile
 * it inside one Realm transaction in SyncBabiesAction. Both entry points are @Synchronized on the
 * service instance, so calls on one instance run one at a time. The three query objects supply the
 * syncStatus filters, and the two Transaction classes carry the per-baby delete work.
 */
package com.meltatec.teflylife.service

import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Comment
import com.meltatec.teflylife.data.model.GrowthRecord
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.PregnancyCheck
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.Tags
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.Vaccine
import com.meltatec.teflylife.data.model.VaccineGroup
import com.meltatec.teflylife.data.model.gender
import com.meltatec.teflylife.data.model.relationShip
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.utils.BabyRepository
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.RequestUtils
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmQuery
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper

class BabySyncService(val api: Api) {
    @Synchronized
    fun syncBabies() {
        DebugLog.verbose("SyncService", "---------- start sync babies ----------")
        // The completion event is still posted on this early return, so listeners hear
        // "sync_babies_complete" whether or not the push succeeded.
        if (!syncBabyCreateDelete()) {
            DebugLog.error("SyncService", "sync baby create delete failed, skip sync babies")
            DebugLog.verbose("SyncService", "---------- end sync babies ----------")
            RxBus.get().post("sync_babies_complete", "")
            return
        }
        // When ret or its babies is null, SyncBabiesAction skips the merge but still runs the
        // duplicate cleanup and, if no Baby remains, the wipe of related tables.
        val ret = RequestUtils.getDataOrNull(api.getMyRelatedBabiesSync())
        runSafely(SyncBabiesAction(ret?.babies))

        RxBus.get().post("sync_babies_complete", "")
    }

    @Synchronized
    fun syncBabyCreateDelete(): Boolean{
        DebugLog.verbose("SyncService", "---------- start sync baby create delete ----------")
        // Only the create step can set this to false; failed deletes and failed updates never
        // change the returned value.
        var fullSuccess = true

        // create
        RealmHelper.query(Baby(), NeedCreateBabyQuery::applyNeedCreateFilter).forEach {
            // Only babies without a server id are sent; a needCreate baby that already has an id
            // is left with its status unchanged.
            if (it.id.isNullOrBlank()) {
                val result = RequestUtils.toResult(api.addBabyV2(it.gender.value, it.relationShip.name, it.name, it.birthdayString, it.isBorn, it.dueDate, it.uuid))
                if (result.isUnauthorized) {
                    DebugLog.error("SyncService", "create baby unauthorized: ${it.name}")
                    fullSuccess = false
                } else if (result.data != null) {
                    // Server-assigned fields are copied back and syncStatus is reset to none, so
                    // the next pass does not create the baby again.
                    it.avatar = result.data.baby.avatar
                    it.id = result.data.baby.id
                    it.invitationCode = result.data.baby.invitationCode
                    it.relativeBabyId = result.data.baby.relativeBabyId
                    it.syncStatus = SyncStatus.none
                    RealmHelper.save(it)
                    DebugLog.warn("SyncService", "create baby success: ${it.name}")
                    RxBus.get().post("single_baby_update", it.uuid)
                } else {
                    DebugLog.error("SyncService", "create baby error: ${it.name}")
                    fullSuccess = false
                }
            }
        }

        // delete
        RealmHelper.query(Baby(), NeedDeleteBabyQuery::applyNeedDeleteFilter).forEach {
            // Each baby gets its own Realm instance and transaction; use closes the instance even
            // if the transaction throws.
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction(DeleteBabyTransaction(it, this@BabySyncService))
            }
        }

        // info update
        RealmHelper.query(Baby(), NeedUpdateBabyQuery::applyNeedUpdateFilter).forEach {
            // A baby with no id is skipped by return@forEach, acting as continue, so it keeps
            // needUpdate.
            val baby = RequestUtils.getDataOrNull(api.modifyBabyInfo(it.id ?: return@forEach,
                it.isBorn, it.name, it.gender.value.toString(), it.birthdayString, it.bloodType, it.birthTime,
                it.dueDate))?.baby
            // On a null response nothing is saved and the baby stays needUpdate, so the next run
            // sends it again.
            if (baby != null) {
                it.isBorn = baby.isBorn
                it.gender = baby.gender
                // The local birthday is overwritten only when the server value yields a date; a
                // null leaves the stored one.
                baby.getBirthDayAsLocalDate()?.let { birthday ->
                    it.birthdayLocalDate = birthday
                }
                it.bloodType = baby.bloodType
                it.syncStatus = SyncStatus.none
                RealmHelper.save(it)
                // 删除被更新的宝宝的产检记录
                Realm.getDefaultInstance().use { realm ->
                    realm.executeTransaction(DeletePregnancyChecksTransaction(it, this@BabySyncService))
                }
            }
        }
        DebugLog.verbose("SyncService", "---------- end sync baby create delete ----------")

        return fullSuccess
    }

    /**
     * Function object handed to runSafely; removal, update, duplicate cleanup and the empty-table
     * wipe all happen in a single write transaction.
     */
    class SyncBabiesAction(private val babies: List<Baby>?): () -> Unit {
        override fun invoke() {
            Realm.getDefaultInstance().use {
                it.executeTransaction(object: Realm.Transaction {
                    override fun execute(realm: Realm) {
                        if (babies != null) {
                            val localBabies = realm.where(Baby::class.java).findAll()
                            // Example: local ids {A, B, blank} and remote {A, C}. B is deleted,
                            // the blank-id baby (not yet created) is kept, A is updated and C is
                            // inserted.
                            val localOnlyBabies = localBabies.filter { local -> !local.id.isNullOrBlank() &&
                                    this@SyncBabiesAction.babies.find{ remote -> remote.id == local.id } == null }
                            DebugLog.verbose("SyncService", "before delete baby size:${localBabies.size}")
                            // remove
                            localOnlyBabies.forEach {
                                DebugLog.verbose("SyncService", "delete baby: ${it.name}, ${it.id}")
                                BabyRepository.deleteBabyCascade(it, realm)
                            }
                            DebugLog.verbose("SyncService", "after delete baby size:${localBabies.size}")
                            // update
                            babies.forEach { remote ->
                                // 找到本地宝宝
                                localBabies.filter { it.id == remote.id }.forEach { local ->
                                    DebugLog.verbose("SyncService", "update baby: ${local.name}, ${local.id}")
                                    // The remote copy takes the local uuid, so the uuid lookups
                                    // below find the existing stored record; a remote baby with no
                                    // local match keeps its own uuid.
                                    remote.uuid = local.uuid
                                    local.babyVaccines?.let {
                                        remote.setBabyVaccines(it)
                                    }
                                }
                                // The stored vaccine list is read before the clearing step below,
                                // then attached to the remote copy.
                                val vaccines: RealmList<VaccineGroup>? = realm.where(Baby::class.java)
                                    .equalTo("uuid", remote.uuid)
                                    .findFirst()?.babyVaccines

                                realm.where(Baby::class.java)
                                    .equalTo("uuid", remote.uuid).findAll()
                                    .forEach {
                                        it.clearAllVaccines()
                                    }
                                if (vaccines != null) {
                                    remote.setBabyVaccines(vaccines)
                                }

                                // Posted inside the transaction, before copyToRealmOrUpdate writes
                                // the remote data.
                                RxBus.get().post("single_baby_update", remote.uuid)
                                realm.copyToRealmOrUpdate(remote)
                            }
                        }
                        // clean duplicated
                        val ids = LinkedHashSet<String>()
                        val delete = ArrayList<String>()
                        realm.where(Baby::class.java).findAll().forEach { baby ->
                            baby.id?.let { id->
                                if (ids.contains(id)) {
                                    delete.add(baby.uuid)
                                    DebugLog.error("SyncService", "found duplicate baby: ${baby.name}, id: ${baby.id}, uuid: ${baby.uuid} ")
                                }
                                ids.add(id)
                            }
                        }

                        delete.forEach {
                            // Only the first match per uuid is removed, and with plain
                            // deleteFromRealm rather than the cascade used elsewhere.
                            realm.where(Baby::class.java).equalTo("uuid", it).findFirst()?.deleteFromRealm()
                            DebugLog.error("SyncService", "delete duplicate baby: $it")
                        }


                        // When no Baby rows remain, these tables are cleared wholesale.
                        if (realm.where(Baby::class.java).count() == 0L) {
                            // post
                            realm.delete(Post::class.java)
                            // User
                            realm.delete(User::class.java)
                            realm.delete(NashImage::class.java)
                            // Vaccine
                            realm.delete(VaccineGroup::class.java)
                            realm.delete(Vaccine::class.java)
                            realm.delete(Tags::class.java)
                            realm.delete(Comment::class.java)
                            realm.delete(GrowthRecord::class.java)
                        }
                        // This marker is logged inside the transaction; the early return in
                        // syncBabies logs the same marker.
                        DebugLog.verbose("SyncService", "---------- end sync babies ----------")
                    }
                })
            }
        }
    }

    /**
     * Removes every PregnancyCheck whose babyId equals this baby's id, inside the caller's
     * transaction.
     */
    class DeletePregnancyChecksTransaction(private val baby: Baby, service: BabySyncService): Realm.Transaction {
        override fun execute(realm: Realm) {
            realm.where(PregnancyCheck::class.java).equalTo("babyId", baby.id)
                    .findAll()
                    .deleteAllFromRealm()
        }
    }

    /**
     * The baby's posts, matched by uuid, are cascade-deleted before the server is asked. So when
     * the server delete fails, the posts are gone but the baby row stays needDelete for a later
     * retry.
     */
    class DeleteBabyTransaction(private val baby: Baby, private val service: BabySyncService): Realm.Transaction {
        override fun execute(realm: Realm) {
            realm.where(Post::class.java).equalTo("babyUUID", baby.uuid).findAll().forEach {
                DebugLog.verbose("SyncService", "delete baby post:")
                it.cascadeDelete()
            }

            // A baby with a blank id was never created on the server, so it counts as deleted
            // without a request.
            val success = if (baby.id.isNullOrBlank()) {
                true
            } else {
                // The request runs synchronously while the Realm write transaction is open; a null
                // result from runSafelyForResult counts as failure.
                val result = runSafelyForResult { service.api.removeBabySync(baby.id!!).execute() }
                if (result != null && result.isSuccessful) {
                    DebugLog.error("SyncService", "delete baby from server success: ${baby.name}")
                    true
                } else {
                    DebugLog.error("SyncService", "delete baby from server failed: ${baby.name}")
                    false
                }
            }


            if (success) {
                DebugLog.warn("SyncService", "delete local baby: ${baby.name}")
                BabyRepository.deleteBabyCascade(baby, realm)
            }
        }
    }

    /**
     * Each filter object adds one equalTo on syncStatus, compared against the enum's name string,
     * and is passed by function reference to RealmHelper.query.
     */
    object NeedCreateBabyQuery {
        fun applyNeedCreateFilter(query: RealmQuery<Baby>) {
            query.equalTo("syncStatus", SyncStatus.needCreate.name)
        }
    }

    object NeedUpdateBabyQuery {
        fun applyNeedUpdateFilter(query: RealmQuery<Baby>) {
            query.equalTo("syncStatus", SyncStatus.needUpdate.name)
        }
    }

    object NeedDeleteBabyQuery {
        fun applyNeedDeleteFilter(query: RealmQuery<Baby>) {
            query.equalTo("syncStatus", SyncStatus.needDelete.name)
        }
    }
}
