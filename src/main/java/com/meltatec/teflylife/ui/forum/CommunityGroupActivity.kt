/*
 * Shows one forum group (a ForumTopic) with its paged posts, and keeps that list in step with
 * RxBus events posted by other screens and the upload service. The topic either comes parcelled in
 * the intent or is fetched by id; showTopic then binds it to the adapter, loads page 1, checks the
 * upload allowance and refreshes the menu. The post button is gated by login, membership and the
 * canPost/topicId pair that checkUploadStatus fills. Join and quit go through JoinGroupCallback
 * and QuitGroupClickListener, which read this activity's topic, adapter and api fields. Event
 * handlers find posts by id or uuid and refresh rows at adapter.headerCount plus the list index.
 */
package com.meltatec.teflylife.ui.forum

import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.ForumPostListResult
import com.meltatec.teflylife.data.model.ForumTopic
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.service.ForumPostSyncStatusInfo
import com.meltatec.teflylife.service.UploadStatus
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.ui.timeline.PostCommentAddedEvent
import com.meltatec.teflylife.ui.timeline.PostCommentReplyAddedEvent
import com.meltatec.teflylife.ui.timeline.PostLockedEvent
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.subscribeInternal
import com.meltatec.teflylife.utils.subscribeSimple
import com.meltatec.teflylife.utils.subscribeWithCallbacks
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_community_group.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.Response
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import unnamed.GroupHeaderItem
import org.parceler.Parcels
import unnamed.ResponseMapper
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import unnamed.bindLifecycle
import com.meltatec.teflylife.ui.common.unregisterSafely

class CommunityGroupActivity : ToolbarActivity() {
    /**
     * Null until it is unwrapped from the intent or returned by loadGroupDetail; most handlers and
     * the join and quit helpers read it, so code paths that run before it is set must allow null.
     */
    internal var topic: ForumTopic? = null

