/*
 * Uploads a baby's locally queued posts to the server and keeps the local Realm copies and
 * listeners in step with the results. syncBabyPosts and syncAllBabies lead into syncBaby. syncBaby
 * loads each post whose syncStatus is not none, checks network and Wi-Fi rules, and hands each
 * post to dispatchPostSync. dispatchPostSync then creates, updates or deletes the post. Progress
 * and final outcomes go out through the shared SyncProgress instance, RxBus events and analytics.
 * A post returns to SyncStatus.none only once its media has a server URL, so unfinished posts are
 * picked up again on the next run.
 */
package com.meltatec.teflylife.service

import android.os.Bundle
import com.google.gson.Gson
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.PostUploadSettings
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.babyUUID
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.imageUrl
import com.meltatec.teflylife.data.model.images
import com.meltatec.teflylife.data.model.isDeleted
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.localPath
import com.meltatec.teflylife.data.model.localThumbnailPath
import com.meltatec.teflylife.data.model.postVersion
import com.meltatec.teflylife.data.model.singleVideo
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.data.model.usableImages
import com.meltatec.teflylife.data.model.user
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.data.model.videos
import com.meltatec.teflylife.data.model.isBorn
import com.meltatec.teflylife.ui.timeline.MultiPostCreateEvent
import com.meltatec.teflylife.ui.video.bean.NashVideo
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.FileUtils
import com.meltatec.teflylife.utils.NetworkUtils
import com.meltatec.teflylife.utils.RequestUtils
import io.realm.Realm
import java.io.File
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper

/**
 * Runs blocking network calls and Realm queries on the calling thread. Progress state is held in
 * one SyncProgress for the life of the instance, and release hands its teardown to that object.
 */
class PostSyncService(private val api: Api, gson: Gson) {
    private val syncState = SyncProgress()

    fun syncBabyPosts(babyId: String, ignoreWifiStatus: Boolean) {
        DebugLog.warn("SyncService", "")
        DebugLog.warn("SyncService", "---------- Post Sync start ----------")
        DebugLog.warn("SyncService", "sync baby post")
        // The lookup uses the baby's server id rather than the uuid. If no baby is found, only the
        // start and end log lines are written.
        val baby = RealmHelper.queryFirst(Baby()) { it.equalTo("id", babyId) }
        if (baby != null) {
            DebugLog.warn("SyncService", "sync baby post: " + baby.name + ", uuid: " + baby.uuid)
            syncBaby(baby, ignoreWifiStatus)
        }
        DebugLog.warn("SyncService", "---------- Post Sync end  ----------")
    }

    /**
     * Uses the user's Wi-Fi-only setting for every baby, because ignoreWifiStatus is always false
     * here.
     */
    fun syncAllBabies() {
        DebugLog.warn("SyncService", "---------- Post Sync start ----------")
        DebugLog.warn("SyncService", "sync all baby post")
        val babies = RealmHelper.queryAll(Baby())
        for (baby in babies) {
            syncBaby(baby, false)
        }
        DebugLog.warn("SyncService", "---------- Post Sync end  ----------")
        DebugLog.warn("SyncService", "")
    }

