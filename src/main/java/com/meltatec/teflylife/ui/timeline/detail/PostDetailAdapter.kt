/*
 * Lays out a single post as a vertical list: a calendar header row first, then the media rows,
 * then a content row last. A video post gets one media row and any other post gets one row per
 * usable image. The row count and each row's type are both derived from the post's kind and image
 * list, so the two must stay in step. Image rows map adapter position to image index by
 * subtracting one for the header. Assigning a new post rebinds every row. Views are looked up by
 * id on each bind rather than kept in the holders.
 */
package com.meltatec.teflylife.ui.timeline.detail

import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setOnClickIf
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.bigEventTag
import com.meltatec.teflylife.data.model.bigEventTagId
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.isFirstTime
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.privilege
import com.meltatec.teflylife.data.model.singleVideo
import com.meltatec.teflylife.data.model.usableImages
import com.meltatec.teflylife.data.model.height
import com.meltatec.teflylife.data.model.imageUrl
import com.meltatec.teflylife.data.model.localPath
import com.meltatec.teflylife.data.model.width
import com.meltatec.teflylife.ui.common.PostPrivilege
import com.meltatec.teflylife.ui.timeline.AddCommentActivity
import com.meltatec.teflylife.ui.timeline.widget.PostCalenderHeaderView
import com.meltatec.teflylife.ui.timeline.widget.PostCommentView
import com.meltatec.teflylife.ui.timeline.widget.PostContentFooterView
import com.meltatec.teflylife.ui.video.VideoPlayerActivity
import com.meltatec.teflylife.ui.video.bean.NashVideo
import com.meltatec.teflylife.utils.addFirstTimePrefix
import com.meltatec.teflylife.utils.loadUriWithAspectRatio
import java.io.File

/**
 * The baby is passed to the header's timeline binding and the comment view, and its uuid goes to
 * the add-comment screen.
 */
