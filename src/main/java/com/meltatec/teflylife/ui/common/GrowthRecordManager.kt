/*
 * Creates, updates and deletes timeline posts, mainly growth-record posts, and handles likes on
 * posts. Adding or updating a growth record does not save the post itself here: it builds or edits
 * a Post and broadcasts it on RxBus, leaving storage to subscribers. Deletion goes through Realm:
 * it decrements the baby's post count, unmarks uploaded media, then either removes the post
 * locally or marks it needDelete for SyncService. The other helpers only read Post, Baby and Tags
 * data, except toggleLike, which edits the post's like list in place.
 */
package com.meltatec.teflylife.ui.common

import android.content.Context
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createConfirmDialog
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyRecord
import com.meltatec.teflylife.data.model.GrowthRecord
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.Record
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.Tags
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.*
import com.meltatec.teflylife.service.PostImageManager
import com.meltatec.teflylife.service.PostVideoManager
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import com.hwangjr.rxbus.RxBus
import io.realm.Realm
import io.realm.RealmList
import org.joda.time.DateTime
import org.joda.time.LocalDate
import unnamed.AnalyticsTracker
import unnamed.RealmHelper

object GrowthRecordManager {

    /**
     * Returns the object itself, so calls through instance and direct calls reach the same
     * singleton.
     */
    val instance: GrowthRecordManager get() = this

    fun addGrowthRecord(babyUUID: String, record: BabyRecord) {
        val growthRecord = GrowthRecord()
        growthRecord.height = record.height
        growthRecord.weight = record.weight
        growthRecord.deltaDate = -1
        growthRecord.recordId = record.id
        val post = Post()
        post.babyUUID = babyUUID
        post.kind = Post.KIND_GROWTH_RECORD
        post.growthRecord = growthRecord
        // Keeps the current time of day but takes the calendar date from targetDate.
        // LocalDate.parse expects an ISO date string and throws on any other format.
        post.timeLineDate = if (record.targetDate == null) {
            DateTime.now()
        } else {
            DateTime.now().withDate(LocalDate.parse(record.targetDate))
        }
        post.createAt = DateTime.now()
        post.createAt = DateTime.now()
        post.syncStatus = SyncStatus.none
        post.user = UserHelper.getInstance().loadMySelf()?.toUser()
        GuideConfig.setBabyGrowthRecordGuide(babyUUID, false)
        // The tag ends with a space, so subscribers must use exactly this string to receive the
        // event.
        RxBus.get().post("growth_record_added_or_update ", post)
    }

    fun updateGrowthRecord(babyUUID: String, record: BabyRecord) {
        // Picks the first growth-record post of this baby whose growthRecord.recordId equals
        // record.id. If several match, only the first is updated.
        val post = RealmHelper.query(Post()) { where ->
            where.equalTo("babyUUID", babyUUID)
        }.filter { post -> post.kind == Post.KIND_GROWTH_RECORD }
            .firstOrNull { post -> post.growthRecord?.recordId == record.id }
        // With no matching post, the update becomes an add, so this method works as an upsert.
        if (post == null || post.growthRecord == null) {
            addGrowthRecord(babyUUID, record)
            return
        }
        post.growthRecord!!.height = record.height
        post.growthRecord!!.weight = record.weight
        post.timeLineDate = if (record.targetDate == null) {
            DateTime.now()
        } else {
            DateTime.now().withDate(LocalDate.parse(record.targetDate))
        }
        RxBus.get().post("growth_record_added_or_update ", post)
    }

    /**
     * Deletion runs only when the user confirms the dialog; cancelling leaves the post and the
     * callback untouched.
     */
    fun confirmDeletePost(context: Context, post: Post, finisCallback: () -> Unit) {
        context.createConfirmDialog {
            deletePost(context, post, finisCallback)
        }.run {
            setMessage(R.string.sure_to_delete_post)
            show()
        }
    }

    /**
     * Carries the baby and the removed record to subscribers of the deletion tag, which also ends
     * with a space.
     */
    data class GrowthRecordDeleteEvent(val babyUUID: String, val record: Record)

    fun notifyGrowthRecordDeleted(babyUUID: String, record: Record) {
        RxBus.get().post("growth_record_deleted ", GrowthRecordDeleteEvent(babyUUID, record))
    }

