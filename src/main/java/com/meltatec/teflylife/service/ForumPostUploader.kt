/*
 * Uploads forum posts that were saved locally in Realm, grouped by topic, and reports progress and
 * the final outcome through a ForumPostSyncProgressor. A post without a server id is first created
 * with a multipart request. The media ids in the response are matched back to the local photos or
 * video by uuid, and then the media files are sent one by one. A post that already has an id skips
 * creation and resumes its media upload. Once every media item has a server url, the local record
 * is removed and a "new_forum_post_added" event is posted. The shared uploadInfo counts errors
 * across a run.
 */
package com.meltatec.teflylife.service

import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.forumPostCount
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.imageUrl
import com.meltatec.teflylife.data.model.localPath
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.data.model.voteItems
import com.meltatec.teflylife.ui.timeline.PostLockedEvent
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.FileUtils
import com.meltatec.teflylife.utils.createImagePart
import com.meltatec.teflylife.utils.createVideoPart
import com.meltatec.teflylife.utils.getDataOrNull
import com.meltatec.teflylife.utils.subscribeSimple
import com.meltatec.teflylife.utils.toFormDataBody

import io.realm.Realm

import java.io.File

import okhttp3.MultipartBody

import org.json.JSONObject

import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper
import unnamed.ResponseMapper

class ForumPostUploader(private val apiClient: Api) {
    /**
     * Driven in a fixed order per run: beginSync and notifyStarted once per topic, step updates
     * per post, and a single finishSync at the end.
     */
    private val progressTracker = ForumPostSyncProgressor()

    /**
     * Holds the total post count and the number of failures for the current run. It is set at the
     * start of uploadPendingPosts, so recordError must not run before that.
     */
    private lateinit var uploadInfo: UploadInfo

    /**
     * Does nothing when no ForumPost is stored. The final status is chosen from uploadInfo after
     * all topics have been walked, so it reflects only failures recorded by then.
     */
    fun uploadPendingPosts() {
        val array = RealmHelper.queryAll(ForumPost())
        if (array.isNotEmpty()) {
            val filtered = HashMap<String, MutableList<ForumPost>>()

            // Groups posts by topicId. A post whose topicId is null never gets a key, so it is
            // skipped in this run.
            array.forEach { post ->
                if (filtered.keys.contains(post.topicId)) {
                    val actions = filtered[post.topicId]
                    actions?.apply {
                        add(post)
                    }
                } else {
                    val list = mutableListOf<ForumPost>()
                    list.add(post)
                    post.topicId?.let {
                        filtered[it] = list
                    }
                }
            }

            uploadInfo = UploadInfo(array.size, 0)

            for (topicId in filtered.keys) {
                val targetArray = filtered[topicId]
                progressTracker.beginSync(topicId)
                progressTracker.notifyStarted()

                // index counts within the topic, while totalCount is the size of the whole query.
                // For example, the second post of a topic among five stored posts gets index 1 and
                // total 5.
                targetArray?.forEachIndexed { index, post ->
                    uploadPost(post, array.size, index)
                }
            }

            if (uploadInfo.errorCount > 0) {
                progressTracker.finishSync(UploadStatus.Error, uploadInfo.errorCount)
            } else {
                progressTracker.finishSync(UploadStatus.Complete, 0)
            }
        }
    }