class PostDetailAdapter(
    post: Post,
    val baby: Baby
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The setter stores the post and calls notifyDataSetChanged, so a new post refreshes every
     * row, including changes in row count caused by a different kind or image list.
     */
    var post: Post = post
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        // This runs the setter once, before any RecyclerView has registered as an observer.
        this.post = post
    }

    override fun getItemCount(): Int {
        // The elvis applies only inside the else branch. For example, an image post with 3 usable
        // images gives 2 + 3 = 5 rows, a video post gives 3 rows, and a null image list gives 2.
        return 2 + if (post.kind == Post.KIND_VIDEO) 1 else post.usableImages?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // The order of the checks matters. The header and last-row tests come before the kind
        // test, so with 5 rows position 0 is the header, 1 to 3 are images and 4 is the content
        // row. With only 2 rows, position 1 is the content row.
        return when {
            position == 0                -> TYPE_HEADER
            position == itemCount - 1    -> TYPE_CONTENT
            post.kind == Post.KIND_VIDEO -> TYPE_VIDEO
            else                         -> TYPE_IMAGE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each type inflates its own layout without attaching it to the parent. The else branch
        // covers TYPE_IMAGE and any other value.
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_post_detail_header,
                    parent,
                    false
                )
            )
            TYPE_CONTENT -> ContentViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_post_detail_content,
                    parent,
                    false
                )
            )
            TYPE_VIDEO -> VideoViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_post_detail_video,
                    parent,
                    false
                )
            )
            else -> ImageViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_post_detail_image,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Binding dispatches on the holder's class rather than on the view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.itemView.findViewById<PostCalenderHeaderView>(ViewIds.postDetailCalenderHeader)
                .bindTimeline(post.getTimeLineDate(), baby)
            // The lock icon is looked up inside the calendar header view, not directly in the row.
            val lockView =
                holder.itemView.findViewById<PostCalenderHeaderView>(ViewIds.postDetailCalenderHeader)
                    .findViewById<ImageView>(
                        ViewIds.ivPostLock
                    )
            lockView.setVisibleOrGone {
                // The icon shows only when the privilege string equals the name of relations or
                // only_me. Any other value, including null, hides it.
                post.privilege == PostPrivilege.relations.name || post.privilege == PostPrivilege.only_me.name
            }

            // The condition passed is whether the post has a non-empty id. The click target is the
            // list of users who can see the post.
            lockView.setOnClickIf(!post.id.isNullOrEmpty()) {
                AppNavigator.startPostVisibleUsers(holder.itemView.context, post)
            }


        } else if (holder is ContentViewHolder) {
            holder.itemView.findViewById<PostCommentView>(ViewIds.postDetailComment)
                .showInputHint = false
            // The comment view is hidden according to haveLikesOrComments, and it never shows the
            // input hint here.
            holder.itemView.findViewById<PostCommentView>(ViewIds.postDetailComment)
                .setGoneWhen { !post.haveLikesOrComments() }
            holder.itemView.findViewById<PostCommentView>(ViewIds.postDetailComment)
                .bindPost(post, baby)
            holder.itemView.findViewById<TextView>(ViewIds.tvPostDetailContent).text =
                post.content
            // 底部评论号，点评图标
            holder.itemView.findViewById<PostContentFooterView>(ViewIds.postDetailFooter)
                .setPost(post)
            // Tapping the footer's comment icon opens the add-comment screen with the baby's uuid,
            // the post and a null last argument.
            holder.itemView.findViewById<PostContentFooterView>(ViewIds.postDetailFooter)
                .findViewById<ImageView>(ViewIds.ivComment)
                .setOnClickListener {
                    AddCommentActivity.startAddComment(
                        holder.itemView.context,
                        baby.uuid,
                        post,
                        null
                    )
                }
            // Visibility is set in both branches because a recycled holder would otherwise keep
            // the state from an earlier bind.
            if (post.isFirstTime) {
                holder.itemView.findViewById<LinearLayout>(ViewIds.layoutBabyEvent).visibility = View.VISIBLE
                // 展示首次事件的图标，和标题，
                val resId = BabyEvent.getIconResId(post.bigEventTagId)
                // The icon is set only when getIconResId returns a resource for the post's
                // big-event tag id.
                resId?.let {
                    holder.itemView.findViewById<SimpleDraweeView>(ViewIds.sdwBabyEvent)
                        .setActualImageResource(it)
                }
                // The title is set only for a non-null tag, with addFirstTimePrefix applied.
                post.bigEventTag?.let {
                    holder.itemView.findViewById<TextView>(ViewIds.tvBabyEvent).text =
                        it.addFirstTimePrefix()
                }
            } else {
                holder.itemView.findViewById<LinearLayout>(ViewIds.layoutBabyEvent).visibility = View.GONE
            }

        } else if (holder is VideoViewHolder) {
            // 视频区域
            val video = post.singleVideo ?: return
            // An empty preview gives a square white placeholder. The play button's click is
            // attached only in the other branch, so it gets no handler from this bind.
            if (TextUtils.isEmpty(video.preview)) {
                holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivPostDetailVideoThumb)
                    .aspectRatio = 1f
                holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivPostDetailVideoThumb)
                    .setActualImageResource(R.color.white)
            } else {
                // 视频预览图
                if (video.width > 0 && video.height > 0) {
                    // Known dimensions set the ratio directly; for example, 1920 by 1080 gives
                    // about 1.78.
                    holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivPostDetailVideoThumb)
                        .aspectRatio = video.width.toFloat() / video.height
                    holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivPostDetailVideoThumb)
                        .setImageURI(video.preview)
                } else {
                    // With unknown dimensions the ratio starts square, and the parsed URI is
                    // handed to loadUriWithAspectRatio.
                    holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivPostDetailVideoThumb)
                        .aspectRatio = 1f
                    holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivPostDetailVideoThumb)
                        .loadUriWithAspectRatio(Uri.parse(video.preview))
                }
                // 播放
                holder.itemView.findViewById<ImageView>(ViewIds.ivPlay)
                    .setOnThrottledClick(VideoPlayClickListener(video, holder))
            }

        } else if (holder is ImageViewHolder) {
            // A null image list or a null entry leaves the row unbound.
            val imageItems = post.usableImages ?: return
            // Position 1 maps to image 0 because position 0 is the header.
            val item = imageItems[position - 1] ?: return
            var uri: Uri? = null
            // A local file is preferred when its path is non-empty and the file exists. Otherwise
            // a non-blank remote URL is used, and if neither applies the URI stays null.
            if (!TextUtils.isEmpty(item.localPath) && File(item.localPath).exists()) {
                uri = Uri.fromFile(File(item.localPath))
            } else if (!item.imageUrl.isNullOrBlank()) {
                uri = Uri.parse(item.imageUrl)
            }
            // Only a resolved URI gets an image and a click. The click opens the photo viewer at
            // index position - 1, captured at bind time.
            if (uri != null) {
                // The same ratio rule applies as for video; for example, 800 by 600 gives about
                // 1.33, while missing dimensions fall back to 1.
                if (item.width > 0 && item.height > 0) {
                    holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivPostDetailImage)
                        .aspectRatio = item.width.toFloat() / item.height
                    holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivPostDetailImage)
                        .setImageURI(uri)
                } else {
                    holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivPostDetailImage)
                        .aspectRatio = 1f
                    holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivPostDetailImage)
                        .loadUriWithAspectRatio(uri)
                }
                // 图片的点击
                holder.itemView.setOnClickListener { v ->
                    AppNavigator.startPhotoView(
                        v.context,
                        post,
                        position - 1
                    )
                }
            }

        }
    }

    /**
     * The holders hold no views of their own. Their classes only mark which branch
     * onBindViewHolder takes.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * These distinct values link getItemViewType to onCreateViewHolder. The binding does not
         * read them again.
         */
        private var TYPE_HEADER = 1
        private var TYPE_IMAGE = 2
        private var TYPE_CONTENT = 3
        private var TYPE_VIDEO = 4
    }


    /**
     * Implementing the function type (View) -> Unit lets this object be passed to
     * setOnThrottledClick. It keeps the holder so it can get a context when clicked.
     */
    class VideoPlayClickListener(
        private val video: NashVideo,
        private val holder: RecyclerView.ViewHolder
    ) :
        (View) -> Unit {

        override fun invoke(it: View) {
            playVideo(it)
        }

        private fun playVideo(it: View) {
            // videoUrl is asserted non-null, so a video without a URL throws at click time rather
            // than at bind time.
            VideoPlayerActivity.startUrlPlayback(holder.itemView.context, video.videoUrl!!)
        }
    }
}
