/*
 * Builds a popup, based on BaseHeadPopup, announcing that a forum post was uploaded. It sets the
 * title and lets the close button dismiss it. The share button opens the post's detail screen. It
 * shows a preview from the first photo or the video's thumbnail when one exists.
 */
package com.meltatec.teflylife.ui.forum.wiget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.imageUrl
import com.meltatec.teflylife.ui.widget.BaseHeadPopup
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R

class UploadSucceedPopup(
    private val baseActivity: BaseActivity,
    var post: ForumPost
) : BaseHeadPopup(baseActivity, null) {
    /**
     * A mask colour of 0 is fully transparent.
     */
    override fun getMaskColor(): Int = 0

    /**
     * Reports a fixed 30dp height, converted to pixels, instead of the real status bar height.
     */
    override fun getStatusBarHeight(): Int = activity.dpToPx(30f).toInt()

    override fun isFocusable(): Boolean = false

    override fun createContentView(bundle: Bundle?): View {
        // Inflated without a parent, so the root's layout params are not applied here.
        val v = LayoutInflater.from(activity).inflate(R.layout.layout_post_uploaded_pop, null, false)
        v.findViewById<TextView>(ViewIds.tvTitle).setText(R.string.forum_post_upload_succeed)
        val ivClose = v.findViewById<ImageView>(ViewIds.ivClose)
        ivClose.setOnThrottledClick {
            dismiss()
        }

        val btnShare = v.findViewById<Button>(ViewIds.btnShare)
        btnShare.setOnThrottledClick {
            // post is read at click time, so a post assigned after creation changes the share
            // target but not the preview, and nothing happens when it has no id.
            post.id?.let { postId ->
                AppNavigator.startForumPostDetail(baseActivity, postId, true)
            }
        }

        if (post.kind == ForumPost.KIND_PHOTO) {
            val url = post.photos?.firstOrNull()?.imageUrl
            if (url != null) {
                // The preview frame is only ever switched on here, so it keeps its layout default
                // when there is no URL.
                v.findViewById<FrameLayout>(ViewIds.layoutImage).isVisible = true
                v.findViewById<SimpleDraweeView>(ViewIds.sdvImage).loadUrl(url)
            }
        } else if (post.kind == ForumPost.KIND_VIDEO) {
            val thumb = post.singleVideo?.thumb
            if (thumb != null) {
                v.findViewById<FrameLayout>(ViewIds.layoutImage).isVisible = true
                v.findViewById<SimpleDraweeView>(ViewIds.sdvImage).loadUrl(thumb)
            }
        }

        return v
    }
}
