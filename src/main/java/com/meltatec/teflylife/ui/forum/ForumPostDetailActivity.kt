/*
 * Shows one forum post with its poll, hot comments and paged comments, and lets the user like,
 * vote, comment or reply, share, favorite, follow the author, report or delete. onCreate takes the
 * post from the intent (a parcel or just an id) and bindPost wires the views. loadPost then
 * fetches the detail, and updatePost stores it and calls loadPostDetail, which refetches the post
 * through the vote mappers and loads hot comments ahead of comment page 1. Most user actions post
 * an RxBus event, and this activity's own @Subscribe handlers apply those events to the `post`
 * field and the adapter, so this screen and other subscribers update the same way. Shared state is
 * `post`, the adapter's item list and dataStartPosition, and the reply-target fields.
 */
package com.meltatec.teflylife.ui.forum

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.ArticleComment
import com.meltatec.teflylife.data.model.ForumCommentListResult
import com.meltatec.teflylife.data.model.ForumCommentResult
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.ForumPostResult
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.voteItems
import com.meltatec.teflylife.data.model.followCount
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.ui.timeline.PostCommentAddedEvent
import com.meltatec.teflylife.ui.timeline.PostCommentReplyAddedEvent
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.RequestUtils
import com.onemenaapp.teflylife.R
import kotlin.jvm.internal.Ref.IntRef
import org.joda.time.DateTime
import unnamed.AnalyticsEvent
import unnamed.bindLifecycle
import com.hwangjr.rxbus.RxBus
import unnamed.logEvent
import unnamed.save
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppSettings
import com.meltatec.teflylife.base.DelegateToolbarActivity
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.forumPostCount
import com.meltatec.teflylife.ui.common.unregisterSafely
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.ui.share.ShareDialog
import com.meltatec.teflylife.ui.share.ShareHelper
import com.meltatec.teflylife.ui.timeline.CommentRemoveEvent
import com.meltatec.teflylife.ui.widget.ResizeLayout
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.setOnTextChanged
import com.meltatec.teflylife.utils.subscribeInternal
import com.meltatec.teflylife.utils.subscribeSilently
import com.meltatec.teflylife.utils.subscribeSimple
import com.meltatec.teflylife.utils.subscribeWithContext
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_forum_post_detail.*
import unnamed.AnalyticsTracker
import unnamed.ExposureTracker
import unnamed.ForumCommentAdapter
import unnamed.NativeAdsPlacer
import org.parceler.Parcels
import unnamed.RealmHelper
import unnamed.ResponseMapper
import unnamed.StartupTrace as Trace
import unnamed.UserLogReporter

/**
 * The RxBus handlers below only run between the register call at the end of bindPost and the
 * unregister in onDestroy.
 */
class ForumPostDetailActivity : DelegateToolbarActivity() {

    /**
     * Null until onCreate unwraps the intent parcel. updatePost and the post request in
     * loadPostDetail replace it. The menu, like, follow, favorite and comment handlers all read
     * it.
     */
    private var post: ForumPost? = null

    // Comment currently being replied to, if any
    private var replyComment: ArticleComment? = null
    /**
     * When non-null, commentAddedCallback posts a reply event for this id instead of a plain
     * comment event, then clears it.
     */
    private var replyCommentId: String? = null

    fun onClickPostArticleMore(view: View, id: Long) {

    }

    fun onClickPostArticleCommentOnly(view: View, id: Long) {

    }

    fun onClickPostArticleUpAction(view: View, id: Long) {

    }

    fun onClickPostArticleDownAction(view: View, id: Long) {

    }

    fun onClickLinkActionCancel(view: View?, link: String?) {

    }

    fun onClickLinkActionConfirm(view: View?, link: String?) {

    }

    fun onClickLinkActionLink(view: View?, link: String?) {

    }


    fun getLayout(): Int {
        return R.layout.activity_forum_post_detail
    }

    fun onClickPostArticlePhoto(view: View, position: Int) {

    }

    fun onClickPostArticleSingleImage(view: View, id: Long) {
    }

    /**
     * Dismisses the dialog, then calls unFollowUser. On success it posts cancel_follow_forum_user
     * with the post's author so onCancelFollowUser clears the follow flag, then shows a toast.
     * Errors go to showMessage.
     */
    private fun unFollowUserListener(userId: String) = DialogInterface.OnClickListener { dialog, _ ->
        dialog.dismiss()
        RequestUtils.subscribe(api.unFollowUser(userId).bindLifecycle(this), true, this, {
            post?.user?.let { user -> RxBus.get().post("cancel_follow_forum_user", user) }
            showToast(R.string.sucess_cancel_follow_user)
            // Keeps the locally stored follow count of the signed-in user in step with the server,
            // so the profile needs no refetch.
            UserHelper.instance.mySelf?.let { self ->
                self.followCount = self.followCount - 1
                self.save()
            }
        }, { _, message -> showMessage(message) })
    }

    private val dismissListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

