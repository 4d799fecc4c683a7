/*
 * Base class for a timeline row. It inflates the shared row frame, asks the subclass for a content
 * view and inserts it at the top of the content parent. On bind it fills the shared parts around a
 * subclass-specific middle. The companion picks the subclass from an adapter view type, and row
 * interactions reach the owner only through the listener field.
 */
package com.meltatec.teflylife.ui.timeline.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setOnClickIf
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.privilege
import com.meltatec.teflylife.data.model.timeLineDate
import com.meltatec.teflylife.data.model.user
import com.meltatec.teflylife.ui.common.PostPrivilege
import com.onemenaapp.teflylife.R

abstract class TimelineItemView
constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var post: Post

    private lateinit var baby: Baby
    private var viewCache: HashMap<Int, View>? = null

    companion object Factory {

        val factory: Factory get() = this

        /**
         * View type 2 gives a growth record row and 3 gives a video row. Any other value,
         * including unknown ones, gives a photo row.
         */
        fun create(viewType: Int, parent: ViewGroup): TimelineItemView {
            val view: TimelineItemView
            when (viewType) {
                2 -> view = GrowthRecordContentView(parent.context)
                3 -> view = TimelineVideoView(parent.context)
                else -> view = PhotoTimelineItemView(parent.context)
            }
            return view
        }
    }

    // createContentView is called here, from the constructor, so subclass implementations run
    // before their own properties are initialized and must not depend on them.
    init {
        inflate(context, R.layout.item_time_line, this)

        addContentToParent()
    }

    private fun addContentToParent() {
        val parentLayout: LinearLayout = findChildView(ViewIds.layoutPostContentParent) as LinearLayout
        val view = createContentView(parentLayout)
        val layout: LinearLayout = findChildView(ViewIds.layoutPostContentParent) as LinearLayout
        // Index 0 places the subclass content before any children already in the frame's content
        // parent.
        layout.addView(view, 0)
    }

    // caches looked-up child views by id
    open fun findChildView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    // When null, like and comment events from this row are dropped.
    var listener: PostItemListener? = null

    abstract fun createContentView(parent: ViewGroup): View

    abstract fun bindContent(baby: Baby, post: Post, position: Int)

    // Post and baby are stored before anything else because the comment view is bound from these
    // fields. Shared parts are bound next, then bindContent, then the privacy icon.
    fun bind(baby: Baby, post: Post, position: Int, me: MySelf?) {
        this.post = post
        this.baby = baby

        //日历
        val calender: PostCalenderHeaderView = findChildView(ViewIds.layoutTimeLineDate) as PostCalenderHeaderView
        calender.bindTimeline(post.timeLineDate, baby)

        //bind like view
        val commentView: PostCommentView = findChildView(ViewIds.layoutCommentAndLike) as PostCommentView
        // The like and comment bar is hidden when the post has neither likes nor comments, but it
        // is still bound below.
        commentView.setGoneWhen { !post.haveLikesOrComments() }

        val commentView2: PostCommentView = findChildView(ViewIds.layoutCommentAndLike) as PostCommentView
        commentView2.bindPost(this.post, this.baby, {
            listener?.onCommentClick(this, position)
        }, { liked ->
            listener?.onLikeChanged(this, position, liked)
        })

        //set summary data
        val layout: PostContentFooterView = findChildView(ViewIds.postFooter) as PostContentFooterView
        layout.visibility = View.VISIBLE
        val footer: PostContentFooterView = findChildView(ViewIds.postFooter) as PostContentFooterView
        footer.setPost(this.post)

        bindContent(baby, post, position)

        //隐私可见光图标
        val secretImageView: ImageView = findChildView(ViewIds.ivSecretPost) as ImageView
        // The lock icon shows only on the viewer's own posts whose privilege is only_me or
        // relations.
        secretImageView.setVisibleOrGone {
            val uid = post.user?.id
            uid == me?.id &&
                    (post.privilege == PostPrivilege.only_me.name || post.privilege == PostPrivilege.relations.name)
        }
        val secretImageView2: ImageView = findChildView(ViewIds.ivSecretPost) as ImageView
        // The icon is tappable only when the post has a non-empty id; a tap opens the post's
        // visible-users screen.
        secretImageView2.setOnClickIf(post.id.isNullOrEmpty().not()) {
            AppNavigator.startPostVisibleUsers(context, post)
        }
    }


}