    /**
     * Chooses between creating the post on the server and resuming a post that already has a
     * server id.
     */
    private fun uploadPost(target: ForumPost, totalCount: Int, index: Int) {
        val id = target.id

        // 表示尚未上传
        if (id == null) {
            val requestBody = buildRequestBody(target)

            apiClient.addForumPost(requestBody)
                .flatMap(ResponseMapper())
                .subscribeSimple({ result ->
                    target.copy(result.data)

                    // Each local media item takes the id of the remote item with the same uuid,
                    // and the media upload endpoints then need that id. A local item with no match
                    // gets a null id, which keeps it out of later photo uploads.
                    if (target.kind == Post.KIND_VIDEO) {
                        target.videos?.forEach { local ->
                            val remote = result.data.videos?.firstOrNull { local.uuid == it.uuid}
                            local.id = remote?.id  // set remote id
                        }

                        RealmHelper.save(target)

                        uploadVideo(target, totalCount, index)
                    } else {
                        target.photos?.forEach { local ->
                            val remote = result.data.photos?.firstOrNull { local.uuid == it.uuid }
                            local.id = remote?.id  // set remote id
                        }

                        // update
                        RealmHelper.save(target)

                        // A photo post without photos is finished right after creation.
                        if ((target.photos?.size ?: 0) == 0) {
                            saveUploadedPost(target)
                        } else {
                            uploadPhotos(target, totalCount, index)
                        }
                    }
                }, { code, errorMessage ->
                    recordError(totalCount)
                    // 删除maybe
                    if (code == 16 || code == 19 || code == 20) {
                        // For error codes 16, 19 and 20, the local copy is dropped by uuid without
                        // a server call, and a "forum_post_locked" event carries the post and the
                        // server message. Other errors leave the post stored for a later run.
                        Realm.getDefaultInstance().use { realm ->
                            realm.executeTransaction {
                                val uuid = target.uuid

                                if (uuid != null) {
                                    val realmTarget = it.where(ForumPost::class.java)
                                        .equalTo("uuid", uuid)
                                        .findFirst()
                                    realmTarget?.deleteFromRealm()
                                    RxBus.get().post("forum_post_locked", PostLockedEvent(target, errorMessage))
                                }
                            }
                        }
                    }
                })
        } else {// 表示已经创建，要么图片没上传成功，要么视频没转码或者没上传成功
            // A stored id means creation already succeeded, so only the media upload is retried.
            dispatchUpload(target, totalCount, index)
        }
    }

    /**
     * Rebuilds uploadInfo with the error count raised by one, e.g. from 2 to 3. The total is taken
     * from the argument.
     */
    private fun recordError(totalCount: Int) {
        uploadInfo = UploadInfo(totalCount, uploadInfo.errorCount + 1)
    }

    /**
     * kind alone picks the video or photo path.
     */
    private fun dispatchUpload(target: ForumPost, totalCount: Int, index: Int) {
        if (target.kind == ForumPost.KIND_VIDEO) {
            uploadVideo(target, totalCount, index)
        } else {
            uploadPhotos(target, totalCount, index)
        }
    }

    /**
     * Needs a non-blank post id. Uploads are synchronous, one image at a time, and an image counts
     * as done once the returned url is stored on it.
     */
    private fun uploadPhotos(target: ForumPost, totalCount: Int, index: Int) {
        val thePostId = target.id
        if (thePostId.isNullOrBlank()) {
            return
        }

        // Pending images are those that have a server id but no url yet.
        val images = target.photos?.filter {
            it.imageUrl.isNullOrEmpty() && !it.id.isNullOrBlank()
        }

        // When photos is null, images is null too and neither branch runs, so the post stays
        // stored.
        if (images != null && images.isEmpty()) {
            saveUploadedPost(target)
            return
        }

        if (!images.isNullOrEmpty()) {
            // update progress
            progressTracker.updateImageProgress(index, totalCount)

            for (image in images) {
                // 本地没图片，该帖子也当做失败处理（之后会不再尝试上传）
                if (!PostImageManager.hasLocalFile(image)) {
                    deletePost(target)
                    return
                }

                // A missing cached file is only logged. That image stays pending, counts no error,
                // and keeps the post from finishing.
                val filePath = PostImageManager.getCachedPath(image)
                if (filePath != null) {
                    val imageFile = File(filePath)

                    if (!imageFile.exists()) {
                        DebugLog.show("post local image $imageFile is not exists")
                    } else {
                        val result = apiClient.uploadForumFile(image.id!!.toFormDataBody(),
                                imageFile.createImagePart("file"))
                                .getDataOrNull()

                        // On success, the cached copy is cleared, and the original local file is
                        // deleted only when it lies under the external cache directory. The url is
                        // saved on the image so a later run skips it.
                        if (result != null) {
                            image.imageUrl = result.image.imageUrl
                            PostImageManager.clearPostImage(filePath)
                            // delete local image maybe
                            runSafely {
                                if (App.instance.externalCacheDir?.exists() == true
                                        && image.localPath?.startsWith(App.instance.externalCacheDir!!.path) == true) {
                                    File(image.localPath).delete()
                                }
                            }
                            RealmHelper.save(image)
                        } else {
                            recordError(totalCount)
                        }
                    }
                }

                // advance progress
                progressTracker.onImageUploaded(index, totalCount, images.size)
            }

            // Rechecks all photos. The post is finished only when none is left pending; otherwise
            // it stays stored and dispatchUpload resumes it on the next run.
            val remainImages = target.photos?.filter { it.imageUrl.isNullOrEmpty() && !it.id.isNullOrBlank() }

            if ((remainImages?.size ?: 0) == 0) {
                // update post
                saveUploadedPost(target)
            }
        }
    }

