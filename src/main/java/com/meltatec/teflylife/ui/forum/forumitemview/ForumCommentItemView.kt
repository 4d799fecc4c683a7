/*
 * Renders one article or forum comment, or a reply, as a ConstraintLayout row. Two styled
 * attributes read once in init pick the mode, and bind fills the views from an ArticleComment. In
 * forum mode bind also wires avatar and like clicks. Delete buttons appear only on the signed-in
 * user's own comments; confirmDelete calls the API and then posts an RxBus removal event for list
 * screens to act on. Network calls cast the context to BaseActivity for lifecycle binding, so the
 * view must live inside one.
 */
package com.meltatec.teflylife.ui.forum.forumitemview

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.meltatec.teflylife.App
import com.meltatec.teflylife.StyleableAttrs
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.isSizeBelow
import com.meltatec.teflylife.base.setAllGone
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setOnThrottledClickAll
import com.meltatec.teflylife.base.toDateTime
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.ArticleComment
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.ui.common.babyAgeLabel
import com.meltatec.teflylife.ui.common.timeAgo
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.ui.timeline.CommentRemoveEvent
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.subscribeResult
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.item_forum_comment.view.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.bindLifecycle

class ForumCommentItemView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

  /**
   * Filled by App.api.inject in init, before bind or any click handler can use it.
   */
  @Inject lateinit var api: Api

  private val isArticle: Boolean
  private val isReply: Boolean

  init {
    inflate(context, R.layout.item_forum_comment, this)
    val ta = context.obtainStyledAttributes(attrs, StyleableAttrs.ForumCommentItemView)
    // Both flags default to false, so a view without the attributes renders a top-level forum
    // comment.
    isReply = ta.getBoolean(1, false)
    isArticle = ta.getBoolean(0, false)
    ta.recycle()
    App.api.inject(this)
    // Applies 5dp of padding above and below; the horizontal padding is zero.
    val paddingVertical = dpToPx(context, 5f).toInt()
    setPadding(0, paddingVertical, 0, paddingVertical)
    setBackgroundColor(Color.WHITE)
  }

  /**
   * Sends the like request tied to the activity lifecycle, and logs the like analytics event only
   * in the success callback.
   */
  private fun likeComment(commentId: String) {
    val c = api.likeForumComment(commentId)
    c.bindLifecycle(context as BaseActivity).subscribeResult({
      AnalyticsTracker.logEvent(context, AnalyticsEvent.comm_comment_like_s)
    })
  }

  /**
   * parent is used only for its id when deleting a reply. The two counts only fill the section
   * header text.
   */
  fun bind(
      comment: ArticleComment?,
      mySlef: MySelf,
      parent: ArticleComment? = null,
      highQualityCommentCount: Int = 0,
      newestCommentCount: Int = 0) {
    // Falls back to the bundled default avatar when the comment, user or avatar URL is null.
    comment?.user?.avatar?.apply {
      ivForumCommentAvatar.setImageURI(this)
    } ?: kotlin.run {
      ivForumCommentAvatar.setActualImageResource(R.drawable.ic_user_avatar_default)
    }
    tvUserName.text = comment?.user?.name
    tvBabyAgeInfo.text = comment?.baby?.babyAgeLabel()
    val inTime = comment?.createAt?.toDateTime()
    val outTime = inTime?.timeAgo()
    tvCommentTime.text = outTime
    tvLikeCount.text = comment?.likeCount.toString()
    ivLike.isSelected = comment?.liked == true
    // Article comments get no avatar or like listeners here.
    if (!isArticle) {
      tvForumComment.text = comment?.content
      arrayOf<View>(ivForumCommentAvatar, tvUserName).setOnThrottledClickAll {
        comment?.user?.id?.apply { AppNavigator.startForumUserPage(context, this) }
      }
      layoutLike.setOnThrottledClick {
        // Acts only when liked is exactly false: a null or true value does nothing, so there is no
        // unlike.
        if (comment?.liked == false) {
          AccountBinder.bindAccount(context) {
            // The event tag depends on isReply. The comment is posted before the request is sent,
            // so listeners see the like before the server confirms it.
            if (isReply) {
              RxBus.get().post("add_forum_post_comment_replay_like",comment)
            }else{
              RxBus.get().post("add_forum_post_comment_like",comment)
            }
            comment.id?.apply { likeComment(this) }
          }
        }
      }
    }
    val isSelf = comment?.user?.id == mySlef.id
    if (!isSelf) {
      tvDeleteComment.visibility = View.GONE
    } else {
      tvDeleteComment.visibility = View.VISIBLE
      tvDeleteComment.setOnThrottledClick {
        // For a reply, the parent's id travels with the removal event.
        comment?.apply { confirmDelete(this, isArticle, isReply, parent?.id) }
      }
    }
    if (!isReply) {
      tvForumComment.text = comment?.content
      // Hides the header for normal comments; the header types below set its text and selected
      // state.
      arrayOf(ivHeaderGop, tvCommentHeader).setAllGone {
        comment?.extraType == ArticleComment.TYPE_NORMAL
      }
      when (comment?.extraType) {
        ArticleComment.TYPE_NEW_HEADER -> {
          tvCommentHeader.text =
              ResourceUtils.getFormattedString(R.string.newest_comment_area, newestCommentCount)
          tvCommentHeader.isSelected = false
        }
        ArticleComment.TYPE_HIGH_QUALITY_HEADER -> {
          tvCommentHeader.text =
              ResourceUtils.getFormattedString(R.string.high_quality_comment, highQualityCommentCount)
          tvCommentHeader.isSelected = true
        }
      }
      // Hidden when there are fewer than two replies. For example, one reply shows only the
      // preview, while three replies show the link with the count 3.
      tvCheckOtherComments.setGoneWhen { comment?.comments?.isSizeBelow(2) == true }
      tvCheckOtherComments.text = ResourceUtils.getFormattedString(R.string.check_other_replies,
          comment?.comments?.size ?: 0)

      // Hides the reply preview block when the reply list is empty.
      arrayOf(ivReplyBg, tvContentReply, tvReplayUserName, tvDeleteReply).setAllGone {
        comment?.comments?.isEmpty() == true
      }
      // Preview of the first reply under this comment
      comment?.comments?.getOrNull(0)?.apply {
        val isSelf2 = user?.id == mySlef.id
        if (!isSelf2) {
          tvDeleteReply.visibility = View.GONE
        } else {
          tvDeleteReply.visibility = View.VISIBLE
          tvDeleteReply.setOnThrottledClick {
            // A deletion from the preview always counts as a reply, with this comment's id as the
            // parent id.
            confirmDelete(this, isArticle, true, comment?.id)
          }
        }


        tvReplayUserName.text = this.user?.name
        tvContentReply.text = this.content
      }
    } else {
      // Replies never show a header or a nested preview.
      arrayOf(ivReplyBg, ivHeaderGop, tvCommentHeader, tvContentReply, tvReplayUserName, tvDeleteReply).setAllGone {
        true
      }
      // Without a target user, the plain content is shown and bind returns early.
      val n = comment?.targetUser?.name ?: kotlin.run {
        tvForumComment.text = comment?.content
        return
      }
      val text = "@$n: ${comment.content}"
      val spannable = SpannableStringBuilder(text)
      // Color the "@name:" prefix
      val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_sea_blue))
      // The span covers "@name" plus the colon. For n = "Ann", the text is "@Ann: hi" and the span
      // runs from 0 to 5, coloring "@Ann:".
      spannable.setSpan(colorSpan, 0, "@$n".length + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
      tvForumComment.text = spannable
    }
  }

  /**
   * Shows a confirmation dialog. On confirm it removes the comment through the article or forum
   * endpoint and, on success, posts a reply or comment removal event. The reply event carries
   * commentId as the parent id.
   */
  private fun confirmDelete(
      comment: ArticleComment,
      isArticle: Boolean,
      isReply: Boolean,
      commentId: String?) {
    if (comment.id.isNullOrEmpty() && context !is BaseActivity) return
    context.createAlertBuilder()
        .setMessage(R.string.sure_to_remove_comment)
        .setPositiveButton(R.string.sure) { _: DialogInterface, _: Int ->
          if (isArticle) {
            api.removeArticleComment(comment.id!!).bindLifecycle(context as BaseActivity)
                .subscribeWithContext(context,{
                  if (isReply) {
                    RxBus.get().post("remove_article_reply", CommentRemoveEvent(comment,commentId))
                  }else{
                    RxBus.get().post("remove_article_comment", CommentRemoveEvent(comment))
                  }
                }, { _, _ -> })
          } else {
            api.removeForumComment(comment.id!!).bindLifecycle(context as BaseActivity)
                .subscribeWithContext(context,{
                  if (isReply) {
                    RxBus.get().post("remove_forum_post_reply", CommentRemoveEvent(comment,commentId))
                  }else{
                    RxBus.get().post("remove_forum_post_comment", CommentRemoveEvent(comment))
                  }
                }, { _, _ -> })
          }
          // Logged as soon as the user confirms, without waiting for the request. "from" is "0"
          // for articles and "1" for forum posts.
          AnalyticsTracker.logEventWithArguments(context,
              AnalyticsEvent.comm_comment_delete,
              Argument("isReply", isReply.toString()),
              Argument("from", if (isArticle) "0" else "1"))
        }.setNegativeButton(R.string.cancel) { d, _ -> d.dismiss() }.show()
  }
}