    /**
     * Writes the chosen index into the IntRef, so whoever built the dialog can read the choice
     * after it closes.
     */
    private fun selectItemListener(selected: IntRef) = DialogInterface.OnClickListener { _, which ->
        selected.element = which
    }

    // True when the user is the logged-in user
    private val isMySelf: (User) -> Boolean = {
        !it.id.isNullOrEmpty() && it.id == UserHelper.instance.mySelf?.id
    }

    /**
     * Matches the comment whose id equals the event's parentId, which is the comment the new reply
     * belongs to.
     */
    private fun isRepliedComment(event: PostCommentReplyAddedEvent): (ArticleComment) -> Boolean = {
        it.id == event.parentId
    }

    private val ignoreError: (Int, String) -> Unit = { _, _ -> }

    private val logError: (Int, String) -> Unit = { _, errorMessage ->
        DebugLog.error("ForumPostDetail", errorMessage)
    }

    private val ignoreResult: (ForumPostResult) -> Unit = { }

    /**
     * The analytics choice must read replyComment before it is cleared a few lines down. With no
     * reply target (or one without a user id) it logs a top-level comment, otherwise a reply.
     */
    private fun commentAddedCallback(postId: String): (ForumCommentResult) -> Unit = {
        if (replyComment?.user?.id.isNullOrEmpty()) {
            logEvent(AnalyticsEvent.comm_comment_s)
        } else {
            logEvent(AnalyticsEvent.comm_reply_s)
        }
        findViewById<EditText>(ViewIds.etForumComment).setText(null)
        replyComment = null
        if (replyCommentId != null) {
            RxBus.get().post("add_forum_comment_replay",
                    PostCommentReplyAddedEvent(post?.topic?.id, postId, replyCommentId!!, it.data))
            replyCommentId = null
        } else {
            RxBus.get().post("add_forum_comment",
                    PostCommentAddedEvent(post?.topic?.id, postId, it.data))
        }
    }

    /**
     * Every returned comment is flagged hot. The reply and removal handlers check isHot to decide
     * whether the adapter's dataStartPosition must move.
     */
    private fun hotCommentsMapper(result: ForumCommentListResult): ForumCommentListResult {
        // totalCount is ForumDialogs.countAllComments over the returned comments, replacing the count
        // the result arrived with.
        result.totalCount = ForumDialogs.countAllComments(result.data)
        for (comment in result.data) {
            comment.isHot = true
        }
        return result
    }

    /**
     * Derives poll state from the items. voted becomes true if any item has isVote, and each
     * voteCount is added onto allBallots. voteInvalidate is true once createAt plus six days lies
     * in the past. For example, a post created seven days ago is closed, one created five days ago
     * is not.
     */
    private fun forumVoteMapper(post: ForumPostResult): ForumPostResult {
        var postVote = post.data.voteItems
        post.data.voted = false
        if (postVote != null)
            if (postVote.isNotEmpty()) postVote.forEachIndexed { index, forumVoteItem ->
                if (forumVoteItem.isVote) post.data.voted = true
                // This adds onto whatever allBallots the result arrived with. Items holding 3 and
                // 5 votes add 8, so the mapper must run once per fresh result.
                post.data.allBallots += forumVoteItem.voteCount
            }

        post.data.createAt?.let {
            post.data.voteInvalidate = DateTime(it).plusDays(6).isBeforeNow
        }

        return post
    }



    /**
     * Set by App.appComponent.inject in onCreate, which runs before bindPost and loadPost use it.
     */
    @Inject
    lateinit var api: Api

    /**
     * showNativeAd takes at most one ad from it per bind.
     */
    @Inject
    lateinit var omNativeAdArticleListManager: NativeAdsPlacer

    /**
     * Created in bindPost. It stays null if onCreate finishes early, which is why every handler
     * uses safe calls on it.
     */
    private var detailAdapter: ForumCommentAdapter? = null

    /**
     * Snapshot of the reply target's id taken in sendComment. The success callback calls
     * setReplyComment(null) first, so it relies on this copy to pick the reply event.
     */
    private var replyToId: String? = null

    /**
     * Hot comments from the last loadPostDetail. Load-more passes them to loadComments so the same
     * comments are not shown twice.
     */
    private var comments: List<ArticleComment>? = null

    /**
     * Started in onCreate. stopLoadTrace reports it once: as success from updatePost, or as
     * failure from onDestroy if the post never loaded.
     */
    private var loadTrace: Trace? = null

    private val exposureTracker = ExposureTracker()

    /**
     * Closes the screen only when the deleted post is this one. An empty id never matches.
     */
    @Subscribe(tags = [Tag("forum_post_delete")], thread = EventThread.MAIN_THREAD)
    fun onPostDeleted(post: ForumPost) {
        val postId = post.id
        if (!postId.isNullOrEmpty() && postId == this.post?.id) {
            finish()
        }
    }