    /**
     * Compresses the single video, then uploads the compressed file synchronously, advancing
     * progress in two steps around the upload. A post with no video gets no progress steps at all.
     */
    private fun uploadVideo(target: ForumPost, totalCount: Int, index: Int) {
        if (target.id.isNullOrEmpty()) return

        // update progress
        progressTracker.updateImageProgress(index, totalCount)

        val vi = target.singleVideo

        if (vi != null) {
            // A negative result stops this attempt and is logged with its value. Only -1 also
            // deletes the post; other negative values leave it stored for a retry.
            val result = PostVideoManager.compressVideo(vi)

            // 如果压缩未成功
            if (result < 0) {
                // 如果文件找不到，那么本次上传也不再尝试
                if (result == -1) {
                    deletePost(target)
                }
                AnalyticsTracker.logEventWithArguments(App.instance, AnalyticsEvent.upload_v_c_failed,
                        Argument("result", result.toString()))
                return
            }

            // advance progress
            progressTracker.advanceStepOne(index, totalCount)

            // begin upload video
            if (result == 1) {
                RealmHelper.save(target)
            }

            // Uploads only when the video has a server id, no url yet and a cached compressed
            // file. Otherwise nothing is sent, no error is counted and only the second progress
            // step runs.
            if (!vi.id.isNullOrBlank() && vi.videoUrl.isNullOrBlank()
                    && FileUtils.instance.hasCachedFile(vi.compressedPath)) {

                // The call runs inside runSafelyForResult, and a null result is handled below like
                // a failed response.
                val videoResult = runSafelyForResult {
                    PostVideoManager.getCustomApi2().uploadForumVideoFile(vi.id!!.toFormDataBody(),
                            File(vi.compressedPath).createVideoPart("file")).execute()
                }

                videoResult?.also {
                    if (it.isSuccessful) {
                        it.body()?.let { video ->
                            vi.copyFromRemote(video.video)
                            RealmHelper.save(target)
                            // 清除压缩文件夹的文件
                            PostVideoManager.clearCompressedFiles(vi)
                            // 保存该post
                            saveUploadedPost(target)
                        }
                    } else if (it.code() == 413) { //  上传失败，文件太大
                        // 清除压缩文件夹的文件
                        PostVideoManager.clearCompressedFiles(vi)
                        // 删除该post
                        deletePost(target)
                        RxBus.get().post("post_video_too_large", target.uuid)
                        DebugLog.verbose("PostVideoManager", "entity too large")
                    }
                }
                // Any outcome other than a successful response, including 413 and a null result,
                // counts one error. A successful response with an empty body counts none and
                // leaves the post stored.
                if (videoResult?.isSuccessful != true) recordError(totalCount)
            }

            // advance progress
            progressTracker.advanceStepTwo(index, totalCount)
        }
    }

