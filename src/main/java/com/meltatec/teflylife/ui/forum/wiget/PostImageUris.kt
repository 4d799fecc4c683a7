/*
 * Turns a post's or an inquiry's media into a list of URIs for thumbnails, skipping null and blank
 * entries, and returns an empty list when the input or its media list is null.
 */
package com.meltatec.teflylife.ui.forum.wiget

import android.net.Uri
import com.meltatec.teflylife.data.model.DoctorInquiry
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.imageUrl
import com.meltatec.teflylife.data.model.localPath

object PostImageUris {
    fun getPostUris(post: ForumPost?): ArrayList<Uri> {
        val uris = arrayListOf<Uri>()
        // Video posts take only videos with a non-blank thumb.
        if (post?.isVideoPost() == true) {
            uris.addAll(
                post?.videos?.filterNotNull()?.filter { !it.thumb.isNullOrBlank() }?.map {
                    Uri.parse(it.thumb ?: it.localPath)
                } ?: return uris
            )
        } else {
            uris.addAll(
                post?.photos?.filterNotNull()?.filter { !it.imageUrl.isNullOrBlank() || !it.localPath.isNullOrBlank() }?.map {
                    Uri.parse(if (it.imageUrl.isNullOrBlank()) it.localPath else it.imageUrl)
                } ?: return uris)
        }
        return uris
    }

    fun getInquiryUris(inquiry: DoctorInquiry?): ArrayList<Uri> {
        val uris = arrayListOf<Uri>()
        uris.addAll(
            inquiry?.medias?.filterNotNull()?.filter { !it.coverBigUrl.isNullOrBlank() || !it.coverOriginUrl.isNullOrBlank() }
                ?.map {
                    // The same rule holds for inquiries: coverBigUrl first, coverOriginUrl
                    // otherwise.
                    Uri.parse(if (it.coverBigUrl.isNullOrBlank()) it.coverOriginUrl else it.coverBigUrl)
                } ?: return uris
        )
        return uris
    }
}