    /**
     * The final report counts only posts that still have a non-none status after the loop, so any
     * post whose sync succeeded drops out of the totals.
     */
    private fun syncBaby(baby: Baby, ignoreWifiStatus: Boolean) {
        syncState.setBabyUuid(baby.uuid)
        // A baby without a server id cannot own server posts. Its pending posts are only counted
        // and reported as WaitToUpload, and nothing is uploaded.
        if (baby.id.isNullOrEmpty()) {
            val realmResults = RealmHelper.query(
                Post()) {
                it.notEqualTo("syncStatus", SyncStatus.none.name)
                    .equalTo("babyUUID", baby.uuid)
            }
            if (realmResults.size > 0) {
                syncState.reportStatus(UploadStatus.WaitToUpload, realmResults.size)
            }
            return
        }
        val babyUUID = baby.uuid
        val posts = RealmHelper.query(Post()) {
            it.notEqualTo("syncStatus", SyncStatus.none.name)
                .equalTo("babyUUID", babyUUID)
        }
        DebugLog.verbose(
            "SyncService",
            "start sync baby: " + baby.name + ", uuid: " + baby.uuid + ", post count: " + posts.size + ", ignore wifi status: " + ignoreWifiStatus
        )
        // Only creates and updates count toward needSyncPosts. A run with nothing but needDelete
        // posts still dispatches them, but sends no start report and no final status or analytics.
        val needSyncPosts = posts.count {
            it.syncStatus == SyncStatus.needCreate
                    || it.syncStatus == SyncStatus.needUpdate
        }
        if (needSyncPosts > 0) {
            syncState.reportStart()
        }
        var skipCount = 0
        var offlineCount = 0
        if (posts.isEmpty()) {
            DebugLog.error(
                "SyncService",
                "posts is empty: " + baby.name + ", uuid: " + baby.uuid + " "
            )
        } else {
            DebugLog.verbose("SyncService", "baby " + baby.name + " post count: " + posts.size)
            for (i in posts.indices) {
                val post = posts[i]
                // When offline, the loop waits once for two seconds and then checks again, giving
                // a brief reconnect a chance before the post counts as offline.
                if (!NetworkUtils.isNetworkConnected(App.INSTANCE)) {
                    runSafely { Thread.sleep(2000) }
                }
                if (NetworkUtils.isNetworkConnected(App.INSTANCE)) {
                    // A post is sent when any one of these holds: the caller ignores Wi-Fi, Wi-Fi
                    // is connected, or the user has not limited uploads to Wi-Fi.
                    if (ignoreWifiStatus || NetworkUtils.isWifiConnected(App.INSTANCE) || !PostUploadSettings.isUploadOnlyWifi()) {
                        dispatchPostSync(post, i, posts.size)
                    } else {
                        skipCount++
                        DebugLog.error(
                            "SyncService",
                            "skip sync post: " + baby.name + ", post uuid: " + post.uuid + ", post content: " + post.content + "}"
                        )
                    }
                } else {
                    offlineCount++
                }
            }
        }
        if (needSyncPosts > 0) {
            // Queries again after dispatching, so only posts whose sync did not finish are
            // counted.
            val realmResults2 = RealmHelper.query(
                Post()
            ) {
                it.notEqualTo("syncStatus", SyncStatus.none.name)
                    .equalTo("babyUUID", babyUUID)
            }
            val realmSize = realmResults2.size
            // Skipped and offline posts are not counted as failures. For example, 5 remaining, 2
            // skipped and 1 offline gives failCount 3, and 3 - 1 = 2 > 0 reports Error. With 3
            // remaining, 2 skipped and 1 offline, 1 - 1 = 0, so the success branch runs and
            // reports WaitToUpload.
            val failCount = realmSize - skipCount
            if (failCount - offlineCount > 0) {
                // The Error event carries failCount, which still includes offline posts, and is
                // posted straight to RxBus rather than through syncState.
                RxBus.get().post(SyncStatusInfo(UploadStatus.Error, babyUUID, 100, failCount))
                AnalyticsTracker.logEvent(
                    App.INSTANCE,
                    if (baby.isBorn()) AnalyticsEvent.upload_f else AnalyticsEvent.pr_upload_f
                )
                if (realmResults2.isNotEmpty()) {
                    // Logs one detail event per unfinished post, with its kind and current status,
                    // so the failure can be broken down.
                    for (post2 in realmResults2) {
                        AnalyticsTracker.logEventWithArguments(
                            App.INSTANCE, AnalyticsEvent.upload_f_d,
                            Argument("kind", post2.kind ?: ""),
                            Argument("status", post2.syncStatus.name)
                        )
                    }
                }
            } else {
                val bundle = Bundle()
                bundle.putInt("record_count", posts.size)
                AnalyticsTracker.logEventWithBundle(
                    App.INSTANCE,
                    if (baby.isBorn()) AnalyticsEvent.upload_s else AnalyticsEvent.pr_upload_s,
                    bundle
                )
                // Offline takes priority over the Wi-Fi skip when both happened. Complete is
                // reported only when neither occurred.
                if (offlineCount > 0) {
                    AnalyticsTracker.logEvent(App.INSTANCE, AnalyticsEvent.upload_n)
                    syncState.reportStatus(UploadStatus.WaitToUpload, realmSize)
                } else if (skipCount > 0) {
                    syncState.reportStatus(UploadStatus.NeedWifi, realmSize)
                } else {
                    // Passes the posts list queried before the loop, not the list that was queried
                    // again.
                    RxBus.get().post("post_uploaded", MultiPostCreateEvent(babyUUID, posts))
                    syncState.reportStatus(UploadStatus.Complete, realmSize)
                }
            }
        }
    }

