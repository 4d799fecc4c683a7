/*
 * Shows a paged list of forum posts whose source is chosen by the "type" string in the arguments,
 * which the companion factories set. onCreate reads type and topic id and injects api and the ad
 * positions. onViewCreated picks the adapter class from type and registers on RxBus, and
 * onActivityCreated wires the RecyclerView, pull-to-refresh and load-more before calling
 * loadData(1). loadData fetches the user profile first on a user page, then loadDataInternal runs
 * the request from createPostRequest, reshapes it on the io thread, and on the main thread merges
 * locally stored posts into page 1, toggles the empty and retry views and hands the page to the
 * adapter. RxBus subscribers keep the loaded items in step with deletes, likes, follows, favorites
 * and comments made elsewhere until onDestroyView unregisters them.
 */
package com.meltatec.teflylife.ui.forum

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hwangjr.rxbus.thread.EventThread
import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.ForumPostListResult
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.UserResult
import com.meltatec.teflylife.data.model.forumPostCount
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.ui.search.SearchResultChangeListener
import com.meltatec.teflylife.ui.splash.AppNavigator
import com.meltatec.teflylife.ui.timeline.PostCommentAddedEvent
import com.meltatec.teflylife.ui.timeline.PostCommentReplyAddedEvent
import com.meltatec.teflylife.ui.timeline.PostLockedEvent
import com.meltatec.teflylife.ui.widget.AnalyticsSwipeRefreshLayout
import com.meltatec.teflylife.ui.widget.ReloadView
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.RequestUtils
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.ExposureTracker
import unnamed.ForumHotAdapter
import unnamed.ForumUserHeaderAdapter
import unnamed.ForumPostAdapter
import unnamed.ForumPostTitleAdapter
import unnamed.NativeAdPositions
import unnamed.RealmHelper
import unnamed.ResponseMapper
import unnamed.bindLifecycle
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import com.facebook.drawee.backends.pipeline.Fresco
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import retrofit2.Response

/**
 * Implements SearchResultChangeListener so a search screen can push a new keyword through
 * updateKeyword and ask isResultEmpty.
 */
class ForumListFragment : SimpleBaseDialogFragment(), SearchResultChangeListener {

    /**
     * Assigned in onViewCreated, so it must not be read before then; its concrete class depends on
     * type, and the casts below rely on that.
     */
    private lateinit var adapter: ForumPostAdapter
    /**
     * Used only by the search request; set from the "query" argument in onActivityCreated and
     * replaced by updateKeyword.
     */
    private var query: String? = null
    /**
     * Attached to the list RecyclerView under the "forum_list" key in onActivityCreated.
     */
    private val exposureTracker = ExposureTracker()
    /**
     * Filled by App.appComponent().inject in onCreate, so it is usable from onCreate onward.
     */
    @Inject
    lateinit var api: Api
    @Inject
    lateinit var omNativeAdForumListAdsManager: NativeAdPositions

    /**
     * Read from the "topic_id" argument; it tags the refresh layout and adapter, selects local
     * Realm posts, and filters new-post and comment events.
     */
    private var topicId: String? = null
    private var type: String? = null

    /**
     * Non-null only when the adapter is a ForumUserHeaderAdapter, which happens for
     * "type_user_page", and only after the profile has been set on it.
     */
    val adapterUser: User?
        get() = if (adapter is ForumUserHeaderAdapter) {
            (adapter as ForumUserHeaderAdapter).user
        } else {
            null
        }

    /**
     * Maps type to an API call with a page size of 20. It returns null for an unknown type, or for
     * "topic_post_list" without a "topic_id" argument, and loadDataInternal then does nothing.
     */
    private fun createPostRequest(page: Int): Observable<Response<ForumPostListResult>>? {
        return when (type) {
            "type_topic_my_follow" -> api.getFollowPosts(page, 20)
            "topic_post_list" -> getArguments()?.getString("topic_id")?.let { gid ->
                api.getForumsPosts(gid, page, 20)
            }
            "type_user_page" -> {
                // A missing "user_id" is passed on as null rather than stopping the request.
                val userId = getArguments()?.getString("user_id")
                api.getUserForumsPosts(page, 20, userId)
            }
            "type_topic_hot" -> api.getForumHotPosts(page, 20)
            "my_favorite" -> api.getForumFavoritePosts(page, 20)
            "type_my_forum_post" -> api.getUserForumsPosts(page, 20)
            "type_search_result" -> {
                // A null query is sent as an empty string.
                api.searchForumPosts(query ?: "", page, 20)
            }
            else -> null
        }
    }

