/*
 * Binds one forum post into a RecyclerView row, filling the avatar, name, role label, baby info,
 * date and topic line, content and photos. When following is enabled, it also wires a tap on the
 * avatar that opens the author's page, and a follow/unfollow button. A tap on that button picks
 * followUser or unFollowUser from the author's current follow flag, asks for confirmation before
 * unfollowing, and hands the request to subscribeFollow. On success, subscribeFollow broadcasts
 * the author over RxBus, adjusts and saves the user's follow count, and shows a snackbar.
 * Subclasses hook in through initViews, onPostBound and onNativeAdBound, and can use the like and
 * unlike helpers.
 */
package com.meltatec.teflylife.ui.forum

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.base.setVisibleWhen
import com.meltatec.teflylife.base.showMessage
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.BaseResult
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.followCount
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.ui.common.babyAgeLabel
import com.meltatec.teflylife.ui.common.timeAgoLegacy
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryGate
import com.meltatec.teflylife.ui.forum.wiget.ForumPostPhotoView
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.ui.widget.ClipTextView
import com.meltatec.teflylife.utils.RequestUtils
import javax.inject.Inject
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import retrofit2.Response
import io.reactivex.Observable
import unnamed.NativeAdData
import unnamed.RealmHelper
import unnamed.UserLogReporter
import unnamed.bindLifecycle

open class ForumPostViewHolder(@get:JvmName("rootViewOf") val rootView: View) : RecyclerView.ViewHolder(rootView) {

    /**
     * The rootView getter is renamed to rootViewOf on the JVM so that it does not clash with this
     * explicit getRootView.
     */
    fun getRootView(): View = rootView
    /**
     * Holds the most recently bound post, so the follow handlers read the row's current author
     * when the click happens.
     */
    private var currentPost: ForumPost? = null

    @Inject
    lateinit var api: Api

    private var mySelf:MySelf? = null

    /**
     * initViews runs before injection and from the superclass constructor, so subclass overrides
     * must not touch api or their own initialized properties.
     */
    init {
        initViews()
        App.api.inject(this)
    }

    protected open fun initViews() {
    }

    protected open fun onPostBound(post: ForumPost?) {
    }

    /**
     * 有广告对象时调用。默认空实现。
     */
    protected open fun onNativeAdBound(nativeAd: NativeAdData) {
    }

    /**
     * A null post is allowed: texts become null and the avatar falls back to the default drawable.
     */
    fun bindPost(post: ForumPost?, mySelf: MySelf, showFollow: Boolean) {
        val context = rootView.context
        this.mySelf = mySelf
        rootView.findViewById<TextView>(ViewIds.tvHotLabel).setVisibleOrGone {
            post?.onTop == true
        }
        currentPost = post
        val avatar = post?.user?.avatar
        if (avatar != null) {
            rootView.findViewById<SimpleDraweeView>(ViewIds.ivForumUserAvatar).setImageURI(avatar)
        } else {
            rootView.findViewById<SimpleDraweeView>(ViewIds.ivForumUserAvatar).setActualImageResource(R.drawable.ic_user_avatar_default)
        }

        rootView.findViewById<TextView>(ViewIds.tvUserName).text = post?.user?.name
        // The role label appears only when roleName is non-empty and the doctor-inquiry gate
        // allows it; a null post or user counts as empty.
        if (!post?.user?.roleName.isNullOrEmpty() && DoctorInquiryGate.isDoctorInquiryAllowed()) {
            rootView.findViewById<TextView>(ViewIds.tvRoleName).visibility = View.VISIBLE
            rootView.findViewById<TextView>(ViewIds.tvRoleName).text = post?.user?.roleName
        } else {
            rootView.findViewById<TextView>(ViewIds.tvRoleName).visibility = View.GONE
        }

        // A server-provided babyDesc wins, otherwise the label is computed from the baby object.
        rootView.findViewById<TextView>(ViewIds.tvBabyInfo).text = post?.babyDesc ?: post?.baby?.let { babyAgeLabel(it) }

        val postDesc = post?.dateDesc ?: post?.createAt?.let { timeAgoLegacy(it) }


        // With a postDesc of "2h ago" and the topic "Sleep", the line reads "2h ago · Sleep".
        rootView.findViewById<TextView>(ViewIds.tvPostDescBottom).text = if (post?.topic?.title !=null){
            "$postDesc · ${post.topic?.title}"
        } else postDesc

        rootView.findViewById<ClipTextView>(ViewIds.tvPostContent).text = post?.getSpannableString(context) ?: post?.content
        rootView.findViewById<ForumPostPhotoView>(ViewIds.forumPostPhotoView).bindPost(post)

        // The avatar navigation and the follow button are only wired when showFollow is true.
        if (showFollow) {
            rootView.findViewById<SimpleDraweeView>(ViewIds.ivForumUserAvatar).setOnThrottledClick {
                post?.user?.id?.let {
                    AppNavigator.startForumUserPage(context, it)
                }
            }
            rootView.findViewById<TextView>(ViewIds.tvFollow).setVisibleWhen {
                // Shown when the author is known, is either not followed or newly followed, and is
                // not the signed-in user.
                currentPost?.user != null && (currentPost?.user?.follow != true || currentPost?.user?.isNewFollow() == true) && mySelf.id != currentPost?.user?.id
            }
            ForumUtils.bindFollowButton(rootView.findViewById<TextView>(ViewIds.tvFollow), currentPost?.user)
            // 添加关注的点击事件
            rootView.findViewById<TextView>(ViewIds.tvFollow).setOnThrottledClick {
                // The follow request runs inside the callback passed to AccountBinder.bindAccount.
                AccountBinder.bindAccount(context) {
                    currentPost?.user?.id?.let {

                        val hp: Observable<Response<BaseResult>>
                        val s: String
                        // The direction is decided from the follow flag at click time. The action
                        // name is reused as the RxBus tag and as the branch selector in
                        // subscribeFollow.
                        if (currentPost?.user?.follow == true) {
                            hp = api.unFollowUser(it)
                            s = "cancel_follow_forum_user"
                        } else {
                            hp = api.followUser(it)
                            s = "follow_forum_user"
                        }

                        // Unfollowing needs confirmation: the observable is built here, but it is
                        // only subscribed when OK is pressed, and Cancel just closes the dialog.
                        if (s == "cancel_follow_forum_user") {
                            AlertDialog.Builder(context)
                                .setMessage(R.string.confirm_cancel_follow)
                                .setPositiveButton(R.string.ok) { dialog, which ->
                                    dialog.dismiss()
                                    subscribeFollow(hp, s, mySelf)
                                }
                                .setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
                                .show()
                        } else {
                            subscribeFollow(hp, s, mySelf)
                        }
                    }
                }
            }
        }

        // 将绑定的帖子传递给子类处理
        onPostBound(post)
    }