    /**
     * currentStep is the zero-based index of the post and totalStep is the number of posts. Both
     * only scale the progress percentages.
     */
    private fun dispatchPostSync(post: Post, currentStep: Int, totalStep: Int) {
        when (post.syncStatus) {
            SyncStatus.needCreate -> uploadPost(post, currentStep, totalStep)
            SyncStatus.needUpdate -> syncIfVersioned(post, currentStep, totalStep)
            SyncStatus.needDelete -> {
                val postId = post.id
                // The local post and its children are removed only after the server delete returns
                // data. A post with no server id, or a failed request, stays as needDelete for the
                // next run.
                if (postId != null && RequestUtils.getDataOrNull(api.removePost(postId)) != null) {
                    val realm = Realm.getDefaultInstance()
                    RealmHelper.executeTransaction(realm) {
                        val mPost = it.where(Post::class.java)
                            .equalTo("id", postId)
                            .findFirst()
                        mPost?.cascadeDelete()
                    }
                }
            }
            SyncStatus.none -> {
            }
        }
    }

    private fun syncIfVersioned(post: Post, currentStep: Int, totalStep: Int) {
        // An update is sent only when postVersion is nonzero. Otherwise the post stays needUpdate
        // and nothing is uploaded.
        if (post.postVersion == 0) {
            return
        }
        syncPostImages(post, currentStep, totalStep)
    }

    private fun syncPostImages(post: Post, currentStep: Int, totalStep: Int) {
        val baby = RealmHelper.queryFirst(Baby()) { it.equalTo("uuid", post.babyUUID ?: "") }
        var newBytesRead = 0.0
        if (baby == null || baby.id == null) {
            return
        }
        // Progress starts at this post's share of 100 and adds 10% of the share at the start.
        // Images split the other 90%. With step 1 of 4 and 3 images, the share is 25, it starts at
        // 27.5, each image adds 7.5, and it ends at 50.
        val completePercent = currentStep.toFloat() / totalStep.toFloat() * 100f
        val step = 1f / totalStep.toFloat() * 100f
        newBytesRead += completePercent + step * 0.1
        RxBus.get().post(SyncStatusInfo(UploadStatus.Synchronizing, baby.uuid, newBytesRead.toInt()))
        // If images is null, the loop below does not run, so the fallback of 1 only keeps the
        // division defined.
        val totalPartSteps = post.images?.size ?: 1
        val imagesForDelete = ArrayList<NashImage>()
        post.images?.let {
            for (currentPartStep in it.indices) {
                val image = it[currentPartStep]
                // filterDelete = true makes uploadNashImage skip images flagged as deleted. Those
                // images are removed from Realm here instead.
                uploadNashImage(image, post, true)
                if (image.isDeleted) {
                    imagesForDelete.add(image)
                    RealmHelper.delete(image) { query -> query.equalTo("uuid", image.uuid) }
                }
                newBytesRead += (1f / totalPartSteps.toFloat()).toDouble() * step * 0.9
                RxBus.get().post(SyncStatusInfo(UploadStatus.Synchronizing, baby.uuid, newBytesRead.toInt()))
            }
        }
        // Images are removed from the post's list after the indexed loop, so the list does not
        // shrink while it is being walked.
        for (image in imagesForDelete) {
            post.images?.remove(image)
        }
        // The update counts as finished only when no image still has a server id without a URL and
        // none is still flagged deleted. Otherwise the status stays needUpdate.
        val needUploadNoticeImage = post.images?.firstOrNull {(it.id.orEmpty().isNotBlank() && it.imageUrl.orEmpty().isBlank())
                    || it.isDeleted
        }
        if (needUploadNoticeImage == null) {
            post.syncStatus = SyncStatus.none
        }
        RealmHelper.save(post)
        RxBus.get().post("post_update", post)
    }