    /**
     * On a user page, page 1 loads the profile first and fetches posts only after the profile
     * succeeds. A failed profile stops the spinner, shows the message, and loads no posts. Later
     * pages and other types go straight to loadDataInternal.
     */
    private fun loadData(page: Int) {
        DebugLog.verbose(TAG,"load data page = $page")
        if (type == "type_user_page") {
            if (page == 1)
                // Without a "user_id" argument nothing is requested for page 1.
                getArguments()?.getString("user_id")?.let { userId ->
                    RequestUtils.subscribe(
                            api.showUserProfile(userId).bindLifecycle(this),
                            onSuccess = { result: UserResult ->
                                DebugLog.verbose(TAG,"get user profile success")
                                getView()?.findViewById<AnalyticsSwipeRefreshLayout>(
                                        ViewIds.refreshLayoutForum)?.setRefreshing(false)
                                if (adapter is ForumUserHeaderAdapter)
                                    (adapter as ForumUserHeaderAdapter).user = result.user
                                RxBus.get().post("forum_user_loaded", result.user)
                                requireView().findViewById<AnalyticsSwipeRefreshLayout>(
                                        ViewIds.refreshLayoutForum).isRefreshing = false
                                loadDataInternal(page)
                            },
                            onRequestError = { _, message ->
                                DebugLog.debugTagged(TAG,"get user error")
                                getView()?.findViewById<AnalyticsSwipeRefreshLayout>(
                                        ViewIds.refreshLayoutForum)?.setRefreshing(false)
                                showSnackbar(message)
                            }
                    )
                }
            else
                loadDataInternal(page)
        } else
            loadDataInternal(page)
    }