    /**
     * Fired by this screen's like button before the request is sent, so the UI updates at once. It
     * marks the post liked, puts the signed-in user first in likes, bumps likesCount, rebinds the
     * adapter header and the like icon, and rebuilds the menu.
     */
    @Subscribe(tags = [Tag("like_forum_post")], thread = EventThread.MAIN_THREAD)
    fun onLikePost(post: ForumPost) {
        val postId = post.id
        if (postId.isNullOrEmpty() || postId != this.post?.id) {
            return
        }

        this.post?.liked = true
        val myself = UserHelper.instance.loadMySelf()
        if (myself != null) {
            val user = myself.toUser()
            if (user != null) {
                this.post?.likes?.add(0, user)
            }
        }

        this.post?.let {
            it.likesCount = it.likesCount + 1
            detailAdapter?.setPost(it)
            ivForumCommentLike.isSelected = it.liked
        }

        invalidateOptionsMenu()
    }

    /**
     * Mirror of onLikePost. It removes every likes entry whose id equals the signed-in user's id
     * and lowers likesCount by one.
     */
    @Subscribe(tags = [Tag("cancel_like_form_post")], thread = EventThread.MAIN_THREAD)
    fun onCancelLikePost(post: ForumPost) {
        val postId = post.id
        if (postId.isNullOrEmpty() || postId != this.post?.id) {
            return
        }

        this.post?.liked = false
        this.post?.likes?.removeAll { it.id == UserHelper.instance.loadMySelf()?.id }

        this.post?.let {
            it.likesCount = it.likesCount - 1
            detailAdapter?.setPost(it)
            ivForumCommentLike.isSelected = it.liked
        }

        invalidateOptionsMenu()
    }

    /**
     * Null or blank ids are ignored. Every adapter item with the same id is marked liked and its
     * likeCount is raised by one before a full redraw.
     */
    @Subscribe(tags = [Tag("add_forum_post_comment_like")], thread = EventThread.MAIN_THREAD)
    fun onAddCommentLike(comment: ArticleComment) {
        val id = comment.id ?: return
        if (id.isBlank()) {
            return
        }

        detailAdapter?.items?.filter {
            it.id == comment.id
        }?.forEach {
            it.liked = true
            it.likeCount = it.likeCount + 1
        }

        detailAdapter?.notifyDataSetChanged()
    }

    /**
     * Only the post's author gets follow = true, but the adapter and menu are refreshed for any
     * non-empty user id, so the follow and unfollow items swap.
     */
    @Subscribe(tags = [Tag("follow_forum_user")], thread = EventThread.MAIN_THREAD)
    fun onFollowUser(user: User) {
        val id = user.id
        if (id != null && id.isNotEmpty()) {

            if (post?.user?.id == user.id) {
                post?.user?.follow = true
            }

            post?.let {
                detailAdapter?.setPost(it)
            }

            invalidateOptionsMenu()
        }
    }

    @Subscribe(tags = [Tag("cancel_follow_forum_user")], thread = EventThread.MAIN_THREAD)
    fun onCancelFollowUser(user: User) {
        val id = user.id
        if (id != null && id.isNotEmpty()) {
            if (post?.user?.id == user.id) {
                post?.user?.follow = false
            }

            post?.let {
                detailAdapter?.setPost(it)
            }

            invalidateOptionsMenu()
        }
    }