    /**
     * Runs in two phases. First it creates the server record when the post has no id and copies
     * the returned ids onto its media. Then it uploads the media files, split into a video branch
     * and an image branch.
     */
    private fun uploadPost(post: Post, currentStep: Int, totalStep: Int) {
        val baby = RealmHelper.queryFirst(Baby()) { it.equalTo("uuid", post.babyUUID ?: "") }
        if (baby == null || baby.id == null) {
            return
        }
        // Despite its name, babyUUID holds the baby's server id, which is sent as baby_id.
        val babyUUID = baby.id
        if (post.id.isNullOrBlank()) {
            val builder = post.toPostParams()
            builder.add("baby_id", babyUUID ?: "")
            val data = builder.build()
            val result = RequestUtils.getDataOrNull(api.addPostSync(data))
            if (result != null) {
                if (post.kind == Post.KIND_VIDEO) {
                    // Local media are matched to the server's copies by uuid. A local item with no
                    // match gets a null id, and uploadNashImage skips images whose id is blank.
                    post.videos?.forEach {  oldImage ->
                        val updateImage: NashVideo? =
                            result.post.videos?.firstOrNull {
                            it.uuid == oldImage.uuid
                        }
                        oldImage.id = updateImage?.id
                    }
                } else {
                    post.images?.forEach {  oldImage ->
                        val updateImage: NashImage? = result.post.images?.firstOrNull {
                            it.uuid == oldImage.uuid
                        }
                        oldImage.id = updateImage?.id
                    }
                }
                post.id = result.post.id
            }
            // Saved whether or not the create succeeded.
            RealmHelper.save(post)
        }
        syncState.onUploadProgress(currentStep, totalStep)
        // If the create failed, the post keeps needCreate. Listeners are told, and the next run
        // tries the create again.
        if (post.id.isNullOrBlank()) {
            RxBus.get().post("post_update", post)
            return
        }
        if (post.kind == Post.KIND_VIDEO) {
            val video = post.singleVideo
            if (video != null) {
                syncState.onStageBegin(currentStep, totalStep)
                val result = PostVideoManager.compressVideo(video)
                DebugLog.verbose("PostVideoManager", "compressResult:$result")
                // Any negative compression result stops the upload. Only -1 also deletes the post.
                // A result of 1 means the post is saved again before uploading.
                if (result >= 0) {
                    if (result == 1) {
                        RealmHelper.save(post)
                    }
                    syncState.onStageEnd(currentStep, totalStep)
                    // Uploads only when the server has issued a video id, no URL exists yet, and
                    // the compressed file is still cached.
                    if (!video.id.isNullOrBlank() && video.videoUrl.isNullOrBlank()
                        // check local file exist
                        && FileUtils.hasCachedFile(video.compressedPath)) {
                        val uploadResponse = runSafelyForResult {
                            PostVideoManager.getCustomApi2().uploadVideoFile(
                                RequestUtils.toFormDataBody(video.id!!),
                                RequestUtils.createVideoPart(File(video.compressedPath), "file")
                            ).execute()
                        }
                        if (uploadResponse != null) {
                            if (uploadResponse.isSuccessful) {
                                uploadResponse.body()?.let {
                                    video.copyFromRemote(it.video)
                                    post.syncStatus = SyncStatus.none
                                    RealmHelper.save(post)
                                    PostVideoManager.markUploaded(video)
                                    PostVideoManager.clearCompressedFiles(video)
                                    AnalyticsTracker.logEvent(App.INSTANCE, AnalyticsEvent.upload_v_s)
                                }

                            } else {
                                // A 413 response drops the compressed file, tells listeners by the
                                // post's uuid, and deletes the post on the server and locally. Any
                                // other failure only logs analytics and leaves the post
                                // needCreate.
                                if (uploadResponse.code() == 413) {
                                    PostVideoManager.clearCompressedFiles(video)
                                    RxBus.get().post("post_video_too_large", post.uuid)
                                    deletePost(post)
                                }
                                AnalyticsTracker.logEvent(App.INSTANCE, AnalyticsEvent.upload_v_f)
                            }
                        }
                    }
                    syncState.onStepComplete(currentStep, totalStep)
                } else {
                    if (result == -1) {
                        deletePost(post)
                    }
                    AnalyticsTracker.logEventWithArguments(App.INSTANCE, AnalyticsEvent.upload_v_c_failed, Argument("result", result.toString()))
                    DebugLog.verbose("PostVideoManager", "video file lost")
                }
            }
            RxBus.get().post("post_update", post)
            return
        }
        var totalPartSteps = 1
        if (post.images != null) {
            totalPartSteps = post.images!!.size
        }
        post.images?.let {
            for (currentPartStep in it.indices) {
                val image = it[currentPartStep]
                uploadNashImage(image, post)
                syncState.onPartProgress(currentStep, totalStep, totalPartSteps)
            }
        }

        // Unlike the update path, this check uses usableImages and does not consider the deleted
        // flag.
        val pendingImage = post.usableImages?.firstOrNull { it.id.orEmpty().isNotBlank() && it.imageUrl.orEmpty().isBlank() }
        if (pendingImage == null) {
            post.syncStatus = SyncStatus.none
        }
        // get profile
        if (post.user == null) {
            // Fills in the author from the signed-in user's profile when the post has none yet.
            post.user = UserHelper.getInstance().loadMySelf()?.toUser()
        }
        RealmHelper.save(post)
        RxBus.get().post("post_update", post)
    }