    /**
     * Builds the creation form: content and topic_id when set, kind "video" or "photo", and one
     * app_uuids[] field per media uuid. Those uuids let uploadPost match the response to local
     * items.
     */
    private fun buildRequestBody(post: ForumPost): MultipartBody {
        val requestBodyBuilder = MultipartBody.Builder()
        requestBodyBuilder.setType(MultipartBody.FORM)

        post.content?.let {
            requestBodyBuilder.addFormDataPart("content", it)
        }

        post.topicId?.let {
            requestBodyBuilder.addFormDataPart("topic_id", it)
        }

        // 上传视频还是图片
        if (post.kind == ForumPost.KIND_VIDEO) {
            requestBodyBuilder.addFormDataPart("kind", "video")
            // 存储的视频的uuid
            post.singleVideo?.uuid?.let {
                requestBodyBuilder.addFormDataPart("app_uuids[]", it)
            }
        } else {
            requestBodyBuilder.addFormDataPart("kind", "photo")

            post.photos?.forEach {
                it.uuid?.let { uuid ->
                    requestBodyBuilder.addFormDataPart("app_uuids[]", uuid)
                }
            }
        }

        if (!post.voteItems.isNullOrEmpty()) {
            // Vote items become a JSON object keyed by position. For example, titles "A" and "B"
            // give {"0":{"title":"A"},"1":{"title":"B"}}, which is sent with is_vote set to
            // "true".
            val item = JSONObject()
            post.voteItems?.forEachIndexed { index, postVote ->
                val subItem = JSONObject()
                subItem.put("title", postVote.title)
                item.put("$index", subItem)
            }
            requestBodyBuilder.addFormDataPart("vote_items", item.toString())
            requestBodyBuilder.addFormDataPart("is_vote", true.toString())
        }

        return requestBodyBuilder.build()
    }

    /**
     * Finishing a post removes its local record and related objects, raises the current user's
     * forumPostCount by one, logs an upload event and posts "new_forum_post_added".
     */
    private fun saveUploadedPost(post: ForumPost) {
        Realm.getDefaultInstance().use { realm ->
            // delete the post in local
            realm.executeTransaction {
                val realmTarget = it.where(ForumPost::class.java)
                        .equalTo("uuid", post.uuid)
                        .findFirst()
                realmTarget?.cascadeDelete()
            }
        }

        UserHelper.instance.loadMySelf()?.apply {
            forumPostCount += 1
            RealmHelper.save(this)
        }

        // from is "home" only when uploadFrom is 0; null or any other value gives "group". isPic
        // is "1" only for a non-empty photo list.
        AnalyticsTracker.logEventWithArguments(App.instance, AnalyticsEvent.comm_upload_s,
                Argument("isPic", if (post.photos?.isEmpty() == false) "1" else "0"),
                Argument("isVideo", if (post.kind == ForumPost.KIND_VIDEO) "1" else "0"),
                Argument("isVote", if (!post.isVote) "0" else "1"),
                Argument("from", if (post.uploadFrom == null || post.uploadFrom != 0) {"group" } else {
                    "home"
                }))
        RxBus.get().post("new_forum_post_added", post)
    }

    /**
     * Deletes on the server first, and removes the local record by id only when the server returns
     * data. If that call fails or the post has no id, the local record remains and is picked up
     * again on the next run.
     */
    private fun deletePost(post: ForumPost) {
        val postId = post.id
        if (postId != null) {
            val result = apiClient.deleteForumPostSync(postId).getDataOrNull()

            if (result != null) {
                Realm.getDefaultInstance().use { realm ->
                    realm.executeTransaction {
                        val targetPost = it.where(ForumPost::class.java)
                                .equalTo("id", postId)
                                .findFirst()
                        targetPost?.cascadeDelete()
                    }
                }
            }
        }
    }
}