    /**
     * Bumps commentCount and makes the new comment the TYPE_NEW_HEADER row. If the list is empty,
     * or holds only the TYPE_EMPTY placeholder, the list is replaced by the new comment and the
     * background is restored.
     */
    @Subscribe(tags = [Tag("add_forum_comment")], thread = EventThread.MAIN_THREAD)
    fun onCommentAdded(event: PostCommentAddedEvent) {
        if (event.postId == post?.id) {
            this.post?.let {
                it.commentCount = it.commentCount + 1
            }

            detailAdapter?.let { adapter ->
                val items = adapter.items
                if (items != null && (items.isEmpty() || (items.size == 1 && items.getOrNull(0)?.extraType == ArticleComment.TYPE_EMPTY))) {
                    event.comment.apply {
                        extraType = ArticleComment.TYPE_NEW_HEADER
                    }
                    detailAdapter?.clearItems()
                    detailAdapter?.addItem(0, listOf(event.comment))
                    detailAdapter?.notifyDataSetChanged()
                    refreshForumPostDetail.setBackgroundColor(ContextCompat.getColor(this, R.color.normal_background))
                    return
                }

                // Otherwise the current header row is found. The `?: 0` only applies when the
                // adapter or its items are null. If no row has TYPE_NEW_HEADER, indexOfFirst gives
                // -1 and nothing is inserted.
                val pos = detailAdapter?.items?.indexOfFirst {
                    it.extraType == ArticleComment.TYPE_NEW_HEADER
                } ?: 0

                // Example: for items [hot A, hot B, C as header, D], pos is 2. C is demoted to
                // TYPE_NORMAL and the new comment is inserted at 2 as the new header.
                if (pos >= 0) {
                    detailAdapter?.items?.get(pos)?.let {
                        it.extraType = ArticleComment.TYPE_NORMAL
                        event.comment.apply {
                            extraType = ArticleComment.TYPE_NEW_HEADER
                        }

                        // When the demoted row is a hot comment, the adapter's dataStartPosition
                        // is advanced by one along with the insert.
                        if (it.isHot) {
                            detailAdapter!!.dataStartPosition += 1
                        }

                        detailAdapter?.insertItem(pos, event.comment)
                        detailAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Adds the reply under its parent comment found by id, bumps the post's commentCount, and
     * rebinds the post so the header count refreshes. The `!!` needs `post` to be loaded before
     * any reply event for this post id arrives.
     */
    @Subscribe(tags = [Tag("add_forum_comment_replay")], thread = EventThread.MAIN_THREAD)
    fun onCommentReplyAdded(event: PostCommentReplyAddedEvent) {
        if (event.postId == post?.id) {
            this.post!!.commentCount += 1

            detailAdapter?.let { adapter ->
                val comment = adapter.findFirst { it.id == event.commentId }

                if (comment != null) {
                    // A hot parent shifts dataStartPosition by one, matching the reply added
                    // beneath it.
                    if (comment.isHot) {
                        detailAdapter!!.dataStartPosition += 1
                    }
                    comment.comments?.add(event.reply)
                }
            }

            detailAdapter?.setPost(this.post!!)
        }
    }

    /**
     * Removes only the first adapter item with the removed comment's id. A hot one moves
     * dataStartPosition back by one.
     */
    @Subscribe(tags = [Tag("remove_forum_post_comment")], thread = EventThread.MAIN_THREAD)
    fun onCommentRemoved(event: CommentRemoveEvent) {
        val comment = detailAdapter?.items?.firstOrNull { it.id == event.comment.id }

        if (comment != null) {
            if (comment.isHot) {
                detailAdapter!!.dataStartPosition -= 1
            }
            detailAdapter?.items?.remove(comment)
            detailAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Looks up the parent by event.parentCommentId, then the reply inside it. Nothing changes
     * unless both are found.
     */
    @Subscribe(tags = [Tag("remove_forum_post_reply")], thread = EventThread.MAIN_THREAD)
    fun onCommentReplyRemoved(event: CommentRemoveEvent) {
        val comment = detailAdapter?.items?.firstOrNull { it.id == event.parentCommentId }
        val reply = comment?.comments?.firstOrNull { it.id == event.comment.id }

        if (reply != null) {

            if (comment?.isHot == true) {
                detailAdapter!!.dataStartPosition -= 1
            }

            comment?.comments?.remove(reply)
            detailAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The trace starts before anything else, so it also covers layout inflation and injection.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadTrace = Trace.start("app_post_start")
        setContentView(R.layout.activity_forum_post_detail)
        setTitle(R.string.forum_post_detail)

        // The full post comes as a parcel under "forum_post". When it is missing, only the id
        // under "forum_post_id" is used, and `post` stays null until loadPost returns.
        post = Parcels.unwrap(intent.getParcelableExtra("forum_post"))

        App.appComponent.inject(this)

        val postId = post?.id ?.let {
            it
        } ?: let {
            intent.getStringExtra("forum_post_id")
        }

        // Without any id there is nothing to load. Finishing here skips bindPost, so the views,
        // adapter and RxBus registration are never set up.
        if (postId.isNullOrEmpty()) {
            finish()
            return
        }

        bindPost(post)
        loadPost(postId)
    }

    /**
     * Registration happens only in bindPost, which onCreate may have skipped. The trace is
     * reported as failed only if updatePost never stopped it.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().also {
            it.unregisterSafely(this@ForumPostDetailActivity)
        }
        stopLoadTrace(false)
    }

    /**
     * Sets up the list, the adapter callbacks, the comment box, the like, send and share buttons,
     * then registers for RxBus and places an ad. `post` may be null here when only an id was
     * passed, so everything uses safe calls.
     */
    private fun bindPost(post: ForumPost?) {
        // Log the detail view together with where it was opened from
        AnalyticsTracker.logEventWithArguments(this,
            AnalyticsEvent.comm_card_detail,
            Argument("from", (this.post?.from ?: 0).toString())
        )

        // Setup list related
        refreshForumPostDetail.setColorSchemeResources(R.color.colorAccent)
        refreshForumPostDetail.setOnRefreshListener {
            loadPostDetail()
        }
        // Change animations are turned off, so the in-place updates used by voting and the
        // notifyDataSetChanged calls redraw rows without a change animation.
        rvForumPostDetail.itemAnimator?.setChangeDuration(0L)

        (rvForumPostDetail.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        detailAdapter = ForumCommentAdapter()

        // The adapter gives the next page number. The hot comments go along so they are filtered
        // from later pages too.
        detailAdapter?.setOnLoadMoreListener {
            loadComments(it, comments)
        }

        // Tapping a comment makes it the reply target (changing the hint) and opens the keyboard.
        detailAdapter?.setOnCommentClick {
            setReplyComment(it)
            AppUtils.showKeyboard(etForumComment)
        }

        // The adapter reports a tapped poll item as (postId, itemId). Voting runs only after
        // AccountBinder confirms a signed-in account.
        detailAdapter?.setOnUrlClick { postId, itemId ->
            AccountBinder.startActivityForSuccess(this) {
                voteForum(postId, itemId)
            }
        }

        detailAdapter?.setPost(post)
        rvForumPostDetail.adapter = detailAdapter
        rvForumPostDetail.layoutManager = LinearLayoutManager(this)
        exposureTracker.track(rvForumPostDetail, "forum_detail")

        // The keyboard's send action goes through the same sign-in gate as the send button and
        // consumes the event.
        etForumComment.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                AccountBinder.startActivityForSuccess(this) {
                    sendComment()
                }
                true
            } else {
                false
            }
        }

        // Empty input shows the share button, otherwise the send button
        etForumComment.setOnTextChanged { s, start, before, count ->
            if (etForumComment.text.isNullOrBlank()) {
                ivForumCommentShare.visibility = View.VISIBLE
                ivForumCommentSend.visibility = View.GONE
            } else {
                ivForumCommentShare.visibility = View.GONE
                ivForumCommentSend.visibility = View.VISIBLE
            }
        }

        // Hiding the keyboard drops any reply target, so the next message is a plain comment.
        forumPostDetailRootLayout.setOnSoftKeyboardListener(object :
            ResizeLayout.OnSoftKeyboardListener {

            override fun onKeyboardShown() {}

            override fun onKeyboardHidden() {
                setReplyComment(null)
            }
        })

        // Like post
        ivForumCommentLike.isSelected = post?.liked ?: false

        // The bus event goes out before the request, so onLikePost or onCancelLikePost updates the
        // screen right away. If `post` is null, liked is neither true nor false and the click does
        // nothing.
        ivForumCommentLike.setOnThrottledClick {
            AccountBinder.startActivityForSuccess(this) {
                if (this.post?.liked == true) {
                    RxBus.get().post("cancel_like_form_post", this.post)
                    this.post?.id?.let {
                        unlikePost(it)
                    }
                } else if (this.post?.liked == false) {
                    RxBus.get().post("like_forum_post", this.post)
                    this.post?.id?.let {
                        likePost(it)
                    }
                }
            }
        }

        ivForumCommentSend.setOnThrottledClick {
            AccountBinder.startActivityForSuccess(this) {
                sendComment()
            }
        }

        // Shares the post's web URL. Nothing happens until the post has an id.
        ivForumCommentShare.setOnThrottledClick {
            this.post?.id?.let { id ->
                UserLogReporter.instance.reportShare(this.post?.id, "topic")
                val shareUrl = ShareHelper.getPostShareUrl(id)
                ShareDialog.newInstance(this@ForumPostDetailActivity, shareUrl, ShareDialog.ContentType.forum_post).show()
            }
        }

        // Registration comes last, so every view and the adapter exist before a handler can run.
        RxBus.get().register(this)

        showNativeAd()
    }

    /**
     * The null check and reset make sure the trace is stopped at most once.
     */
    private fun stopLoadTrace(success: Boolean) {
        if (loadTrace != null) {
            loadTrace?.stop(success, this)
            loadTrace = null
        }
    }

    /**
     * First fetch after onCreate. Success hands over to updatePost. The error message is always
     * shown as a snackbar, and code 15 also reveals forumPostDetailEmptyView.
     */
    private fun loadPost(postId: String) {
        api.getForumsPostDetail(postId).bindLifecycle(this)
            .subscribeInternal(true, this, {
                updatePost(it.data)
            }, { error, message ->
                if (error == 15) {
                    forumPostDetailEmptyView.visibility = View.VISIBLE
                }
                showSnackbar(message)
            })
    }

    /**
     * Runs two independent requests. One refreshes the post with poll state, the other loads hot
     * comments and then page 1. Returns early when `post` has no id.
     */
    private fun loadPostDetail() {
        val postId = post?.id
        ?: return

        // Load detail
        val singlePost = api.getForumsPostDetail(postId).bindLifecycle(this)
                .flatMap(ResponseMapper<ForumPostResult>())
                .subscribeOn(Schedulers.io())
                // the poll's ballot total and whether it has closed
                .map { forumVoteMapper(it) }
                .map { result ->
                    val votedItem = result.data?.votedItem
                    // Marks the item named by votedItem, and sets voted from whether votedItem
                    // exists. This replaces the voted value forumVoteMapper just computed.
                    result.data?.voteItems?.firstOrNull { it.id == votedItem }?.vote = true
                    result.data?.voted = votedItem != null
                    result
                }
                .observeOn(AndroidSchedulers.mainThread())

        // On success the refreshed post replaces the field and the adapter header. Errors are
        // dropped and the previous post stays on screen.
        singlePost.subscribeSimple({
            post = it.data
            detailAdapter?.setPost(post!!)
        }, { _, _ -> })

        // Load hot comments
        val singleComment = api.getForumPostHotComments(postId).flatMap(ResponseMapper<ForumCommentListResult>())
            .bindLifecycle(this)
            .subscribeOn(Schedulers.io())
            .map { result ->
                val list = arrayListOf<ArticleComment>()

                // Only comments flagged isHot are kept, and totalCount is set to how many remain.
                result.data?.forEach {
                    if (it.isHot) {
                        list.add(it)
                    }
                }

                val hotComment = ForumCommentListResult()
                hotComment.totalCount = list.size
                hotComment.data = list
                hotComment
            }
            .observeOn(AndroidSchedulers.mainThread())

        // With hot comments, the first one becomes the TYPE_HIGH_QUALITY_HEADER row and
        // dataStartPosition is set to their count. For example, 3 hot comments give 3. Page 1
        // follows either way, without the hot list if the request failed.
        singleComment.subscribeSimple({
            if (!it.data.isEmpty()) {
                it.data.get(0).extraType = ArticleComment.TYPE_HIGH_QUALITY_HEADER
                detailAdapter?.dataStartPosition = it.totalCount
            }
            comments = it.data
            loadComments(1, it.data)
        }, { code, _ ->
            loadComments(1, null)
        })
    }

    /**
     * Order matters. The post is stored and shown, paging is reset, then loadPostDetail reloads
     * comments from page 1 and the menu is rebuilt for the loaded author and favorite state.
     */
    private fun updatePost(post: ForumPost?) {
        this.post = post
        detailAdapter?.setPost(post)
        detailAdapter?.resetPaging()
        loadPostDetail()
        invalidateOptionsMenu()

        stopLoadTrace(true)
    }

    override fun shouldShowMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_forum_post_detail, menu)
        return true
    }

    override fun onCreateMenu(menu: Menu): Boolean {
        post?.let {
            // The viewer counts as author only when the author id is non-empty and equals the
            // signed-in user's id. The author sees only delete among these items. Others see
            // report, one of collect and cancel collect, and one of follow and cancel follow.
            val isPostAuthor = (it.user?.id ?.isNotEmpty() == true)
                    && UserHelper.instance.loadMySelf()?.id == post?.user?.id

            menu.findItem(R.id.action_delete)?.isVisible = isPostAuthor
            menu.findItem(R.id.action_report)?.isVisible = !isPostAuthor
            menu.findItem(R.id.action_collect)?.isVisible = !it.favorite && !isPostAuthor
            menu.findItem(R.id.action_cancel_collect)?.isVisible = it.favorite && !isPostAuthor
            menu.findItem(R.id.action_cancel_follow)?.isVisible = it.user?.follow == true && !isPostAuthor
            menu.findItem(R.id.action_follow)?.isVisible = it.user?.follow != true && !isPostAuthor
        }
        return true
    }

    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        item ?: return true

        when (item.itemId) {
            R.id.action_share -> {
                AnalyticsTracker.logEvent(this, AnalyticsEvent.comm_card_share)

                this.post ?.let {
                    it.id ?.let {
                        val shareUrl = ShareHelper.getPostShareUrl(it)
                        ShareDialog.newInstance(this@ForumPostDetailActivity, shareUrl, ShareDialog.ContentType.forum_post).show()
                    }
                }
            }

            R.id.action_follow -> {
                AccountBinder.startActivityForSuccess(this) {
                    followUser()
                }
            }

            R.id.action_cancel_follow -> {
                showCancelFollowDialog()
            }

            R.id.action_collect -> {
                AccountBinder.startActivityForSuccess(this) {
                    addFavorite()
                }
            }

            R.id.action_cancel_collect -> {
                removeFavorite()
            }

            // type starts at 0 to match the preselected item. It indexes ReportReason.values(), so
            // the order of R.array.report_type must follow the enum's constant order.
            R.id.action_report -> {
                var type = 0
                val dialog = createAlertBuilder(this).apply {
                    setTitle(R.string.report_this_forum_post)
                    setSingleChoiceItems(R.array.report_type, 0) { _, which ->
                        type = which
                    }
                    setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        AccountBinder.startActivityForSuccess(this@ForumPostDetailActivity) {
                            post?.id?.let {
                                reportPost(it, ReportReason.values()[type].name)
                            }
                        }
                    }
                    setNegativeButton(R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
                dialog.show()
            }

            R.id.action_delete -> {
                val dialog = createAlertBuilder(this).apply {
                    setMessage(R.string.ensure_delete)
                    setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        deletePost()
                    }
                    setNegativeButton(R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                }

                dialog.show()
            }
        }

        return true
    }

    /**
     * Loads one page of 20 comments. `data` holds hot comments: on page 1 they are put in front,
     * and on every page comments with the same id as a hot one are dropped from the page.
     */
    private fun loadComments(page: Int, data: List<ArticleComment>?) {
        post?.id?.let {
            var pageSize = 0
            val singleComment = api.getForumPostComments(it, page, 20)
                    .bindLifecycle(this)
                    .flatMap(ResponseMapper<ForumCommentListResult>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { response ->
                        pageSize = response.data.size
                        // Example: with hot [A] and page 1 returning [C, D], C becomes the
                        // TYPE_NEW_HEADER row and the result is [A, C, D]. pageSize is 2, which is
                        // below 20, so paging is marked complete.
                        if (page == 1 && !response.data.isEmpty()) {
                            response.data.get(0).extraType = ArticleComment.TYPE_NEW_HEADER
                        }

                        val intersect = arrayListOf<ArticleComment>()
                        val result = arrayListOf<ArticleComment>()
                        if (data != null) {
                            // Comments already shown above are dropped from this page
                            data.forEach { top ->
                                intersect.addAll(response.data.filter { it.id == top.id })
                            }

                            if (page == 1) {
                                result.addAll(data)
                            }
                        }
                        result.addAll(response.data)

                        if (intersect.isNotEmpty()) {
                            result.removeAll(intersect)
                        }

                        result
                    }

            singleComment.subscribeSimple({
                refreshForumPostDetail.isRefreshing = false
                if (page == 1) {
                    // Page 1 is inserted at position 1 of the adapter. Later pages go through
                    // addItem with their page number.
                    detailAdapter?.insertItems(1, it)
                    // Only the page's own comments as returned are counted, before hot duplicates
                    // are dropped; fewer than 20 means there are no more pages.
                    if (pageSize < 20) {
                        detailAdapter?.markComplete()
                    } else {
                        detailAdapter?.showIdleFooter()
                    }

                    // No rows at all puts in the TYPE_EMPTY placeholder and hides the footer.
                    // onCommentAdded later swaps the placeholder for the first new comment.
                    if ((detailAdapter?.size() ?: 0) == 0) {
                        detailAdapter?.appendItems(listOf(ArticleComment().apply {
                            extraType = ArticleComment.TYPE_EMPTY
                        }))
                        detailAdapter?.hideFooter()
                        refreshForumPostDetail.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                    } else {
                        refreshForumPostDetail.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
                    }

                } else {
                    detailAdapter?.addItem(page, it)
                }
            }, { code, msg ->
                refreshForumPostDetail.isRefreshing = false
                showSnackbar(msg)
            })

        }
    }

    /**
     * Only when native ads are enabled and the placer has an ad ready.
     */
    private fun showNativeAd() {
        if (AppSettings.isNativeAdEnabled()) {
            val nativeAd = omNativeAdArticleListManager.nextAd()
            if (nativeAd != null) {
                detailAdapter?.setNativeAd(nativeAd)
            }
        }
    }

    /**
     * On success the follow event lets onFollowUser flip the author's flag and the menu. The
     * signed-in user's followCount is raised by one and saved through RealmHelper.
     */
    private fun followUser() {
        val userId = this.post?.user?.id
        ?: return

        api.followUser(userId).bindLifecycle(this)
            .subscribeWithContext(this, {
                AnalyticsTracker.logEvent(this@ForumPostDetailActivity, AnalyticsEvent.comm_follow_s)
                this@ForumPostDetailActivity.post?.user?.let {
                    RxBus.get().post("follow_forum_user", it)
                }

                showSnackbar(R.string.sucess_follow_user)
                val user = UserHelper.instance.loadMySelf()
                if (user != null) {
                    user.followCount = user.followCount + 1

                    RealmHelper.save(user)
                }
            }, { _, msg ->
                showSnackbar(msg)
            })
    }

    /**
     * Asks for confirmation first. On success the cancel-follow event updates the author and menu,
     * and the stored followCount of the signed-in user drops by one.
     */
    private fun showCancelFollowDialog() {
        val userId = this.post?.user?.id
        ?: return

        createAlertBuilder(this).apply {
            setMessage(R.string.confirm_cancel_follow)
            setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                api.unFollowUser(userId).bindLifecycle(this@ForumPostDetailActivity)
                    .subscribeWithContext(this@ForumPostDetailActivity, {
                        post?.user?.let {
                            RxBus.get().post("cancel_follow_forum_user", it)
                        }

                        val user = UserHelper.instance.loadMySelf()
                        if (user != null) {
                            user.followCount = user.followCount - 1

                            RealmHelper.save(user)
                        }
                    }, { code, message ->
                        showSnackbar(message)
                    })
            }
            setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            show()
        }
    }

    /**
     * reason is the ReportReason constant's name as chosen in the report dialog.
     */
    private fun reportPost(postId: String, reason: String) {
        api.reportForumPost(postId, reason).bindLifecycle(this)
            .subscribeWithContext(this, {
                showSnackbar(R.string.report_succeed)
            }, { _, msg ->
                showSnackbar(msg)
            })
    }

    /**
     * On success the post is marked favorite, favoriteCount goes up by one, and the menu swaps
     * collect for cancel collect. The event tells other subscribers about the new favorite.
     */
    private fun addFavorite() {
        UserLogReporter.instance.reportCollect(this.post?.id, "topic")
        val postId = this.post?.id
        ?: return

        api.favoriteForumPost(postId).bindLifecycle(this)
            .subscribeWithContext(this, {
                AnalyticsTracker.logEvent(this@ForumPostDetailActivity, AnalyticsEvent.comm_favor_s)

                this@ForumPostDetailActivity.post!!.favorite = true
                this@ForumPostDetailActivity.post!!.favoriteCount += 1
                showSnackbar(R.string.favorite_post_success)
                invalidateOptionsMenu()

                RxBus.get().post("add_favorite_forum_post", this@ForumPostDetailActivity.post)
            }, { _, msg ->
                showSnackbar(msg)
            })
    }

    /**
     * Reverses addFavorite: clears favorite, lowers favoriteCount and rebuilds the menu.
     */
    private fun removeFavorite() {
        val postId = this.post?.id
        ?: return

        api.cancelFavoriteForumPost(postId).bindLifecycle(this)
            .subscribeWithContext(this, {
                this@ForumPostDetailActivity.post!!.favorite = false
                this@ForumPostDetailActivity.post!!.favoriteCount -= 1
                showSnackbar(R.string.success_cancel_favorite_post)
                invalidateOptionsMenu()

                RxBus.get().post("remove_favorite_forum_post", this@ForumPostDetailActivity.post)
            }, { _, msg ->
                showSnackbar(msg)
            })
    }

    /**
     * If the deleted post belongs to the signed-in user, their stored forumPostCount goes down by
     * one. The delete event lets other subscribers drop the post before this screen finishes.
     */
    private fun deletePost() {
        val postId = this.post?.id
        ?: return

        api.deleteForumPost(postId).bindLifecycle(this)
            .subscribeWithContext(this, {
                val user = UserHelper.instance.loadMySelf()
                if (post?.user?.id == user?.id && user != null) {
                    user.forumPostCount = user.forumPostCount - 1
                    RealmHelper.save(user)
                }

                RxBus.get().post("forum_post_delete", post)
                finish()
            }, { _, msg ->
                showSnackbar(msg)
            })
    }

    /**
     * null restores the default hint. Otherwise the hint names the user being replied to.
     */
    private fun setReplyComment(comment: ArticleComment?) {
        replyComment = comment
        if (replyComment != null) {
            etForumComment.hint = ResourceUtils.getFormattedString(R.string.replay_to_user, replyComment?.user?.name)
        } else {
            etForumComment.hint = ResourceUtils.getString(R.string.write_comment)
        }
    }

    /**
     * Blank text sends nothing. replyToId is copied before the request because the success path
     * clears the reply target before choosing which event to post.
     */
    private fun sendComment() {
        AppUtils.hideKeyboard(etForumComment)
        val commentText = etForumComment.text.toString()
        if (commentText.isBlank()) {
            return
        }
        val postId = post?.id
        ?: return

        replyToId = replyComment?.id

        UserLogReporter.instance.reportComment(postId, "topic")
        val single = api.addForumsComment(postId, commentText, null, replyToId)
                .bindLifecycle(this)

        single.subscribeWithContext(this, { result ->
            etForumComment.text = null
            AppUtils.hideKeyboard(etForumComment)
            setReplyComment(null)

            // The posted event is handled by this activity too: onCommentReplyAdded attaches the
            // reply under its parent, and onCommentAdded inserts a new top-level comment.
            if (!replyToId.isNullOrEmpty()) {
                RxBus.get().post("add_forum_comment_replay", PostCommentReplyAddedEvent(post?.topic?.id, postId, replyToId!!, result.data))
            } else {
                RxBus.get().post("add_forum_comment", PostCommentAddedEvent(post?.topic?.id, postId, result.data))
            }

            replyToId = null
        }, { code, msg ->
            showSnackbar(msg)
        })
    }

    /**
     * The like request gives no user-facing error. Its success only logs analytics, as the screen
     * was already updated by the bus event.
     */
    private fun likePost(postId: String) {
        UserLogReporter.instance.reportLike(postId, "topic")
        api.likeForumPost(postId).bindLifecycle(this)
            .subscribeSilently({
                AnalyticsTracker.logEvent(this@ForumPostDetailActivity, AnalyticsEvent.comm_like_s)
            })
    }

    private fun unlikePost(postId: String) {
        UserLogReporter.instance.reportLike(postId, "topic")
        api.unlikeForumPost(postId).bindLifecycle(this)
            .subscribeSilently({})
    }

    /**
     * doOnSubscribe runs when the request is subscribed, before any response. It adds one to
     * allBallots and to the chosen item's voteCount and marks it voted. For example, items at 4
     * and 6 votes become 5 and 6 after voting for the first. Success only redraws adapter row 0,
     * and errors are ignored.
     */
    private fun voteForum(postId: String, itemId: String) {
        // Vote counts are updated as soon as the request starts
        val single = api.doForumVote(postId, itemId).bindLifecycle(this).doOnSubscribe {
            AnalyticsTracker.logEvent(this@ForumPostDetailActivity, AnalyticsEvent.comm_vote_s)
            detailAdapter?.post?.apply { allBallots = allBallots + 1 }
            detailAdapter?.post?.voteItems ?.let {
                for (item in it) {
                    if (itemId == item.id) {
                        item.voteCount = item.voteCount + 1
                        item.vote = true
                    }
                }
            }
            // Marks the activity's own post as voted as well as the adapter's post.
            post?.voted = true
        }

        single.subscribeWithContext(this, {
            detailAdapter?.notifyItemChanged(0)
        }, { _, _ -> })
    }

}
