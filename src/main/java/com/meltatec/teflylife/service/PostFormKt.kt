/*
 * Turns a Post into multipart form fields for a post request and returns the builder unbuilt, so
 * callers can add parts before building. Simple fields are added only when present, and kind falls
 * back to a guess from the content. Big-event fields are sent for first-time posts, and media is
 * sent as new upload uuids or as ids to remove. User ids follow only for relation-limited
 * privilege, and array fields use a trailing [] name repeated once per value.
 */
package com.meltatec.teflylife.service

import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.bigEventTag
import com.meltatec.teflylife.data.model.bigEventTagId
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.createAt
import com.meltatec.teflylife.data.model.growthRecord
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.images
import com.meltatec.teflylife.data.model.isDeleted
import com.meltatec.teflylife.data.model.isFirstTime
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.privilege
import com.meltatec.teflylife.data.model.privilegeUserIds
import com.meltatec.teflylife.data.model.singleVideo
import com.meltatec.teflylife.data.model.timeLineDate
import com.meltatec.teflylife.data.model.usableImages
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.ui.common.PostPrivilege
import com.meltatec.teflylife.ui.video.bean.NashVideo
import okhttp3.MultipartBody

fun Post.toPostParams(): MultipartBody.Builder {
    val thiz = this
    val formData = MultipartBody.Builder().setType(MultipartBody.FORM)
    thiz.id?.also { formData.addFormDataPart("post_id", it) }
    thiz.content?.run { formData.addFormDataPart("content", this) }
    thiz.timeLineDate?.run { formData.addFormDataPart("target_date", this.toString("yyyy-MM-dd")) }
    thiz.createAt?.run { formData.addFormDataPart("app_created_at", this.toString("yyyy-MM-dd HH:mm:ss Z")) }
    // 发布类型
    if(!thiz.kind.isNullOrBlank()) formData.addFormDataPart("kind", thiz.kind)
    else {
        // When no kind is set, any usable image makes it a photo post; otherwise a present growth
        // record decides, and the diary kind is the last choice.
        if (thiz.usableImages.isNullOrEmpty().not()) formData.addFormDataPart("kind", Post.KIND_PHOTO)
        else if (thiz.growthRecord != null) formData.addFormDataPart("kind", Post.KIND_GROWTH_RECORD)
        else formData.addFormDataPart("kind", Post.KIND_DAIRY)
    }

    // 大事件
    runSafely {
        if (thiz.isFirstTime) {
            formData.addFormDataPart("is_first_time", "true")
            formData.addFormDataPart("big_event_tag_id", thiz.bigEventTagId.toString())
            thiz.bigEventTag?.also { formData.addFormDataPart("big_event_tag", it) }
        }
    }

    // 图片和视频
    runSafely {
        // Tests the stored kind, not the fallback chosen above.
        if (thiz.kind == Post.KIND_VIDEO) {
            val singleVideo: NashVideo? = thiz.singleVideo
            if (singleVideo != null) {
                // A video that already has a server id is not sent again; only a video without one
                // sends its local uuid.
                if (singleVideo.id.isNullOrEmpty()) {
                    singleVideo.uuid?.run { formData.addFormDataPart("app_uuids[]", this) }
                }
            }
        } else {
            // Deleted images with a server id are listed for removal, live images without an id
            // send their uuid, and live images that already have an id add nothing.
            thiz.images?.forEach { image ->
                if (image.isDeleted) image.id?.run { formData.addFormDataPart("remove_file_ids[]", this) }
                else if (image.id.isNullOrBlank()) image.uuid?.run { formData.addFormDataPart("app_uuids[]", this) }
            }
        }
    }

    // 权限
    thiz.privilege?.run { formData.addFormDataPart("privilege", this) }
    // Selected user ids are sent only when privilege equals the relations name.
    if (thiz.privilege == PostPrivilege.relations.name) thiz.privilegeUserIds?.forEach {
        formData.addFormDataPart("privilege_users[]", it)
    }

    return formData
}

/**
 * Same as addFormDataPart, returning the builder so calls can be chained.
 */
fun MultipartBody.Builder.add(name: String, value: String): MultipartBody.Builder = addFormDataPart(name, value)