    /**
     * Binds the post first, then passes the ad to subclasses only when one is present.
     */
    fun bindPostWithAd(post: ForumPost?, mySelf: MySelf, showFollow: Boolean, nativeAd: NativeAdData?) {
        // 帖子绑定
        bindPost(post, mySelf, showFollow)

        // 广告数据回调
        if (nativeAd != null) {
            onNativeAdBound(nativeAd)
        }
    }

    /**
     * Reports the like to the user log and then sends the request; the empty success callback
     * ignores the result. The context must be a BaseActivity, which the cast and the lifecycle
     * binding both rely on.
     */
    protected fun likePost(postId: String) {
        UserLogReporter.instance.reportLike(postId, "topic")
        val hp = api.likeForumPost(postId)
        RequestUtils.subscribe(bindLifecycle(hp, rootView.context as BaseActivity), {
        })
    }

    protected fun unlikePost(postId: String) {
        UserLogReporter.instance.reportDisLike(postId, "topic")
        val hp = api.unlikeForumPost(postId)
        RequestUtils.subscribe(bindLifecycle(hp, rootView.context as BaseActivity), {
        })
    }

    protected fun getMySelf() = mySelf


    /**
     * Tied to the activity lifecycle. Errors are shown as a message, and success always logs
     * comm_like_s before the action-specific steps.
     */
    private fun subscribeFollow(hp: Observable<Response<BaseResult>>, actionName: String, mySelf: MySelf?) {
        val context = rootView.context
        RequestUtils.subscribeWithContext(bindLifecycle(hp, rootView.context as BaseActivity), context, {
            AnalyticsTracker.logEvent(context, AnalyticsEvent.comm_like_s)
            // The author is broadcast under the action name only when both the post and its user
            // are still present.
            currentPost?.let {
                currentPost?.user?.let {
                    RxBus.get().post(actionName, it)
                }
            }
            // A follow raises followCount, for example from 5 to 6, and any other action lowers
            // it; either way the updated MySelf is saved through RealmHelper.
            if (actionName == "follow_forum_user") {
                //关注用户成功
                AnalyticsTracker.logEvent(context, AnalyticsEvent.comm_follow_s)
                mySelf?.run {
                    followCount++
                    RealmHelper.save(this)
                }
                (context as BaseActivity).showSnackbar(R.string.sucess_follow_user)
            } else {
                mySelf?.run {
                    followCount--
                    RealmHelper.save(this)
                }

                (context as BaseActivity).showSnackbar(R.string.sucess_cancel_follow_user)
            }
        }, { _, errorMessage -> rootView.context.showMessage(errorMessage) })
    }
}
