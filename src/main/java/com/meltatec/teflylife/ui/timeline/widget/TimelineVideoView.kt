/*
 * Renders a video post in the timeline: a preview image sized to the video's aspect ratio, a play
 * button that opens the player on the video URL, the post text and a first-time milestone badge.
 * bindContent sets these views from the post, and a tap on the whole item opens the post detail
 * together with the baby's uuid.
 */
package com.meltatec.teflylife.ui.timeline.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setTextOrHide
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.bigEventTag
import com.meltatec.teflylife.data.model.bigEventTagId
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.isFirstTime
import com.meltatec.teflylife.data.model.singleVideo
import com.meltatec.teflylife.ui.video.VideoPlayerActivity
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.layout_post_video_content.view.*

class TimelineVideoView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TimelineItemView(context, attrs, defStyleAttr) {

    // Inflated without attaching; the parent is passed so the layout params resolve against it.
    override fun createContentView(parent: ViewGroup) = LayoutInflater.from(context).inflate(
        R.layout.layout_post_video_content, parent, false
    )

    override fun bindContent(baby: Baby, post: Post, position: Int) {
        // When the post has no single video, nothing on the preview is changed.
        post.singleVideo?.also { video ->
            if (video.preview != null) {
                // Aspect ratio is width divided by height, e.g. 1920x1080 gives about 1.78; a zero
                // or negative dimension falls back to a square.
                if (video.width > 0 && video.height > 0) {
                    sdvPreview.aspectRatio = video.width.toFloat() / video.height
                    sdvPreview.setImageURI(video.preview)
                } else {
                    sdvPreview.aspectRatio = 1f
                    sdvPreview.setImageURI(video.preview)
                }
            } else {
                resetPreview()
            }
        }

        // The video URL is read from the post at click time, so a missing video or URL makes the
        // tap do nothing.
        ivPlay.setOnThrottledClick {
            post.singleVideo?.also { video ->
                video.videoUrl?.also { videoUrl ->
                    VideoPlayerActivity.startUrlPlayback(context, videoUrl)
                }
            }
        }
        tvTimelineContent.setTextOrHide(post.content)

        // First-time posts show the milestone row; its icon is set only when getIconResId finds
        // one for the tag id.
        if (post.isFirstTime) {
            layoutBabyEventTimeline.visibility = VISIBLE

            BabyEvent.getIconResId(post.bigEventTagId)?.also {
                sdwBabyEventTimeline.setActualImageResource(it)
            }
            tvBabyEventTimeline.text = ResourceUtils.addFirstTimePrefix(post.bigEventTag)
        } else {
            layoutBabyEventTimeline.visibility = GONE
        }

        // Replaced on each bind so the item opens the detail of the post currently bound.
        setOnClickListener { AppNavigator.startPostDetailWithBaby(context, post, baby.uuid) }
    }

    // Square white placeholder used when the video has no preview URL.
    private fun resetPreview() {
        sdvPreview.aspectRatio = 1f
        sdvPreview.setActualImageResource(R.color.white)
    }
}
