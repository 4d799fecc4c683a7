/*
 * Fills the footer under a timeline post with author name, creation time and like, comment and
 * share controls. setPost fills the views and rewires the listeners on each call. A like click
 * posts an RxBus event and calls likePost. On success the post's like list is swapped for the
 * server's: stale like objects are deleted from Realm, the new list is copied in, and the post is
 * saved if a stored copy with its id exists.
 */
package com.meltatec.teflylife.ui.timeline.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.setAllInvisible
import com.meltatec.teflylife.base.setInvisibleWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.Tags
import com.meltatec.teflylife.data.model.createAt
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.data.model.tags
import com.meltatec.teflylife.data.model.user
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.data.model.nickname
import com.meltatec.teflylife.ui.common.formatMonthDayTime
import com.meltatec.teflylife.ui.share.ShareDialog
import com.meltatec.teflylife.ui.share.ShareHelper
import com.meltatec.teflylife.ui.widget.playBounceAnimation
import com.meltatec.teflylife.utils.subscribeResult
import com.onemenaapp.teflylife.R
import io.realm.Realm
import io.realm.RealmList
import javax.inject.Inject
import kotlinx.android.synthetic.main.item_post_footer.view.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper
import unnamed.bindLifecycle

class PostContentFooterView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {

    @Inject
    lateinit var api: Api

    init {
        inflate(context, R.layout.item_post_footer, this)
        // Injection is skipped in the layout editor preview, where api stays unset.
        if (!isInEditMode) {
            App.api.inject(this)
        }
    }

    fun setPost(post: Post) {
        val mySelf = UserHelper.instance.loadMySelf()
        // A post with no user is treated as the current user's own, so their nickname is shown.
        if (post.user == null) {
            tvRelationName.text = mySelf?.nickname
        } else {
            tvRelationName.text = post.user?.nickname
        }

        // liked compares each like's id with the current user's id; the click handler captures
        // this bind-time value.
        val liked = post.tags?.likes?.firstOrNull { it.id == mySelf?.id } != null
        ivLike.apply {
            if (liked) {
                setImageResource(R.drawable.ic_liked)
            } else {
                setImageResource(R.drawable.ic_like)
            }
        }

        tvCreateAt.text = post.createAt?.formatMonthDayTime()

        // Like and comment are tied to a post that has no server id yet or is waiting for an
        // update.
        setAllInvisible(arrayOf(ivLike, ivComment)) {
            post.id == null || post.syncStatus == SyncStatus.needUpdate
        }

        // Share exists only for photo and video posts, which use the same sync condition; other
        // kinds are set GONE and take no space.
        if (post.kind == Post.KIND_PHOTO || post.kind == Post.KIND_VIDEO) {
            setInvisibleWhen(ivShare) { post.id == null || post.syncStatus == SyncStatus.needUpdate }
        } else {
            ivShare.visibility = View.GONE
        }

        // The RxBus event and analytics fire before the id check, so they happen even when no
        // request is sent; the bounce plays only if the post was unliked at bind time.
        ivLike.setOnThrottledClick {
            if (!liked) {
                it.playBounceAnimation()
            }
            RxBus.get().post("timeline_user_like", post)
            AnalyticsTracker.logEvent(context, AnalyticsEvent.like)
            val postId = post.id ?: return@setOnThrottledClick
            api.likePost(postId)
                .bindLifecycle(context as BaseActivity)
                .subscribeResult({
                    AnalyticsTracker.logEvent(context, AnalyticsEvent.like_s)
                    // With no list yet, fresh Tags with an empty RealmList are created; otherwise
                    // the stored post, matched by id or uuid, has its like objects deleted in a
                    // transaction before the server's list replaces them.
                    if (post.tags?.likes == null) {
                        post.tags = Tags()
                        post.tags?.likes = RealmList()
                    } else {
                        Realm.getDefaultInstance().use { realm ->
                            val oldPost = realm.where(Post::class.java)
                                .equalTo("id", post.id)
                                .or()
                                .equalTo("uuid", post.uuid)
                                .findFirst()
                            realm.executeTransaction {
                                oldPost?.tags?.likes?.deleteAllFromRealm()
                            }
                        }
                    }
                    post.tags?.likes?.clear()
                    post.tags?.likes?.addAll(it.data.likes)

                    // Only when a stored post with this id exists is its uuid copied over and the
                    // post saved; otherwise the update stays in memory.
                    val removePost = RealmHelper.queryFirst(Post()) {
                        it.equalTo("id", post.id)
                    }
                    if (removePost != null) {
                        post.uuid = removePost.uuid
                        RealmHelper.save(post)
                    }
                })
        }

        ivShare.setOnThrottledClick {
            val postId = post.id ?: return@setOnThrottledClick
            AnalyticsTracker.logEvent(context, AnalyticsEvent.share_click)
            val link = ShareHelper.getPostShareUrl(postId)
            ShareDialog
                .create(context as Activity, link, ShareDialog.ContentType.post)
                .show()
        }
    }

    /**
     * setPost never resets these to VISIBLE, so once hidden they stay hidden on later binds of the
     * same view.
     */
    fun hideMetaViews() {
        tvCreateAt.visibility = View.INVISIBLE
        tvRelationName.visibility = View.INVISIBLE
    }
}
