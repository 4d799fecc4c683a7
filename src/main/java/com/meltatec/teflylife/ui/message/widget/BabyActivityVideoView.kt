/*
 * Fills one list item for a baby's video post, using the item_baby_activities_video layout that
 * createView inflates. bindPost sets three parts from the same Post: the caption, a first-time
 * event badge, and the video thumbnail with its play button. The caption and badge are shown or
 * hidden on every call, so a reused view keeps no visibility from an earlier post. Tapping the
 * whole item opens the post detail for the baby, and tapping the play button starts URL playback.
 */
package com.meltatec.teflylife.ui.message.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.bigEventTag
import com.meltatec.teflylife.data.model.bigEventTagId
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.isFirstTime
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.singleVideo
import com.meltatec.teflylife.ui.video.VideoPlayerActivity
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.loadUriWithAspectRatio
import kotlinx.android.synthetic.main.item_baby_activities_video.view.*

class BabyActivityVideoView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BabyActivityBaseView(context, attrs, defStyleAttr) {

    override fun createView(parent: ViewGroup): View {
        return LayoutInflater.from(context).inflate(R.layout.item_baby_activities_video, parent, false)
    }

    override fun bindPost(baby: Baby, post: Post) {
        // Caption rule: non-empty content wins. Otherwise, a diary post marked first time with a
        // big event tag shows that tag with the first-time prefix, and every other post hides the
        // caption.
        if (post.content.isNullOrEmpty()) {
            if (post.kind == Post.KIND_DAIRY && post.isFirstTime && !post.bigEventTag.isNullOrEmpty()) {
                tvContentBaPhoto.visibility = View.VISIBLE
                tvContentBaPhoto.text = ResourceUtils.addFirstTimePrefix(post.bigEventTag)
            } else {
                tvContentBaPhoto.visibility = View.GONE
            }
        } else {
            tvContentBaPhoto.visibility = View.VISIBLE
            tvContentBaPhoto.text = post.content
        }
        // This is set on every bind, so the listener always refers to the post and baby from the
        // latest bind.
        setOnClickListener {
            AppNavigator.startPostDetailWithBaby(context, post, baby.uuid)
        }
        // Unlike the caption fallback, the badge does not depend on the post kind. The icon is set
        // only when getIconResId returns an id for the tag id, while the text is set either way.
        if (post.isFirstTime && !post.bigEventTag.isNullOrEmpty()) {
            layoutBabyEventBabyPhoto.visibility = View.VISIBLE
            BabyEvent.getIconResId(post.bigEventTagId)?.let { iconResId ->
                sdwBabyEventBabyPhoto.setActualImageResource(iconResId)
            }
            tvBabyEventBabyPhoto.text = ResourceUtils.addFirstTimePrefix(post.bigEventTag)
        } else {
            layoutBabyEventBabyPhoto.visibility = View.GONE
        }
        // The thumbnail and play button are set up only when the post has a single video with a
        // non-empty preview. Otherwise the image view is left as it was.
        val video = post.singleVideo
        if (video != null) {
            if (!video.preview.isNullOrEmpty()) {
                // When both sizes are positive, the ratio comes straight from them: 1920 x 1080
                // gives 1.78. When either size is zero or less, the else branch starts from 1 and
                // leaves sizing to loadUriWithAspectRatio.
                if (video.width > 0 && video.height > 0) {
                    ivPostVideoThumb.apply {
                        aspectRatio = video.width.toFloat() / video.height
                        setImageURI(video.preview)
                    }
                } else {
                    ivPostVideoThumb.apply {
                        aspectRatio = 1f
                        loadUriWithAspectRatio(this, Uri.parse(video.preview))
                    }
                }
                ivPlay.setOnThrottledClick {
                    VideoPlayerActivity.startUrlPlayback(context, video.videoUrl!!)
                }
            }

        }
        // Plays the video URL. Nothing happens when the post has no video or no preview.
        ivPlay.setOnThrottledClick {
            post.singleVideo?.takeIf { !it.preview.isNullOrEmpty() }?.videoUrl?.let {
                VideoPlayerActivity.startUrlPlayback(context, it)
            }
        }
    }

}