    fun deletePost(context: Context, post: Post, finisCallback: () -> Unit) {
        // use closes this Realm instance when the block ends, even if a step throws.
        Realm.getDefaultInstance().use { realm ->
            RxBus.get().post("post_delete", post)
            // The post_delete event has already gone out before any database change. A missing
            // baby leaves every count as it is.
            realm.executeTransaction {
                val baby = it.where(Baby::class.java)
                    .equalTo("uuid", post.babyUUID ?: "")
                    .findFirst()
                baby?.let {
                    it.postsCount -= 1
                }
            }
            // Clears the uploaded marks on the post's images and single video, so the upload
            // managers no longer count them as uploaded.
            post.images?.forEach { model ->
                PostImageManager.unmarkUploaded(model)
            }
            post.singleVideo?.let {
                PostVideoManager.unmarkUploaded(it)
            }
            // Matches the stored copy by uuid or by server id, so posts known by only one of them
            // are still found.
            val postInDb = realm.where(Post::class.java)
                .equalTo("uuid", post.uuid)
                .or().equalTo("id", post.id)
                .findFirst()
            if (null != postInDb) {
                realm.executeTransaction {
                    // Growth records and posts that were never created on the server (needCreate)
                    // are removed at once. Other posts stay stored, marked needDelete, until the
                    // sync removes them. finisCallback runs inside the transaction in both
                    // branches.
                    if (postInDb.kind == Post.KIND_GROWTH_RECORD || postInDb.syncStatus == SyncStatus.needCreate) {
                        postInDb.cascadeDelete()
                        finisCallback()
                    } else {
                        postInDb.syncStatus = SyncStatus.needDelete
                        SyncService.triggerSync(context)
                        finisCallback()
                    }
                }
            } else if (post.kind != Post.KIND_GROWTH_RECORD) {
                // Post is not stored locally: save it marked for deletion and start a sync
                post.syncStatus = SyncStatus.needDelete
                // Storing the unsaved copy gives the sync a record to act on. A growth-record post
                // that is not in the database gets no callback.
                RealmHelper.save(post)
                SyncService.triggerSync(context)
                finisCallback()
            }
        }
    }

    /**
     * Joins the like nicknames with a bare comma, so three likes A, B and C give "A,B,C". Null
     * tags, null likes or an empty list give an empty string.
     */
    fun joinLikeNicknames(tags: Tags?): CharSequence {
        tags?.run {
            likes?.let { list ->
                if(list.size > 0){
                    val builder = StringBuilder()
                    list.forEachIndexed { index, user ->
                        builder.append(user.nickname)
                        if (index != list.size - 1) {
                            builder.append(",")
                        }
                    }
                    return builder.toString()
                }
            }
        }
        return ""
    }


    /**
     * Without a babyUUID or a stored baby, the post's own isPregnancy flag decides. An unborn baby
     * makes every post count as before birth. For a born baby, the post date is compared with the
     * birthday, and the result is true only for strictly earlier days.
     */
    fun isBeforeBirth(post: Post): Boolean {
        val babyUUID = post.babyUUID ?: return post.isPregnancy
        val baby = RealmHelper.queryFirst(Baby()) { where ->
            where.equalTo("uuid", babyUUID)
        }
        return if (baby == null) {
            post.isPregnancy
        } else {
            if (baby.isBorn) {
                val birthDay = baby.birthDayAsLocalDate
                val postLocalDate = post.timeLineDate?.toLocalDate()
                if (postLocalDate != null && birthDay != null) {
                    postLocalDate.isBefore(birthDay)
                } else {
                    post.isPregnancy
                }
            } else {
                true
            }
        }
    }

    /**
     * Works as a toggle: if the current user's id is already among the likes, that entry is
     * removed, otherwise the user is added. A missing like list is replaced by a new Tags with an
     * empty list first. The callback runs in every case, even when nothing changed.
     */
    fun toggleLike(post: Post, callback: (() -> Unit)?) {
        val user = UserHelper.getInstance().loadMySelf()
        if (null == post.tags?.likes) {
            post.tags = Tags()
            post.tags?.likes = RealmList<User>()
        }
        post.tags?.likes?.let {
            val index = it.indexOfFirst { like ->
                like.id == user?.id
            }
            if (index >= 0) {
                post.tags?.likes?.removeAt(index)
            } else {
                val newLike = user?.toUser()
                if (null != newLike) {
                    if (null == newLike.nickname) {
                        // No nickname: use the baby's nickname, or the default name
                        if (post.babyUUID.isNullOrEmpty()) {
                            newLike.nickname = ResourceUtils.getString(R.string.me)
                        } else {
                            val baby = RealmHelper.queryFirst(Baby()) { where ->
                                where.equalTo("uuid", post.babyUUID)
                            }
                            newLike.nickname = if (baby != null) baby.nickname else ResourceUtils.getString(R.string.me)
                        }
                    }
                    post.tags?.likes?.add(newLike)
                }
            }
            Unit
        }
        callback?.invoke()
    }
}
