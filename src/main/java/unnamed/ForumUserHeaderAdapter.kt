/*
 * Adapts a forum post list whose header shows one user's page: avatar, name, baby age, follow and
 * follower counts, an optional role name, a post count and a follow button. Setting user redraws
 * every item, while setCommonNum redraws only the first. A follow button click passes through
 * AccountBinder. It then follows at once, or for an already followed user asks for confirmation
 * before unfollowing. Both requests go through submitFollowRequest, which on success posts the
 * user on RxBus and adjusts and saves the signed-in user's own follow count.
 */
package unnamed

import com.hwangjr.rxbus.RxBus
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.showMessage
import com.meltatec.teflylife.data.model.BaseResult
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.followCount
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.ui.common.babyAgeLabel
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryGate
import com.meltatec.teflylife.ui.forum.ForumUtils
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import io.reactivex.Observable
import retrofit2.Response

class ForumUserHeaderAdapter @JvmOverloads constructor(enabled: Boolean = true) :
    ForumPostAdapter(enabled) {
    /**
     * Any new value, null included, rebinds all items through notifyDataSetChanged.
     */
    var user: User? = null
        set(t) {
            field = t
            notifyDataSetChanged()
        }

    private var commonNum = 0
    /**
     * Refreshes only item 0, where the header is expected, so the post list is not rebound.
     */
    fun setCommonNum(commonNum: Int) {
        this.commonNum = commonNum
        notifyItemChanged(0)
    }

    override val isHeaderView: Boolean
        get() = true

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_forum_user_page_header, parent, false)
        return HeaderViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is HeaderViewHolder) {
            val mySelf = UserHelper.getInstance().loadMySelf()
            // Compares ids through safe calls, so with no stored self and no user both sides are
            // null and this is true.
            val isMySelf = mySelf?.id == user?.id
            val itemView = holder.itemView
            val ivAvatar = itemView.findViewById<SimpleDraweeView>(ViewIds.ivUserAvatar)
            ivAvatar.setImageURI(user?.avatar)
            // Reads user when clicked, not when bound, so a user set later is used; does nothing
            // while user is null.
            val followFunc: () -> Unit = {
                if (user != null) {
                    AppNavigator.startUserProfile(
                        itemView.context,
                        user!!
                    )
                }
            }
            itemView.findViewById<SimpleDraweeView>(ViewIds.ivUserAvatar).setOnThrottledClick { followFunc() }
            itemView.findViewById<TextView>(ViewIds.tvUserName).setOnThrottledClick { followFunc() }
            itemView.findViewById<TextView>(ViewIds.tvBabyInfo).setOnThrottledClick { followFunc() }

            itemView.findViewById<TextView>(ViewIds.tvUserName).text = user?.name
            itemView.findViewById<TextView>(ViewIds.tvBabyInfo).text =
                user?.baby?.babyAgeLabel()

            // A null user shows the formatted count of 0.
            itemView.findViewById<TextView>(ViewIds.tvFollowCount).text =
                com.meltatec.teflylife.ui.forum.ForumDialogs.formatCount(
                    user?.followCount ?: 0
                )

            itemView.findViewById<TextView>(ViewIds.tvFollowersCount).text =
                com.meltatec.teflylife.ui.forum.ForumDialogs.formatCount(
                    user?.followedCount ?: 0
                )

            //添加身份名称
            if (user?.roleName != null && user?.roleName!!.isNotEmpty() && DoctorInquiryGate.isDoctorInquiryAllowed()
            ) {
                // Only made visible here, when roleName is non-empty and doctor inquiry is
                // allowed; otherwise the view keeps whatever visibility it already has.
                itemView.findViewById<TextView>(ViewIds.tvRoleName).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tvRoleName).text = user?.roleName
            }


            // The follow count opens one followers screen and the follower count another; each
            // click does nothing while user is null.
            itemView.findViewById<LinearLayout>(ViewIds.layoutFollowCount).setOnThrottledClick {
                user?.let {
                    AppNavigator.startForumFollowersByType(
                        itemView.context, it
                    )
                }
            }
            itemView.findViewById<LinearLayout>(ViewIds.layoutFollowersCount).setOnThrottledClick {
                user?.let {
                    AppNavigator.startForumFollowersOfUser(
                        itemView.context, it
                    )
                }
            }

            //自己的主页或没有用户时隐藏关注按钮
            itemView.findViewById<TextView>(ViewIds.tvFollowState).setGoneWhen { isMySelf || user == null }
            ForumUtils.bindFollowButton(
                itemView.findViewById(ViewIds.tvFollowState),
                user
            )
            itemView.findViewById<TextView>(ViewIds.tvCommonTitle).setText(R.string.all_post)
            // For example, a commonNum of 12 shows "(12)".
            itemView.findViewById<TextView>(ViewIds.tvCommonNum).text = "($commonNum)"
            itemView.findViewById<TextView>(ViewIds.tvFollowState).setOnThrottledClick {
                // The follow logic runs inside the block passed to AccountBinder.bindAccount, not
                // directly on click.
                AccountBinder.bindAccount(itemView.context) {
                    val commentID = user?.id
                    // With no user id, the click does nothing.
                    if (commentID != null) {
                        //关注的状态
                        if (user?.follow == true) {
                            //取消关注
                            //弹出dialog提示
                            AlertDialog.Builder(itemView.context)
                                .setMessage(R.string.confirm_cancel_follow)
                                .setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
                                    dialog.dismiss()
                                    // Unfollowing waits for the confirm button; cancel only
                                    // dismisses the dialog. A follow value of false or null skips
                                    // the dialog and follows at once.
                                    submitFollowRequest(
                                        App.getInstance().api
                                            .unFollowUser(commentID), "cancel_follow_forum_user", itemView.context
                                    )
                                }
                                .setNegativeButton(R.string.cancel, DismissClickListener)
                                .show()
                        } else {
                            //添加关注
                            submitFollowRequest(
                                App.getInstance().api
                                    .followUser(
                                        commentID
                                    ), "follow_forum_user", itemView.context
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The context must be a BaseActivity, because it is cast to one both for lifecycle binding and
     * for the snackbar. The action string picks which count change and message apply.
     */
    private fun submitFollowRequest(
        observer: Observable<Response<BaseResult>>,
        action: String,
        context: Context?
    ) {
        observer.bindLifecycle(context as BaseActivity).subscribeWithContext(
            context,
            {
                AnalyticsTracker.logEvent(
                    context,
                    AnalyticsEvent.comm_follow_s
                )
                if (user != null) {
                    // Posts the current user under the action name, so listeners are told of a
                    // follow under "follow_forum_user" and of an unfollow under
                    // "cancel_follow_forum_user".
                    RxBus.get().post(action, user)
                }
                val mySelf = UserHelper.getInstance().loadMySelf()
                // Without a stored self there is no count to adjust or save and no snackbar,
                // though the analytics event and bus post above have already happened.
                if (null == mySelf) {
                    return@subscribeWithContext
                }
                // Any action other than "follow_forum_user" counts as an unfollow, so a
                // followCount of 5 becomes 6 after a follow and 4 after an unfollow.
                if ("follow_forum_user" == action) {
                    val followCount = mySelf.followCount
                    mySelf.followCount = followCount + 1
                    (context as BaseActivity).showSnackbar(R.string.sucess_follow_user)
                } else {
                    val followCount = mySelf.followCount
                    mySelf.followCount = followCount - 1
                    (context as BaseActivity).showSnackbar(R.string.sucess_cancel_follow_user)
                }
                // Saves the changed count through RealmHelper so that later loadMySelf calls see
                // it.
                RealmHelper.save(mySelf)
            }
        ) { _: Int, errorMessage: String -> showMessage(context, errorMessage) }
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
