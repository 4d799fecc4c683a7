/*
 * Base row for baby-activity items. The shared frame is inflated from item_baby_activities_post,
 * and the subclass's own view is put into layoutBaPostContent while the row is being constructed.
 * bindActivity fills the header from the bean, then lets the subclass bind the post, then binds
 * the comment bar.
 */
package com.meltatec.teflylife.ui.message.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyActivityBean
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.user
import com.meltatec.teflylife.ui.timeline.widget.PostCommentView
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R

/**
 * A baby-activity row for a post: who posted it and when, the content that the subclass creates
 * and binds, and the post's likes and comments (pcvBaPost), whose taps go to the listener with the
 * row's position.
 */
abstract class BabyActivityBaseView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        inflate(context, R.layout.item_baby_activities_post, this)
        val content = findViewById<FrameLayout>(R.id.layoutBaPostContent)
        // createView runs from this base init, before a subclass's property initializers, so it
        // must not rely on them.
        content.addView(createView(content))
    }

    abstract fun createView(parent: ViewGroup): View

    abstract fun bindPost(baby: Baby, post: Post)

    fun bindActivity(bean: BabyActivityBean, baby: Baby, position: Int, listener: OnItemActionListener?) {
        // A bean without a post returns early and leaves the row as previously bound.
        val post = bean.post ?: return
        // The bean's own user takes priority, and the post's user is the fallback.
        val author = bean.user ?: post.user
        val avatar = findViewById<SimpleDraweeView>(ViewIds.sdwAvatarBaPost)
        // When there is no author or no avatar url, the placeholder user image is shown.
        author?.avatar?.let { avatar.loadUrl(it) } ?: avatar.setActualImageResource(R.drawable.ic_placeholder_user)
        findViewById<TextView>(ViewIds.tvTitleBaPost).text = author?.nickname
        findViewById<TextView>(ViewIds.tvTimeBaPost).text = bean.formatDate
        bindPost(baby, post)
        // Both callbacks pass this row and its bound position, so one listener can serve every
        // row.
        findViewById<PostCommentView>(ViewIds.pcvBaPost).bindPost(post, baby, {
            listener?.onItemClick(this, position)
        }, { selected ->
            listener?.onItemSelected(this, position, selected)
        })
    }
}
