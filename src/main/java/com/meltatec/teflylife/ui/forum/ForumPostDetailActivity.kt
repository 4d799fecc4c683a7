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

class ForumPostDetailActivity : StoreActivity(), ExpandablePostLayout.ClickPostListener {

    private var post: ForumPost? = null

    // Comment currently being replied to, if any
    private var replyComment: ArticleComment? = null
    private var replyCommentId: String? = null

    override fun onClickPostArticleMore(view: View, id: Long) {

    }

    override fun onClickPostArticleCommentOnly(view: View, id: Long) {

    }

    override fun onClickPostArticleUpAction(view: View, id: Long) {

    }

    override fun onClickPostArticleDownAction(view: View, id: Long) {

    }

    override fun onClickLinkActionCancel(view: View?, link: String?) {

    }

    override fun onClickLinkActionConfirm(view: View?, link: String?) {

    }

    override fun onClickLinkActionLink(view: View?, link: String?) {

    }


    override fun getLayout(): Int {
        return R.layout.activity_forum_post_detail
    }

    override fun onClickPostArticlePhoto(view: View, position: Int) {

    }

    override fun onClickPostArticleSingleImage(view: View, id: Long) {
    }

    private fun unFollowUserListener(userId: String) = DialogInterface.OnClickListener { dialog, _ ->
        dialog.dismiss()
        RequestUtils.subscribe(api.unFollowUser(userId).bindLifecycle(this), true, this, {
            post?.user?.let { user -> RxBus.get().post("cancel_follow_forum_user", user) }
            showToast(R.string.sucess_cancel_follow_user)
            // The follow count is lowered and saved only when a logged-in user is present.
            UserHelper.instance.mySelf?.let { self ->
                self.followCount = self.followCount - 1
                self.save()
            }
        }, { _, message -> showMessage(message) })
    }

    private val dismissListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

    /**
     * Only records the tapped index; the caller reads selected.element later.
     */
    private fun selectItemListener(selected: IntRef) = DialogInterface.OnClickListener { _, which ->
        selected.element = which
    }

    // True when the user is the logged-in user
    private val isMySelf: (User) -> Boolean = {
        !it.id.isNullOrEmpty() && it.id == UserHelper.instance.mySelf?.id
    }

    private fun isRepliedComment(event: PostCommentReplyAddedEvent): (ArticleComment) -> Boolean = {
        it.id == event.parentId
    }

    private val ignoreError: (Int, String) -> Unit = { _, _ -> }

    private val logError: (Int, String) -> Unit = { _, errorMessage ->
        DebugLog.error(errorMessage)
    }

    private val ignoreResult: (ForumPostResult) -> Unit = { }

    private fun commentAddedCallback(postId: String): (ForumCommentResult) -> Unit = {
        if (replyComment?.user?.id.isNullOrEmpty()) {
            // Checked before replyComment is cleared below; a reply target without a user id is
            // logged as a plain comment.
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

    private fun hotCommentsMapper(result: ForumCommentListResult): ForumCommentListResult {
        // totalCount comes from CommentCountHelper over the returned comments, replacing the count
        // the result arrived with.
        result.totalCount = CommentCountHelper.count(result.data)
        for (comment in result.data) {
            comment.isHot = true
        }
        return result
    }

    private fun forumVoteMapper(post: ForumPostResult): ForumPostResult {
        var postVote = post.data.voteItems
        // Cleared first so voted ends true only if at least one item has isVote set.
        post.data.voted = false
        if (postVote != null)
            if (postVote.isNotEmpty()) postVote.forEachIndexed { index, forumVoteItem ->
                if (forumVoteItem.isVote) post.data.voted = true
                // allBallots is added to, not assigned; items with counts 3 and 5 add 8 to its
                // prior value.
                post.data.allBallots += forumVoteItem.voteCount
            }

        post.data.createAt?.let {
            // Voting closes once six days have passed since createAt; a post created on the 1st at
            // 10:00 is closed after the 7th at 10:00. A null createAt leaves voteInvalidate
            // unchanged.
            post.data.voteInvalidate = DateTime(it).plusDays(6).isBeforeNow
        }

        return post
    }


}