    internal lateinit var adapter: GroupHeaderItem
    /**
     * Despite the name, this holds the error message from checkUploadStatus, which the post button
     * shows when posting is refused.
     */
    private var topicId: String? = null
    @Inject
    lateinit var api: Api
    /**
     * Starts true and is set from the last upload-status error code; a successful check does not
     * reset it.
     */
    private var canPost = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_group)
        App.api().inject(this)
        // A parcelled topic takes priority over "topic_id"; with neither extra there is nothing to
        // show, so the screen closes before any view or bus setup.
        val tp = intent.getParcelableExtra<Parcelable>("topic")
        val tpid = intent.getStringExtra("topic_id")
        if (tp != null) {
            topic = Parcels.unwrap(tp)
        } else if (tpid == null) {
            finish()
            return
        }
        srlGroup.setColorSchemeResources(R.color.colorAccentPast)
        // Pull-to-refresh reloads from page 1 and rechecks the posting allowance, the same pair
        // that showTopic starts with.
        srlGroup.setOnRefreshListener {
            loadPosts(1)
            checkUploadStatus()
        }
        adapter = GroupHeaderItem(true)
        adapter.showLoadingFooter()
        // After login the header is flagged as loading and position 0 is redrawn before the
        // request; joinGroup is called with no callback, so success ends with a snackbar.
        adapter.joinAction = {
            showLoginDialog(StringUtils.getString(R.string.bind_account_to_join_group_tips)
            ) {
                topic?.loading = true
                adapter.notifyItemChanged(0)
                joinGroup()
            }
        }
        // The adapter supplies the page number to load, which is passed straight to loadPosts.
        adapter.setOnLoadMoreListener { loadPosts(it) }

        rvCommunityGroup.layoutManager = LinearLayoutManager(this)
        rvCommunityGroup.itemAnimator?.addDuration = 0
        (rvCommunityGroup.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvCommunityGroup.adapter = adapter
        // The button dims to half opacity when scrolling starts from idle and returns to full
        // opacity once scrolling stops; lastScrollState makes the dimming happen only on the
        // idle-to-moving change, not on every state change during a fling.
        rvCommunityGroup.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var lastScrollState = 0
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fpbPost.alpha = 1f
                } else if (lastScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    fpbPost.alpha = 0.5f
                }
                lastScrollState = newState
            }
        })
        // The button is hidden without a topic and for the two aggregate feeds, which are not real
        // groups a user can post into.
        fpbPost.setGoneWhen {
            topic == null || topic?.id == ForumTopic.HOT_POSTS_ID || topic?.id == ForumTopic.MY_FOLLOW_ID
        }
        fpbPost.setClickCallback {
            // When the last status check refused posting, the server's message is shown if there
            // was one, otherwise the generic daily-limit text.
            if (!canPost) {
                if (topicId != null) {
                    showSnackbar(topicId!!)
                } else {
                    showSnackbar(R.string.today_post_num_reached_limit_tips)
                }
                return@setClickCallback
            }
            AccountBinder.checkLogin(this) {
                // A member goes straight to the editor; a non-member is asked to join first, and a
                // successful join opens the editor through the join callback.
                if (topic != null && topic!!.isJoin) {
                    AppNavigator.startCreateForumPost(this, topic!!)
                } else {
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.group_join_post)
                    createAlertBuilder(this)
                            .setMessage(R.string.forum_upload_post_tips)
                            .setPositiveButton(R.string.join_now) { di, _ ->
                                di.dismiss()
                                joinGroup { AppNavigator.startCreateForumPost(this, topic!!) }
                            }
                            .setNegativeButton(R.string.cancel, JoinCancelClickListener)
                            .show()
                }
            }
        }
        // Registration comes after the adapter and views exist, because every @Subscribe handler
        // below uses them.
        RxBus.get().register(this)

        // Only a parcelled topic can be shown at once; a bare id waits for the group detail
        // request.
        if (topic != null) {
            showTopic(topic!!)
        } else if (tpid != null) {
            loadGroupDetail(tpid)
        }
    }

    @Subscribe(tags = [Tag("add_favorite_forum_post")],
            thread = EventThread.MAIN_THREAD)
    fun onFavoriteForumPost(forumPost: ForumPost) {
        // An empty id is ignored so it cannot match posts that have no server id yet; this handler
        // and the next change only the model flag and do not notify the adapter.
        if (forumPost.id.isNullOrEmpty()) {
            return
        }
        for (item in adapter.items) {
            if (item.id == forumPost.id) {
                item.isFavorite = true
            }
        }
    }

    @Subscribe(tags = [Tag("remove_favorite_forum_post")],
            thread = EventThread.MAIN_THREAD)
    fun onCancelFavoriteForumPost(forumPost: ForumPost) {
        if (forumPost.id.isNullOrEmpty()) {
            return
        }
        for (item in adapter.items) {
            if (item.id == forumPost.id) {
                item.isFavorite = false
            }
        }
    }

    @Subscribe(tags = [Tag("follow_forum_user")],
            thread = EventThread.MAIN_THREAD)
    fun onFollowUser(user: User) {
        if (user.id.isNullOrEmpty()) {
            return
        }
        // Every post by that user is updated, so one event can redraw several rows;
        // adapter.headerCount turns a list index into an adapter position, so with one header,
        // index 3 is position 4.
        for ((index, item) in adapter.items.withIndex()) {
            if (item.user?.id == user.id) {
                item.user?.isFollow = true
                item.user?.isNewFollow = true
                adapter.notifyItemChanged(adapter.headerCount + index)
            }
        }
    }

    @Subscribe(tags = [Tag("cancel_follow_forum_user")],
            thread = EventThread.MAIN_THREAD)
    fun onCancelFollowUser(user: User) {
        if (user.id.isNullOrEmpty()) {
            return
        }
        for ((index, item) in adapter.items.withIndex()) {
            if (item.user?.id == user.id) {
                item.user?.isFollow = false
                adapter.notifyItemChanged(adapter.headerCount + index)
            }
        }
    }

    @Subscribe(tags = [Tag("like_forum_post")],
            thread = EventThread.MAIN_THREAD)
    fun onLikePost(post: ForumPost) {
        if (post.id.isNullOrEmpty()) return
        for ((index, item) in adapter.items.withIndex()) {
            if (item.id == post.id) {
                item.isLiked = true
                item.likesCount += 1
                // The current user, when known, is added to the front of the likers list so the
                // row shows them first.
                UserHelper.instance().loadMySelf()?.toUser()?.let { item.likes?.add(0, it) }
                adapter.notifyItemChanged(adapter.headerCount + index)
            }
        }
    }

    @Subscribe(tags = [Tag("cancel_like_form_post")],
            thread = EventThread.MAIN_THREAD)
    fun onCancelLikePost(post: ForumPost) {
        if (post.id.isNullOrEmpty()) return
        for ((index, item) in adapter.items.withIndex()) {
            if (item.id == post.id) {
                item.isLiked = false
                // The count is clamped at zero, so with likesCount 0 an unlike leaves it 0 rather
                // than -1; only the first entry for the current user is removed from likes.
                item.likesCount -= 1
                if (item.likesCount < 0) item.likesCount = 0
                val mySelf = UserHelper.instance().loadMySelf()
                var position = -1
                if (mySelf != null) {
                    position = item.likes?.indexOfFirst { user -> user.id == mySelf.id } ?: -1
                }
                if (position >= 0) {
                    item.likes?.removeAt(position)
                }
                adapter.notifyItemChanged(adapter.headerCount + index)
            }
        }
    }

    @Subscribe(tags = [Tag("add_forum_comment")],
            thread = EventThread.MAIN_THREAD)
    fun onCommentAdded(event: PostCommentAddedEvent) {
        // Comment events for other groups are ignored; each matching post's count goes up by one.
        if (event.topicId != topic?.id) {
            return
        }
        for ((index, item) in adapter.items.withIndex()) {
            if (event.postId == item.id) {
                item.commentCount += 1
                adapter.notifyItemChanged(adapter.headerCount + index)
            }
        }
    }

    @Subscribe(tags = [Tag("add_forum_comment_replay")],
            thread = EventThread.MAIN_THREAD)
    fun onCommentReplyAdded(event: PostCommentReplyAddedEvent) {
        if (topic?.id != event.topicId) {
            return
        }
        for ((index, item) in adapter.items.withIndex()) {
            if (event.postId == item.id) {
                item.commentCount += 1
                adapter.notifyItemChanged(adapter.headerCount + index)
            }
        }
    }

    @Subscribe(tags = [Tag("new_forum_post_added")],
            thread = EventThread.MAIN_THREAD)
    fun onNewPostAdded(forumPost: ForumPost) {
        // Posts created on this device are matched by uuid, because the server id is what this
        // event supplies.
        val uuid = forumPost.uuid
        if (uuid.isNullOrEmpty()) {
            return
        }
        // The scan runs on a computation thread and emits the index of every uuid match; the
        // server's id and baby are copied, photos and video only when non-null.
        Observable.create(ObservableOnSubscribe<Int> { c ->
            for ((index, item) in adapter.items.withIndex()) {
                if (forumPost.uuid == item.uuid) {
                    item.id = forumPost.id
                    item.baby = forumPost.baby
                    forumPost.photos?.let { item.photos = it }
                    forumPost.singleVideo?.let { item.singleVideo = it }
                    c.onNext(index)
                }
            }
            c.onComplete()
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { index ->
                    if (topic != null) {
                        topic!!.postCount += 1
                    }
                    adapter.notifyItemChanged(adapter.headerCount + index)
                    checkUploadStatus()
                }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            menuInflater.inflate(R.menu.menu_quit_hidden, menu)
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            val item = menu.findItem(R.id.action_quit)
            if (item != null) {
                // The quit action is shown only to members; invalidateOptionsMenu in showTopic and
                // JoinGroupCallback makes this run again when membership changes.
                item.isVisible = topic?.isJoin == true
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == R.id.action_quit) {
                showQuitDialog()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showQuitDialog() {
        createAlertBuilder(this)
                .setMessage(R.string.sure_to_quit_group)
                .setPositiveButton(R.string.sure, QuitGroupClickListener(this))
                .setNegativeButton(R.string.cancel, CancelClickListener)
                .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen that closed before registering is not registered; unregisterSafely allows that.
        RxBus.get().unregisterSafely(this)
    }

    /**
     * The two special topic ids use their own feed endpoints; any other id loads that group's
     * posts. Pages hold 20 posts, and the caller must make sure topic and its id are non-null.
     */
    private fun getDataObservable(page: Int): Observable<Response<ForumPostListResult>> {
        val id = topic?.id
        return when (id) {
            ForumTopic.HOT_POSTS_ID -> api.getRecommendedPosts(page, 20)
            ForumTopic.MY_FOLLOW_ID -> api.getFollowPosts(page, 20)
            else -> api.getForumsPosts(topic!!.id!!, page, 20)
        }
    }

    private fun loadPosts(page: Int) {
        // With no topic, or a topic without an id, nothing loads; getDataObservable would fail on
        // the non-null assertions otherwise.
        if (topic == null || topic?.id == null) {
            return
        }
        getDataObservable(page).compose(ResponseMapper()).subscribeOn(Schedulers.io())
                .map {
                    // Post metadata is bound on the io thread, before the switch to the main
                    // thread, so the adapter receives posts that are ready to display.
                    ForumUtils.bindPostMeta(it.data, this, ForumPost.FROM_GROUP)
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(this)
                .subscribeSimple({
                    // Both outcomes stop the refresh spinner; the adapter is given the page number
                    // along with the posts.
                    srlGroup.isRefreshing = false
                    if (page == 1) {
                        adapter.insertItems(page, it.data)
                    } else {
                        adapter.insertItems(page, it.data)
                    }
                }, { _, errorMsg ->
                    srlGroup.isRefreshing = false
                    showSnackbar(errorMsg)
                })
    }

    private fun checkUploadStatus() {
        api.checkForumUploadStatus()
                .subscribeWithCallbacks({
                    // A successful check only makes the button visible and leaves canPost as it
                    // was.
                    fpbPost.visibility = View.VISIBLE
                }, { code, errorMessage ->
                    fpbPost.visibility = View.VISIBLE
                    // Error code 10 refuses posting and any other error code allows it; in both
                    // cases the server message is kept for the button's snackbar.
                    canPost = code != 10
                    topicId = errorMessage
                })
    }

    private fun loadGroupDetail(groupId: String) {
        api.getGroupDetail(groupId)
                .bindLifecycle(this)
                .subscribeInternal(true, this, {
                    // A null topic in the response leaves the screen with no header and no posts.
                    topic = it.data
                    if (topic != null) {
                        showTopic(topic!!)
                    }
                })
    }

    private fun showTopic(topic: ForumTopic) {
        // Falls back to the generic groups title when the topic has none.
        if (topic.title != null) {
            title = topic.title
        } else {
            setTitle(R.string.groups)
        }
        // The adapter gets the topic before page 1 is requested, and the menu is rebuilt so the
        // quit action matches isJoin.
        adapter.setTopic(topic)
        loadPosts(1)
        checkUploadStatus()
        invalidateOptionsMenu()
    }

    /**
     * With a callback, JoinGroupCallback runs it on success instead of showing the success
     * snackbar.
     */
    private fun joinGroup(callback: (() -> Unit)? = null) {
        // The event is logged before the id check, so it is recorded even when no request is sent.
        AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.group_join, Argument("join_place", "1"))
        val id = topic?.id
        if (id != null) {
            api.joinCommunityGroup(id).bindLifecycle(this)
                    .subscribeInternal(callback != null, this, JoinGroupCallback(id, this, callback))
        }
    }

    @Subscribe(tags = [Tag("new_offline_forum_post_added")],
            thread = EventThread.MAIN_THREAD)
    fun onNewOfflinePostAdded(forumPost: ForumPost) {
        // Offline posts for this group go to the top of the list, at list index 0.
        if (forumPost.topicId == topic?.id) {
            adapter.addItem(0, forumPost)
        }
    }

    @Subscribe(tags = [Tag("forum_post_delete")],
            thread = EventThread.MAIN_THREAD)
    fun onPostDeleted(forumPost: ForumPost) {
        if (forumPost.id.isNullOrEmpty()) {
            return
        }
        // Only the first post with that id is removed; if one was removed, the topic's post count
        // drops by one and position 0 is redrawn, the same position refreshed after join changes.
        val result = adapter.removeFirstMatching {
            it.id == forumPost.id
        }
        if (result) {
            if (topic != null) {
                topic?.postCount = topic!!.postCount - 1
            }
            adapter.notifyItemChanged(0)
        }
    }

    @Subscribe(tags = [Tag("forum_post_locked")],
            thread = EventThread.MAIN_THREAD)
    fun onPostLocked(postLockedEvent: PostLockedEvent) {
        if (postLockedEvent.post.uuid.isNullOrEmpty()) return
        // Removal waits 1000 ms on the main thread and is bound to the lifecycle, so it is dropped
        // if the screen goes away first; the message appears only when a post with that uuid was
        // found.
        Observable.just(1).delay(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(this)
                .subscribe {
                    if (adapter.removeFirstMatching {
                                it.uuid == postLockedEvent.post.uuid
                            }) {
                        postLockedEvent.message?.let { showSnackbar(it) }
                    }
                }
    }

    @Subscribe(tags = [Tag("post_video_too_large")],
            thread = EventThread.MAIN_THREAD)
    fun onPostVideoTooLarge(postUUID: String) {
        // Only the first post with that uuid is removed, and the whole list is redrawn, not a
        // single row.
        val remove = adapter.items.firstOrNull { it.uuid == postUUID }
        if (remove != null) {
            adapter.items.remove(remove)
            adapter.notifyDataSetChanged()
            showSnackbar(R.string.upload_video_too_large)
        }
    }

    /**
     * No tag is given, so this receives events posted with the bus's default tag and a
     * ForumPostSyncStatusInfo payload.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun onSyncProgressUpdate(syncStatusInfo: ForumPostSyncStatusInfo) {
        // Progress for other groups is ignored; Complete and Error reset or finish the button, and
        // any other status passes the progress value through.
        if (syncStatusInfo.topicId == topic?.id) {
            if (syncStatusInfo.status == UploadStatus.Complete) {
                fpbPost.setCompletedState()
            } else if (syncStatusInfo.status == UploadStatus.Error) {
                fpbPost.resetState()
            } else {
                fpbPost.setProgress(syncStatusInfo.progress)
            }
        }
    }

    companion object
}
