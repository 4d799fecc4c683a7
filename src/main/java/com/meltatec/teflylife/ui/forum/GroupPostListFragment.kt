/*
 * Shows one group's forum posts in a paged RecyclerView with native ads mixed in, as either the
 * hot or the new listing chosen by the is_hot argument. newInstance stores group_id and is_hot in
 * the arguments. onViewCreated reads them back, wires the adapter, pull-to-refresh and retry view,
 * and then registers on RxBus; onActivityCreated then loads page 1. loadPosts fetches a page off
 * the main thread, puts tagged posts first and hands the page to the adapter, using the footer or
 * the retry view for empty and failed loads. The bus handlers patch rows already in adapter.items
 * when posts, comments, likes, favorites or follows change elsewhere.
 */
package com.meltatec.teflylife.ui.forum

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.ui.common.unregisterSafely
import com.meltatec.teflylife.ui.timeline.PostCommentAddedEvent
import com.meltatec.teflylife.ui.timeline.PostCommentReplyAddedEvent
import com.meltatec.teflylife.ui.timeline.PostLockedEvent
import com.meltatec.teflylife.utils.subscribeSimple
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.fragment_group_post_list.*
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import io.reactivex.Observable
import unnamed.NativeAdPositions
import unnamed.ForumPostAdapter
import unnamed.ResponseMapper
import com.hwangjr.rxbus.RxBus
import unnamed.ScrollTracker
import io.reactivex.schedulers.Schedulers
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import unnamed.bindLifecycle
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import com.meltatec.teflylife.base.SimpleBaseDialogFragment

class GroupPostListFragment : SimpleBaseDialogFragment() {

    /**
     * Both injected fields are filled by App.api.inject in onCreate, so they must not be read
     * before onCreate runs.
     */
    @Inject
    lateinit var api: Api

    /**
     * Inserts native ad entries into each loaded page and is also handed to the adapter.
     */
    @Inject
    lateinit var omNativeAdForumListAdsManager: NativeAdPositions

    private val scrollTracker = ScrollTracker()
    private lateinit var adapter: ForumPostAdapter
    /**
     * groupId and isHot are read from the arguments in onViewCreated; groupId is empty when the
     * group_id argument is absent.
     */
    private lateinit var groupId: String

    private var isHot = false