    /**
     * Uploads only an image that has a server id and no URL. When filterDelete is true, it also
     * skips images flagged as deleted.
     */
    private fun uploadNashImage(image: NashImage, post: Post, filterDelete: Boolean = false) {
        DebugLog.verbose("uploadNashImage", "start upload filterDelete:$filterDelete")
        if (image.id.isNullOrBlank()) {
            return
        }
        if (image.imageUrl.orEmpty().isNotBlank() || filterDelete && image.isDeleted) {
            return
        }
        // If the local file behind an image is gone, the whole post cannot be completed, so it is
        // deleted on the server and then locally.
        if (!PostImageManager.hasLocalFile(image)) {
            DebugLog.show("post image file lost, post need delete")
            deletePost(post)
            return
        }
        // The upload reads this cached copy, and the same path is registered below as the local
        // cache for the new URL.
        val outPath: String = PostImageManager.getCachedPath(image)!!
        val file = File(outPath)
        DebugLog.verbose("uploadNashImage", "out_path:$outPath")
        if (file.exists()) {
            DebugLog.verbose("uploadNashImage", "outpath file exists, uploading")
            val uploadImageResult = RequestUtils.getDataOrNull(
                api.uploadFile(
                    RequestUtils.toFormDataBody(image.id!!),
                    RequestUtils.createImagePart(file, "file")
                )
            )
            if (uploadImageResult != null) {
                image.imageUrl = uploadImageResult.image.imageUrl
                // the local source is removed only when it lives in the external cache
                runSafely {
                    // The source file is deleted only when its path lies under the app's external
                    // cache directory. Failures are swallowed by runSafely.
                    if ((App.INSTANCE
                            .getExternalCacheDir() != null && App.INSTANCE
                            .getExternalCacheDir()!!.exists())
                        && image.localPath != null && image.localPath!!.startsWith(
                            App.INSTANCE.getExternalCacheDir()!!.path
                        )
                    ) {
                        val sourceFile = File(image.localPath!!)
                        sourceFile.delete()
                    }
                }
            }
        } else {
            DebugLog.show("post local image $file is not exists")
        }
        // Runs only when this call obtained a URL, because an image that already had one returned
        // earlier. It clears the local paths so later runs treat the image as uploaded.
        if (!image.imageUrl.isNullOrBlank()) {
            PostImageManager.markUploaded(image)
            PostImageManager.putFrescoCache(
                image.imageUrl!!,
                outPath
            )
            // clear resource
            image.localPath = null
            image.localThumbnailPath = null
        }
    }

    /**
     * Does nothing unless the post has a server id and the remove request returns data. The local
     * cascade delete depends on the server delete succeeding.
     */
    private fun deletePost(post: Post) {
        val postId = post.id ?: return
        RequestUtils.getDataOrNull(api.removePost(postId)) ?: return
        Realm.getDefaultInstance().use {
            it.executeTransaction {
                val mPost = it.where(Post::class.java)
                    .equalTo("id", postId)
                    .findFirst()
                mPost?.cascadeDelete()
            }
        }
    }

    fun release() {
        syncState.release()
    }

}