    /**
     * The request is bound to the lifecycle and unwrapped by ResponseMapper. The map step runs on
     * the io thread, and the result callbacks run on the main thread.
     */
    private fun loadDataInternal(page: Int) {
        DebugLog.verbose(TAG,"load data internal $page")
        createPostRequest(page)?.bindLifecycle(this)?.flatMap(ResponseMapper<ForumPostListResult>())?.map {
            // Pinned tag posts are put first only on topic lists with a non-empty page. For
            // example, 20 posts plus 2 tag posts give 22 items, with the tag posts at indexes 0
            // and 1.
            if (it.data.isNotEmpty() && type == "topic_post_list" && it.tagPosts != null &&
                    it.tagPosts!!.data?.isNotEmpty() == true) {
                val list = it.data.toMutableList()
                list.addAll(0, it.tagPosts!!.data!!)
                it.data = list
            }
            // Post meta is bound with FROM_FOLLOW for the followed list and FROM_OTHER otherwise.
            // The step is skipped when the fragment has no context.
            getContext()?.run {
                ForumUtils.bindPostMeta(it.data, this, if (type == "type_topic_my_follow")
                    ForumPost.FROM_FOLLOW else ForumPost.FROM_OTHER)
            }
            it
        }?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.let { observable ->
            RequestUtils.request(observable, {
                DebugLog.verbose(TAG,"load data page = $page success")
                // Collects locally stored posts (page 1 only) ahead of the server page.
                val list = ArrayList<ForumPost>()
                if (page == 1) {
                    // Only a non-empty first page of a topic list tags the refresh layout and
                    // adapter with topicId.
                    if (it.data.isNotEmpty() && type == "topic_post_list" ) {
                        requireView().findViewById<AnalyticsSwipeRefreshLayout>(
                                ViewIds.refreshLayoutForum).setCatgId(topicId)
                        adapter.tag = topicId
                    }

                    // Search results toggle their own empty view and log whether any posts came
                    // back, with the count when there are some.
                    if (type == "type_search_result") {
                        if (it.data.isEmpty()) {
                            requireView().findViewById<ReloadView>(ViewIds.rvEmptySearch).visibility =
                                    View.VISIBLE
                            AnalyticsTracker.logEventWithArguments(getContext()
                                    ?: App.appContext(), AnalyticsEvent.search_result_no,
                                    Argument("type", "post"))
                        } else {
                            requireView().findViewById<ReloadView>(ViewIds.rvEmptySearch).visibility =
                                    View.GONE
                            AnalyticsTracker.logEventWithArguments(getContext()
                                    ?: App.appContext(), AnalyticsEvent.search_result_yes,
                                    Argument("type", "post"),
                                    Argument("result_number", "${it.data.size}"))

                        }
                    } else if (it.data.isEmpty() && type != "type_user_page") {
                        // An empty first page on any list except search and user pages shows the
                        // reload view with a retry button.
                        requireView().findViewById<ReloadView>(ViewIds.forumListReloadView).visibility = View.VISIBLE
                        requireView().findViewById<ReloadView>(ViewIds.forumListReloadView).showRetryButton()
                        if (type == "type_topic_my_follow") {
                            // On the followed list, the retry posts "switch_to_group" instead of
                            // reloading.
                            requireView().findViewById<ReloadView>(ViewIds.forumListReloadView).setOnRefresh {
                                requireView().findViewById<ReloadView>(ViewIds.forumListReloadView).showRetryButton()
                                RxBus.get().post("switch_to_group", "")
                            }
                        } else
                            requireView().findViewById<ReloadView>(ViewIds.forumListReloadView).setOnRefresh {
                                // Other lists reload page 1 one second after retry; the delay is
                                // bound to the lifecycle, so it is dropped if the fragment goes
                                // away.
                                Observable.just(1).delay(1000, TimeUnit.MILLISECONDS)
                                        .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                                        .bindLifecycle(this).subscribe { loadData(1) }
                            }

                    } else
                        requireView().findViewById<ReloadView>(ViewIds.forumListReloadView).visibility = View.GONE

                    // My-posts lists put every ForumPost stored in Realm first, each given the
                    // current user. The header count is the local posts plus the user's
                    // forumPostCount; for example, 3 local and 12 on the server give 15.
                    if (type == "type_my_forum_post" && adapter is ForumPostTitleAdapter) {
                        val myPosts: MutableList<ForumPost> = RealmHelper.queryAll(ForumPost())
                        for (post in myPosts)
                            post.user = UserHelper.getInstance().loadMySelf()?.toUser()
                        list.addAll(myPosts)
                        (adapter as ForumPostTitleAdapter).setCount(
                                myPosts.size + (UserHelper.getInstance().loadMySelf()?.forumPostCount
                                        ?: 0))
                    } else if (type == "type_user_page" &&
                            adapter is ForumUserHeaderAdapter) {
                        (adapter as ForumUserHeaderAdapter).setCommonNum(
                                ((adapter as ForumUserHeaderAdapter).user?.forumPostCount
                                        ?: 0))
                    } else if (type == "topic_post_list" && topicId != null) {
                        // Topic lists put the locally stored posts of the same topicId first, each
                        // given the current user.
                        val myPosts = RealmHelper.query(ForumPost()) { realm ->
                            realm.equalTo("topicId",topicId) }
                        for (post in myPosts)
                            post.user = UserHelper.getInstance().loadMySelf()?.toUser()
                        list.addAll(myPosts)
                    }
                }
                // Server posts always come after any local posts in the page.
                list.addAll(it.data)
                requireView().findViewById<AnalyticsSwipeRefreshLayout>(
                        ViewIds.refreshLayoutForum).isRefreshing = false
                // Hot and followed lists get native ads mixed into the loaded posts
                if (type == "type_topic_hot" || type == "type_topic_my_follow")
                    // Only it.data is passed to the ad manager, which is enough because no local
                    // posts are merged for these two types. The insertion offset is 0 on page 1
                    // and the current adapter size after that, and only ForumPost entries of the
                    // result are kept.
                    adapter.addPageItems(page, ArrayList<ForumPost>().apply {
                        omNativeAdForumListAdsManager.insertAds(if(page == 1) 0 else adapter.size(),it.data,
                                ForumPost::class.java.name).asSequence().filterIsInstance(ForumPost::class.java).toCollection(this) })
                else
                    adapter.addPageItems(page, list)
            }, { _, _ ->
                DebugLog.debugTagged(TAG,"load data page = $page error")
                // Any error stops the spinner and lets the adapter show its load-error state; the
                // error details are ignored.
                requireView().findViewById<AnalyticsSwipeRefreshLayout>(
                        ViewIds.refreshLayoutForum).isRefreshing = false
                adapter.showLoadError()
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register in onViewCreated, so subscribers, which call requireView, stop
        // once the view is gone.
        RxBus.get().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onAttached in onResume, so the adapter is told each time the screen leaves or
        // returns to the foreground.
        adapter.onDetached()
    }

    override fun onResume() {
        super.onResume()
        adapter.onAttached()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here because onViewCreated picks the adapter from type.
        type = getArguments()?.getString("type")
        topicId = getArguments()?.getString("topic_id")
        App.appComponent().inject(this)
    }

    override fun isResultEmpty(): Boolean {
        // Counts only adapter items, so locally merged posts count as results too.
        return adapter.items.isEmpty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forum_list, container, false)
    }

    /**
     * Wires the list in order: load-more listener, layout manager, exposure tracker, adapter,
     * animator, scroll listener, then the refresh and search setup, and finally the first load.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val context: Context? = getContext()
        // Without a context nothing is wired and nothing loads.
        if (context == null) return
        // The adapter passes the next page number to loadData.
        adapter.setOnLoadMoreListener { loadData(it) }
        requireView().findViewById<RecyclerView>(ViewIds.rvForumList).layoutManager = LinearLayoutManager(context)
        exposureTracker.attach(requireView().findViewById<RecyclerView>(ViewIds.rvForumList),
                "forum_list")
        requireView().findViewById<RecyclerView>(ViewIds.rvForumList).adapter = adapter
        (requireView().findViewById<RecyclerView>(ViewIds.rvForumList).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        requireView().findViewById<RecyclerView>(ViewIds.rvForumList).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Fresco image loading pauses while the list moves and resumes once it is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Fresco.getImagePipeline().resume()
                } else {
                    Fresco.getImagePipeline().pause()
                }
            }

        })
        // The hot, search and default followed factories set this flag, which disables
        // pull-to-refresh; otherwise a pull reloads page 1.
        if (getArguments()?.getBoolean("disable_refresh", false) == true)
            requireView().findViewById<AnalyticsSwipeRefreshLayout>(
                    ViewIds.refreshLayoutForum).isEnabled = false
        else {
            requireView().findViewById<AnalyticsSwipeRefreshLayout>(
                    ViewIds.refreshLayoutForum).setColorSchemeResources(R.color.colorAccentPast)
            requireView().findViewById<AnalyticsSwipeRefreshLayout>(
                    ViewIds.refreshLayoutForum).setOnRefreshListener {
                loadData(1)
            }
        }
        // Shows the loading footer before the first request returns.
        adapter.showLoadingFooter()
        if (type == "type_search_result") {
            // The query must be set before loadData(1) below, since createPostRequest reads it.
            query = getArguments()?.getString("query")
            requireView().findViewById<ReloadView>(ViewIds.rvEmptySearch).setOnRefresh {
                // The empty-search view's action closes this screen and navigates to the home
                // screen's forum tab.
                getActivity()?.run {
                    androidx.core.app.ActivityCompat.finishAfterTransition(this)
                    val uri = AppNavigator.baseUriBuilder().appendEncodedPath("home")
                            .appendQueryParameter("tab", "forum").build()
                    AppNavigator.navigate(this, uri)
                }
            }
            // Logs the search entry with enter_type "2".
            AnalyticsTracker.logEventWithArguments(context,
                    AnalyticsEvent.search_enter,
                    Argument("enter_type", "2"))
        }

        loadData(1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adapter type follows the list type. Later casts to ForumPostTitleAdapter and
        // ForumUserHeaderAdapter rely on this mapping.
        adapter = when (type) {
            "type_my_forum_post" -> ForumPostTitleAdapter()
            "type_topic_hot" -> ForumHotAdapter(omNativeAdForumListAdsManager)
            "type_user_page" -> ForumUserHeaderAdapter(false)
            else -> ForumPostAdapter(adLoader = omNativeAdForumListAdsManager)
        }
        // Registers after the adapter is assigned, because every subscriber touches it.
        RxBus.get().register(this)
    }

    /**
     * Clears the list and reloads page 1 for the new keyword; the profile step in loadData is not
     * needed because only search lists use this.
     */
    override fun updateKeyword(keyword: String) {
        query = keyword
        requireView().findViewById<ReloadView>(ViewIds.rvEmptySearch).visibility = View.GONE
        adapter.clearItems()
        adapter.showLoadingFooter()
        loadDataInternal(1)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("refresh_data")])
    fun onRefreshData(type: String) {
        // Here type is the event payload, which shadows the field; only "community" reloads, and
        // only while the fragment is visible.
        if (type == "community" && isVisible) loadData(1)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("forum_post_delete")])
    fun onPostDeleted(forumPost: ForumPost) {
        // Posts without an id are ignored.
        if (!forumPost.id.isNullOrEmpty()) {
            // The count is decremented only when a post was actually removed. The cast holds
            // because "type_my_forum_post" always gets ForumPostTitleAdapter.
            if (adapter.removeFirstMatching { p: ForumPost -> p.id == forumPost.id }
                    && type == "type_my_forum_post") {
                val tagAdapter = (adapter as ForumPostTitleAdapter)
                tagAdapter.setCount(tagAdapter.getCount() - 1)
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("new_forum_post_added")])
    fun onNewPostAdded(forumPost: ForumPost) {
        // Matches the locally created post by uuid and copies over the server id and baby. Photos
        // and video are copied only when the event carries them, and each row position is offset
        // by the adapter's header count.
        if (!forumPost.uuid.isNullOrEmpty())
            adapter.items.forEachIndexed { index, post ->
                if (forumPost.uuid == post.uuid) {
                    post.id = forumPost.id
                    post.baby = forumPost.baby
                    forumPost.photos?.run {
                        post.photos = this
                    }
                    forumPost.singleVideo?.run { post.singleVideo = this }
                    adapter.notifyPostChanged(index + adapter.headerCount)
                }
            }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("new_offline_forum_post_added")])
    fun onNewOfflinePostAdded(forumPost: ForumPost) {
        // My-posts lists always take the offline post at the top. Other lists take it only when
        // its topicId equals this fragment's, which includes both being null.
        if (type == "type_my_forum_post") {
            adapter.addItem(0, forumPost)
            // Scrolls to the top and hides the reload view, so the new post shows even on a list
            // that was empty.
            requireView().findViewById<RecyclerView>(ViewIds.rvForumList).scrollToPosition(0)
            if ((requireView().findViewById<ReloadView>(ViewIds.forumListReloadView)).visibility == View.VISIBLE) {
                requireView().findViewById<ReloadView>(ViewIds.forumListReloadView).visibility = View.GONE
            }
        } else if (forumPost.topicId == topicId){
            adapter.addItem(0, forumPost)
            requireView().findViewById<RecyclerView>(ViewIds.rvForumList).scrollToPosition(0)
            if ((requireView().findViewById<ReloadView>(ViewIds.forumListReloadView)).visibility == View.VISIBLE) {
                requireView().findViewById<ReloadView>(ViewIds.forumListReloadView).visibility = View.GONE
            }

        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("like_forum_post")])
    fun onLikePost(post: ForumPost) {
        // Every loaded post with a matching id is marked liked. Its count goes up by one, and the
        // current user is put first in its likes.
        if (!post.id.isNullOrEmpty()) {
            adapter.items.forEachIndexed { index, p ->
                if (p.id == post.id) {
                    p.liked = true
                    p.likesCount = p.likesCount + 1
                    UserHelper.getInstance().loadMySelf()?.run {
                        toUser()?.let {
                            p.likes?.add(0, it)
                        }
                    }
                    adapter.notifyPostChanged(index + (adapter.headerCount))
                }
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("forum_post_locked")])
    fun onPostLocked(postLockedEvent: PostLockedEvent) {
        if (!postLockedEvent.post.uuid.isNullOrEmpty()) {
            // Remove the locked post after a one second delay
            Observable.just(1).delay(1000, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                    .bindLifecycle(this).subscribe {
                        // The count is changed and the message shown only when a post was actually
                        // removed.
                        if (adapter.removeFirstMatching { p: ForumPost -> p.uuid == postLockedEvent.post.uuid }){
                            if (type == "type_my_forum_post") {
                                (adapter as ForumPostTitleAdapter).setCount(
                                        (adapter as ForumPostTitleAdapter).getCount() - 1)
                            }
                            postLockedEvent.message?.let { showSnackbar(it) }
                        }

                    }

        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("cancel_like_form_post")])
    fun onCancelLikePost(post: ForumPost) {
        // Each matching post is unliked and the count is clamped at 0; for example, a count of 0
        // stays 0.
        if (!post.id.isNullOrEmpty()) {
            adapter.items.forEachIndexed { index, p ->
                if (p.id == post.id) {
                    p.liked = false
                    p.likesCount = p.likesCount - 1
                    if (p.likesCount < 0) p.likesCount = 0
                    UserHelper.getInstance().loadMySelf()?.run {
                        // This index shadows the loop's index, which is still used for
                        // notifyPostChanged. It finds the first like whose id matches the current
                        // user's.
                        val index = p.likes?.indexOfFirst { it.id == id }
                        if (index != null && index >= 0)
                            p.likes?.removeAt(index)
                    }
                    adapter.notifyPostChanged(index + (adapter.headerCount))
                }
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("post_video_too_large")])
    fun onPostVideoTooLarge(postUUID: String) {
        // Drops the first post with the upload's uuid, redraws the whole list, and shows the
        // too-large message; nothing happens if no item matches.
        adapter.items.find { it.uuid == postUUID }?.run {
            adapter.items.remove(this)
            adapter.notifyDataSetChanged()
            showSnackbarRes(R.string.upload_video_too_large)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("follow_forum_user")])
    fun onFollowUser(user: User) {
        if (!user.id.isNullOrEmpty()) {
            // Marks every loaded post by that user as followed and newly followed.
            adapter.forEachItem {
                if (it.user?.id == user.id) {
                    it.user?.follow = true
                    it.user?.newFollow = true
                }
            }
            // The user page header is also marked when it shows the same user.
            if (adapter is ForumUserHeaderAdapter &&
                    (adapter as ForumUserHeaderAdapter).user?.id == user.id)
                (adapter as ForumUserHeaderAdapter).user?.follow = true
            adapter.notifyDataSetChanged()
            // An empty followed list reloads page 1 once a user has been followed.
            if (type == "type_topic_my_follow" && adapter.items.isEmpty()) loadData(1)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("cancel_follow_forum_user")])
    fun onCancelFollowUser(user: User) {
        if (!user.id.isNullOrEmpty()) {
            // Clears follow on the user's posts and the header; newFollow is left as it was, and
            // nothing reloads.
            adapter.forEachItem {
                if (it.user?.id == user.id) {
                    it.user?.follow = false
                }
            }
            if (adapter is ForumUserHeaderAdapter &&
                    (adapter as ForumUserHeaderAdapter).user?.id == user.id)
                (adapter as ForumUserHeaderAdapter).user?.follow = false
            adapter.notifyDataSetChanged()
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("add_favorite_forum_post")])
    fun onFavoriteForumPost(forumPost: ForumPost) {
        if (!forumPost.id.isNullOrEmpty())
            // The favorites list takes the post at the top; other lists only set the flag without
            // notifying, so rows already on screen update when they are next bound.
            if (type == "my_favorite")
                adapter.addItem(0, forumPost)
            else
                adapter.items.forEach {
                    if (it.id == forumPost.id){
                        it.favorite = true}
                }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("remove_favorite_forum_post")])
    fun onCancelFavoriteForumPost(forumPost: ForumPost) {
        if (!forumPost.id.isNullOrEmpty())
            // The favorites list removes the post; other lists only clear the flag without
            // notifying.
            if (type == "my_favorite")
                adapter.removeFirstMatching { p: ForumPost -> p.id == forumPost.id }
            else
                adapter.items.forEach {
                    if (it.id == forumPost.id) {
                        it.favorite = false}
                }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("add_forum_comment")])
    fun onCommentAdded(event: PostCommentAddedEvent) {
        // A fragment with a topic ignores comments from other topics, while one without a topic
        // counts all of them. Each loaded post with a matching id gets one more comment.
        if (topicId != null) {
            if (event.topicId != topicId) {
                return
            }
        }
        adapter.items.forEachIndexed { index, post ->
            if (event.postId == post.id) {
                ++post.commentCount
                adapter.notifyPostChanged(index + (adapter.headerCount))
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("add_forum_comment_replay")])
    fun onCommentReplyAdded(event: PostCommentReplyAddedEvent) {
        // Same topic filter and counting as onCommentAdded, applied to replies.
        if (topicId != null) {
            if (event.topicId != topicId) {
                return
            }
        }
        adapter.items.forEachIndexed { index, post ->
            if (event.postId == post.id) {
                ++post.commentCount
                adapter.notifyPostChanged(index + (adapter.headerCount))
            }
        }
    }

    /**
     * Each factory writes the "type" string that createPostRequest, the adapter choice and the
     * event handlers branch on.
     */
    companion object {
        private const val TAG ="ForumListFragment"
        /**
         * The followed list has pull-to-refresh disabled unless the caller passes false.
         */
        fun newFollowingInstance(disableRefresh: Boolean = true): ForumListFragment {
            val bundle = Bundle().apply { putString("type", "type_topic_my_follow")
                putBoolean("disable_refresh", disableRefresh) }
            return newInstance(bundle)
        }

        fun newMyPostsInstance(): ForumListFragment {
            val bundle = Bundle().apply { putString("type", "type_my_forum_post") }
            return newInstance(bundle)
        }

        fun newUserInstance(userId: String): ForumListFragment {
            val bundle = Bundle().apply { putString("type", "type_user_page")
                putString("user_id", userId)
            }
            return newInstance(bundle)
        }

        fun newHotInstance(): ForumListFragment {
            val bundle = Bundle().apply { putString("type", "type_topic_hot")
                putBoolean("disable_refresh", true) }
            return newInstance(bundle)
        }

        fun newFavoritesInstance(): ForumListFragment {
            val bundle = Bundle().apply {
                putString("type", "my_favorite")
            }
            return newInstance(bundle)
        }

        fun newSearchInstance(query: String): ForumListFragment {
            val bundle = Bundle().apply { putString("type", "type_search_result")
                putString("query", query)
                putBoolean("disable_refresh", true)
            }
            return newInstance(bundle)
        }

        /**
         * The parameterless overload builds the favorites list.
         */
        fun newInstance(): ForumListFragment = newFavoritesInstance()

        /**
         * The overload with a query builds the search list.
         */
        fun newInstance(query: String): ForumListFragment = newSearchInstance(query)

        private fun newInstance(bundle: Bundle): ForumListFragment {
            val fragment = ForumListFragment()
            // Setting arguments keeps type and the other keys across fragment recreation, since
            // they are read back in onCreate.
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
