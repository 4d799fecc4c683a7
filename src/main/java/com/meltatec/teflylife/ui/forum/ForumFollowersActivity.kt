/*
 * Shows a paged list of users in one of three modes, chosen by the "type" intent extra: followers
 * of a user, users that user follows, or users who liked a forum post. onCreate reads the extras,
 * builds a FollowerAdapter and loads page 1 with a loading indicator. Later pages come from the
 * adapter's item-click callback, whose argument is used as the page number. Follow and unfollow
 * actions call the Api, flip isFollow on matching adapter items and adjust the stored followCount
 * of the signed-in user. The activity registers with RxBus in onCreate and unregisters in
 * onDestroy, so follow events posted elsewhere update the list while the screen exists.
 */
package com.meltatec.teflylife.ui.forum

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.followCount
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.ui.common.unregisterSafely
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.ui.widget.DividerDecoration
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.subscribeInternal
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_followers.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.FollowerAdapter
import org.parceler.Parcels
import unnamed.RealmHelper
import unnamed.bindLifecycle
import javax.inject.Inject

class ForumFollowersActivity : ToolbarActivity() {

    @Inject lateinit var api: Api

    /**
     * Replaced in onCreate by the "type" extra, which falls back to typeFollower when absent; a
     * value matching none of the three modes leaves the screen untitled and loads nothing.
     */
    private var type = typeFollower
    /**
     * User whose followers or followings are listed; when it or its id is null, the follower and
     * following loaders request nothing.
     */
    private var user: User? = null
    /**
     * The same value goes to the adapter and to every list request, so both use one page size.
     */
    private val pageSize = 20
    private lateinit var adapter: FollowerAdapter
    /**
     * Set only in like mode from the "post_id" extra; both loadLikeUsers and the original-post
     * menu action depend on it.
     */
    private var postId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_followers)
        initToolbar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        App.api.inject(this)

        type = intent.getIntExtra("type", typeFollower)
        // The "user" extra holds a Parceler parcel, and the cast to User throws if it wraps
        // another type.
        user = intent.getParcelableExtra<Parcelable?>("user")?.let { Parcels.unwrap(it) as User }
        // The divider is added only when the drawable resolves.
        ContextCompat.getDrawable(this, R.drawable.horizontal_divider)?.let {
            val divider = DividerDecoration(this, LinearLayout.VERTICAL)
            divider.setDivider(it)
            rvFollowers.addItemDecoration(divider)
        }
        val mySelf = UserHelper.getInstance().loadMySelf()
        // The signed-in user's id, possibly null, is handed to the adapter together with the page
        // size.
        adapter = FollowerAdapter(pageSize, mySelf?.id)
        // The callback registered as the unfollow click follows the user, and only after
        // AccountBinder.checkLogin lets it through.
        adapter.setOnUnfollowClickListener { userId ->
            AccountBinder.checkLogin(this) {
                followUser(userId)
            }
        }
        // The callback registered as the follow click asks for confirmation before unfollowing.
        adapter.setOnFollowClickListener {
            showCancelFollowDialog(it)
        }
        rvFollowers.layoutManager = LinearLayoutManager(this)
        rvFollowers.adapter = adapter

        if (type == typeFollowing) {
            setTitle(R.string.forum_follow)
            adapter.setSelectedUserId(ResourceUtils.getString(R.string.all_follow))
            // The adapter hands a page number to this callback; later pages load without the
            // loading indicator, while page 1 below shows it.
            adapter.setOnItemClickListener {
                loadFollowingUsers(it, false)
            }
            // Following and follower modes take the header count from the passed user, while like
            // mode sets it from each response's totalCount instead.
            adapter.setHeaderCount(user?.followCount)
            loadFollowingUsers(1, true)

        } else if (type == typeFollower) {
            setTitle(R.string.follower)
            adapter.setSelectedUserId(ResourceUtils.getString(R.string.all_follower))
            adapter.setOnItemClickListener {
                loadFollowers(it, false)
            }
            adapter.setHeaderCount(user?.followedCount)
            loadFollowers(1, true)

        } else if (type == typeLike) {
            setTitle(R.string.like_forum_post)
            postId = intent.getStringExtra("post_id")
            adapter.setSelectedUserId(ResourceUtils.getString(R.string.like))
            adapter.setOnItemClickListener {
                loadLikeUsers(it, false)
            }
            loadLikeUsers(1, true)
        }
        // Registered after adapter is assigned, because the RxBus handlers below read the lateinit
        // adapter and would throw before that.
        RxBus.get().register(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_check_original_post, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The original-post item stays hidden unless the caller passes show_original_post_menu as
        // true.
        menu?.findItem(R.id.action_check_original_post)?.isVisible = intent.getBooleanExtra("show_original_post_menu", false)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val i = item?.itemId
        if (i != null && i == R.id.action_check_original_post) {
            // postId is only set in like mode, so in the other modes this item falls through to
            // the default handling.
            postId?.let {
                AppNavigator.startForumPostDetail(this, it)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregisterSafely(this)
    }

    private fun followUser(userId: String) {
        // subscribeInternal gets true to show a loading indicator, a success handler and a handler
        // that takes an error code and a message.
        api.followUser(userId).bindLifecycle(this).subscribeInternal(true, this,
                {
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.comm_follow_s)

                    // adapter positions are one ahead of the item index
                    adapter.items.forEachIndexed { i, user ->
                        if (user.id == userId) {
                            user.isFollow = true
                            adapter.notifyItemChanged(i + 1)
                        }
                    }

                    // Keeps the locally stored profile's followCount in step, for example 5
                    // becomes 6, and persists it through RealmHelper; skipped when no profile is
                    // stored.
                    UserHelper.getInstance().loadMySelf()?.let {
                        it.followCount += 1
                        RealmHelper.save(it)
                    }
                    showSnackbar(R.string.sucess_follow_user)
                }, { _, message ->
            showSnackbar(message)
        })
    }

    private fun showCancelFollowDialog(userId: String) {
        createAlertBuilder(this).run {
            setMessage(R.string.confirm_cancel_follow)
            // The unfollow request starts only after the user confirms; the cancel button just
            // dismisses.
            setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                api.unFollowUser(userId).bindLifecycle(this@ForumFollowersActivity).subscribeInternal(true, this@ForumFollowersActivity,
                        {
                            // Every item with a matching id is updated, so duplicate entries all
                            // change.
                            adapter.items.forEachIndexed { i, user ->
                                if (user.id == userId) {
                                    user.isFollow = false
                                    adapter.notifyItemChanged(i + 1)
                                }
                            }

                            UserHelper.getInstance().loadMySelf()?.let {
                                it.followCount -= 1
                                RealmHelper.save(it)
                            }
                            showSnackbar(R.string.sucess_cancel_follow_user)
                        }, { _, message ->
                    showSnackbar(message)
                })
            }
            // One shared listener instance serves the cancel button of every dialog.
            setNegativeButton(R.string.cancel, DismissClickListener.instance)
            show()
        }
    }

    private fun loadFollowingUsers(page: Int, showLoading: Boolean) {
        user?.id?.let {
            api.getFollowUsers(pageSize, page, it).bindLifecycle(this).subscribeInternal(showLoading, this,
                    { data ->
                        adapter.addItem(page, data.users)
                    }, { _, message ->
                showSnackbar(message)
            })
        }
    }

    private fun loadFollowers(page: Int, showLoading: Boolean) {
        user?.id?.let {
            api.getFollowers(pageSize, page, it).bindLifecycle(this).subscribeInternal(showLoading, this,
                    { data ->
                        adapter.addItem(page, data.users)
                    }, { _, message ->
                showSnackbar(message)
            })
        }
    }

    private fun loadLikeUsers(page: Int, showLoading: Boolean) {
        postId?.let {
            // Arguments here are post id, page, then page size, unlike the other two loaders,
            // which pass page size first.
            api.getForumPostLikeUsers(it, page, pageSize).bindLifecycle(this).subscribeInternal(showLoading, this,
                    { data ->
                        adapter.setHeaderCount(data.totalCount)
                        adapter.addItem(page, data.users)
                    }, { errorCode, message ->
                if (errorCode == 15) {
                    // Error code 15 also reveals the blank layout; any other code only shows the
                    // snackbar message.
                    layoutBlank.visibility = View.VISIBLE
                }
                showSnackbar(message)
            })
        }
    }

    /**
     * Stateless listener for the dialog's negative button; the private constructor makes instance
     * the only object of this class.
     */
    private class DismissClickListener private constructor() : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }

        companion object {
            val instance = DismissClickListener()
        }
    }

    companion object {
        /**
         * Mode values used in the "type" extra and read through the accessors below; the setters
         * are private, so only this class can change them.
         */
        var typeFollower = 1
            private set
        var typeFollowing = 2
            private set
        var typeLike = 3
            private set

        /**
         * Like mode is exposed under the name typePost.
         */
        fun typePost(): Int = typeLike

        fun typeFollower(): Int = typeFollower

        fun typeFollowing(): Int = typeFollowing
    }

    /**
     * RxBus calls this on the main thread whenever a User is posted under the follow_forum_user
     * tag.
     */
    @Subscribe(tags = [Tag("follow_forum_user")], thread = EventThread.MAIN_THREAD)
    fun onFollowUser(user: User) {
        // Events whose id is null or empty are ignored; otherwise every item with that id is
        // marked followed.
        if (user.id?.isNotEmpty() == true) {
            adapter.items.forEachIndexed { i, it ->
                if (it.id == user.id) {
                    it.isFollow = true
                    adapter.notifyItemChanged(i + 1)
                }
            }
        }
    }

    /**
     * Counterpart of onFollowUser for the cancel_follow_forum_user tag, clearing isFollow instead
     * of setting it.
     */
    @Subscribe(tags = [Tag("cancel_follow_forum_user")], thread = EventThread.MAIN_THREAD)
    fun onCancelFollowUser(user: User) {
        if (user.id?.isNotEmpty() == true) {
            adapter.items.forEachIndexed { i, it ->
                if (it.id == user.id) {
                    it.isFollow = false
                    adapter.notifyItemChanged(i + 1)
                }
            }
        }
    }
}