    companion object PostListFactory {
        /**
         * Reuses any existing arguments Bundle and adds group_id and is_hot, which onViewCreated
         * reads back.
         */
        fun newInstance(groupId: String, isHot: Boolean): GroupPostListFragment {
            val fragment = GroupPostListFragment()
            val arguments = fragment.arguments ?: Bundle()
            arguments.putString("group_id", groupId)
            arguments.putBoolean("is_hot", isHot)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.api.inject(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so groupId has been assigned by now; with an empty id the
        // missing-group view stays up and nothing is fetched.
        if (groupId.isNotEmpty()) loadPosts(1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_group_post_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // orEmpty turns a missing argument into an empty string, which the check below treats as
        // no group.
        groupId = arguments?.getString("group_id").orEmpty()
        isHot = arguments?.getBoolean("is_hot", false) ?: false

        // Returning here leaves adapter unset and skips RxBus registration, so neither the bus
        // handlers nor loadPosts, which both use adapter, run for this instance.
        if (groupId.isEmpty()) {
            showMissingGroup()
            return
        }

        srlList.setCatgId(groupId)
        srlList.setColorSchemeResources(R.color.colorAccentPast)
        srlList.setOnRefreshListener {
            // Pull-to-refresh always restarts at page 1; doOnTerminate in loadPosts stops the
            // spinner.
            loadPosts(1)
        }

        adapter = ForumPostAdapter(true, omNativeAdForumListAdsManager)
        // The adapter chooses which page to request, and every request goes through the same
        // loadPosts path as page 1.
        adapter.setOnLoadMoreListener { page -> loadPosts(page) }
        adapter.showLoadingFooter()
        adapter.tag = groupId
        // A post click only logs the analytics event here, tagged hot or new from isHot.
        adapter.onPostClickListener = {
            context?.let {
                AnalyticsTracker.logEventWithArguments(
                    it,
                    AnalyticsEvent.comm_group_post_enter,
                    Argument("from", if (isHot) "hot" else "new")
                )
            }
        }
        rvList.layoutManager = LinearLayoutManager(context)
        rvList.adapter = adapter
        scrollTracker.track(rvList, "group_post_list")

        // Reload the first page after a short delay
        reloadViewList.onRefresh = {
            Observable.just(1)
                .delay(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(this)
                .subscribe {
                    loadPosts(1)
                }
        }

        // Registration comes only after adapter exists, because every bus handler reads or changes
        // adapter.items; onDestroyView unregisters.
        RxBus.get().register(this)
    }

    /** Shown in place of the list when the fragment was opened without a group id. */
    private fun showMissingGroup() {
        reloadViewList.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Also reached when onViewCreated returned early without registering.
        RxBus.get().unregisterSafely(this)
    }

    /**
     * Both endpoints are called with a page size of 20; isHot picks the hot listing over the new
     * one.
     */
    private fun fetchPosts(page: Int) = if (isHot) {
        api.getGroupHotPosts(groupId, page, 20)
    } else {
        api.getForumsPosts(groupId, page, 20)
    }

    /**
     * The request and the mapping run on the io scheduler and results arrive on the main thread;
     * doOnTerminate clears the refresh spinner whether the call succeeds or fails.
     */
    private fun loadPosts(page: Int) {
        val subscribe = fetchPosts(page)
            .compose(ResponseMapper())
            .map {
                // Tagged posts are shown ahead of the page's regular posts
                if (it.data.isNotEmpty()) {
                    // Tagged posts are merged only into a non-empty page. For example, 20 regular
                    // posts plus 2 tagged ones give 22 items, with the tagged pair at indices 0
                    // and 1.
                    val tagList = it.tagPosts?.data
                    if (!tagList.isNullOrEmpty()) {
                        val items = ArrayList<ForumPost>(it.data)
                        items.addAll(0, tagList)
                        it.data = items
                    }
                }

                // Post metadata is bound only while a context is attached; without one the call is
                // skipped.
                context?.let { ctx ->
                    ForumUtils.bindPostMeta(it.data, ctx, from = ForumPost.FROM_GROUP)
                }

                it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate {
                srlList.isRefreshing = false
            }
        // Ads are inserted with offset 0 for page 1 and adapter.size() otherwise, so with 20 rows
        // shown, page 2 starts counting at 20. Only the ForumPost entries of the result are kept.
        subscribeSimple(subscribe, success = { result ->
            if (page == 1) {
                adapter.markComplete()

                // An empty first page shows the retry view instead of a blank list.
                if (result.data.isEmpty()) {
                    reloadViewList.visibility = View.VISIBLE
                    reloadViewList.showRetryButton()
                } else {
                    reloadViewList.visibility = View.GONE
                }
            }
            val list = omNativeAdForumListAdsManager
                .insertAds(if (page == 1) 0 else adapter.size(), result.data, ForumPost::class.java.name)
                .filterIsInstance<ForumPost>()

            adapter.setPageItems(page, list)
        }, fail = { _, _ ->
            // A failure keeps the rows already loaded and shows the error footer.
            adapter.showErrorFooter()
            if (page == 1 && adapter.size() == 0) {
                // If page 1 fails while rows are already present, for example after a
                // pull-to-refresh, those rows stay visible with only the error footer.
                reloadViewList.visibility = View.VISIBLE
                reloadViewList.showRetryButton()
            }
        })
    }

    @Subscribe(
        tags = [Tag("new_forum_post_added")],
        thread = EventThread.MAIN_THREAD
    )
    fun onNewPostAdded(forumPost: ForumPost) {
        // Rows are matched by uuid, so a post with a missing or empty uuid is ignored; the post
        // must also belong to this group by topicId or topic.id.
        val uuid = forumPost.uuid ?: return

        if (uuid.isEmpty()) return

        if (forumPost.topicId != groupId && forumPost.topic?.id != groupId) return

        adapter.items.forEachIndexed { index, item ->
            if (forumPost.uuid == item.uuid) {
                // The id and baby are copied from the event. Photos and video are replaced only
                // when present, so a null in the event keeps the row's current media.
                item.id = forumPost.id
                item.baby = forumPost.baby

                if (forumPost.photos != null) {
                    item.photos = forumPost.photos
                }

                if (forumPost.singleVideo != null) {
                    item.singleVideo = forumPost.singleVideo
                }

                // Adapter positions are offset by header rows; with one header, item index 3 is
                // position 4.
                adapter.notifyItemChanged(index + adapter.headerCount)
            }
        }
    }

    @Subscribe(
        tags = [Tag("post_video_too_large")],
        thread = EventThread.MAIN_THREAD
    )
    fun onPostVideoTooLarge(postUUID: String) {
        // Only the first row with this uuid is removed, and then the whole list is redrawn.
        val forumPost = adapter.items.firstOrNull {
            it.uuid == postUUID
        } ?: return

        adapter.items.remove(forumPost)
        adapter.notifyDataSetChanged()

        showSnackbar(R.string.upload_video_too_large)
    }

    @Subscribe(
        tags = [Tag("remove_favorite_forum_post")],
        thread = EventThread.MAIN_THREAD
    )
    fun onCancelFavoriteForumPost(forumPost: ForumPost) {
        // Only topicId is compared here, while onFavoriteForumPost compares topic.id.
        if (forumPost.id.isNullOrEmpty()) return

        if (forumPost.topicId == groupId) {
            adapter.items.forEach {
                if (it.id == forumPost.id) {
                    it.isFavorite = false
                }
            }
        }

    }

    @Subscribe(
        tags = [Tag("add_favorite_forum_post")],
        thread = EventThread.MAIN_THREAD
    )
    fun onFavoriteForumPost(forumPost: ForumPost) {
        // The group is matched through topic.id only, and isFavorite is set on every row with the
        // same id.
        if (forumPost.id.isNullOrEmpty()) return

        if (forumPost.topic?.id == groupId) {
            adapter.items.forEach {
                if (it.id == forumPost.id) {
                    it.isFavorite = true
                }
            }
        }
    }

    @Subscribe(
        tags = [Tag("forum_post_delete")],
        thread = EventThread.MAIN_THREAD
    )
    fun onPostDeleted(forumPost: ForumPost) {
        // The group matches through topicId or topic.id; PostIdMatcher removes the first row whose
        // id equals the deleted post's id.
        if (forumPost.id.isNullOrEmpty()) return

        if (forumPost.topicId == groupId || forumPost.topic?.id == groupId) {
            adapter.removeFirstMatching(PostIdMatcher(forumPost))
        }

    }

    @Subscribe(
        tags = [Tag("new_offline_forum_post_added")],
        thread = EventThread.MAIN_THREAD
    )
    fun onNewOfflinePostAdded(forumPost: ForumPost) {
        // This local groupId shadows the field, hence this.groupId below; a post with neither
        // topicId nor topic.id yields null and never matches.
        val groupId = forumPost.topicId ?: forumPost.topic?.id
        // Offline posts are prepended only to the new listing, never to hot, and they hide the
        // retry view because the list is no longer empty.
        if (groupId == this.groupId && !isHot) {
            adapter.addItem(0, forumPost)

            if (reloadViewList.visibility == View.VISIBLE) {
                reloadViewList.visibility = View.GONE
            }
        }
    }

    @Subscribe(
        tags = [Tag("forum_post_locked")],
        thread = EventThread.MAIN_THREAD
    )
    fun onPostLocked(postLockedEvent: PostLockedEvent) {
        val uuid = postLockedEvent.post.uuid ?: return

        if (uuid.isEmpty()) return

        if (postLockedEvent.post.topicId != groupId && postLockedEvent.post.topic?.id != groupId) return

        // Removal runs after a 1000 ms delay on the main thread.
        Observable.just(1)
            .delay(1000, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle(this)
            .subscribe {
                // The snackbar appears only when a row was actually removed and the event carries
                // a message.
                if (adapter.removeFirstMatching { it.uuid == postLockedEvent.post.uuid }) {
                    postLockedEvent.message?.let {
                        showSnackbar(it)
                    }
                }
            }
    }

    @Subscribe(
        tags = [Tag("add_forum_comment")],
        thread = EventThread.MAIN_THREAD
    )
    fun onCommentAdded(event: PostCommentAddedEvent) {
        // Every row whose id equals event.postId gets one more comment and is redrawn.
        if (event.topicId != groupId) return

        adapter.items.forEachIndexed { index, post ->
            if (event.postId == post.id) {
                post.commentCount++
                adapter.notifyItemChanged(index + adapter.headerCount)
            }
        }
    }

    @Subscribe(
        tags = [Tag("add_forum_comment_replay")],
        thread = EventThread.MAIN_THREAD
    )
    fun onCommentReplyAdded(event: PostCommentReplyAddedEvent) {
        // Replies raise the same commentCount as top-level comments.
        if (event.topicId != groupId) return

        adapter.items.forEachIndexed { index, post ->
            if (event.postId == post.id) {
                post.commentCount++
                adapter.notifyItemChanged(index + adapter.headerCount)
            }
        }
    }

    @Subscribe(tags = [Tag("follow_forum_user")], thread = EventThread.MAIN_THREAD)
    fun onFollowUser(user: User) {
        // Follow state lives on each post's author, so every post by this user is updated and the
        // whole list is redrawn.
        if (user.id.isNullOrEmpty()) return

        adapter.forEachItem(FollowAuthorPosts(user))
        adapter.notifyDataSetChanged()

    }

    @Subscribe(tags = [Tag("cancel_follow_forum_user")], thread = EventThread.MAIN_THREAD)
    fun onCancelFollowUser(user: User) {
        // Works like onFollowUser but goes through UnfollowAuthorPosts, which clears isFollow.
        if (user.id.isNullOrEmpty()) return

        adapter.forEachItem(UnfollowAuthorPosts(user))
        adapter.notifyDataSetChanged()
    }

    @Subscribe(tags = [Tag("like_forum_post")], thread = EventThread.MAIN_THREAD)
    fun onLikePost(post: ForumPost) {
        if (post.id.isNullOrEmpty()) return

        // The group is matched through topic.id only.
        if (post.topic?.id != groupId) return

        adapter.items.forEachIndexed { index, item ->
            if (item.id == post.id) {
                item.isLiked = true
                item.likesCount++

                val me = UserHelper.instance.loadMySelf()
                // The current user, when loadMySelf returns one, is put at the head of likes; a
                // null likes list is left alone.
                val user = me?.toUser()
                if (user != null) {
                    item.likes?.add(0, user)
                }

                adapter.notifyItemChanged(index + adapter.headerCount)
            }
        }
    }

    @Subscribe(tags = [Tag("cancel_like_form_post")], thread = EventThread.MAIN_THREAD)
    fun onCancelLikePost(post: ForumPost) {
        if (post.id.isNullOrEmpty()) return

        if (post.topic?.id != groupId) return

        adapter.items.forEachIndexed { index, item ->
            if (item.id == post.id) {
                item.isLiked = false
                item.likesCount--

                if (item.likesCount < 0) {
                    item.likesCount = 0
                }

                val me = UserHelper.instance.loadMySelf()
                if (me != null) {
                    // Only the first entry with the current user's id is removed; -1 means there
                    // is no such entry or no likes list.
                    val meIndex = item.likes?.indexOfFirst { it.id == me.id } ?: -1
                    if (meIndex >= 0) {
                        item.likes?.removeAt(meIndex)
                    }
                }

                adapter.notifyItemChanged(index + adapter.headerCount)
            }
        }
    }
}
