/*
 * Holds forum dialog and count helpers: a one-button rules dialog whose confirm click clears a
 * first-post preference and then runs an optional callback, a recursive comment-tree count, and
 * compact K/M count formatting.
 */
package com.meltatec.teflylife.ui.forum

import android.content.Context
import android.content.DialogInterface
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.data.model.ArticleComment
import com.meltatec.teflylife.utils.PrefsHelper
import com.meltatec.teflylife.utils.putBoolean2
import com.onemenaapp.teflylife.R

object ForumDialogs {
 
 /**
  * Dismisses first, then stores false under "is_first_public_forum_post", and only then runs the
  * caller's callback.
  */
 private class RulesDismissListener(private val onDismiss: (() -> Unit)?) : DialogInterface.OnClickListener{

  override fun onClick(dialog: DialogInterface?, which: Int) {
   dialog?.dismiss()
   PrefsHelper.putBoolean2(
    App.api.context, "is_first_public_forum_post",
    false, false)
   onDismiss?.invoke()
  }

 }

 fun showRulesDialog(context: Context, onDismiss: (() -> Unit)? = null) {
  context.createAlertBuilder().apply {
   setView(R.layout.dialog_forum_rules)
   setPositiveButton(R.string.known,
    RulesDismissListener(
     onDismiss
    )
   )
  }.show()

 }

 /**
  * Counts each comment plus all its descendants depth-first; two top-level comments, one with
  * three replies, gives 5.
  */
 fun countAllComments(list: List<ArticleComment>): Int {
  var count = 0
  for (comment in list) {
   count++
   if (!comment.comments.isNullOrEmpty()) {
    comment.comments?.let { count += countAllComments(it) }
   }
  }
  return count
 }

 /**
  * Uses strict > and truncates, so 1000 gives "1000", 1,999 gives "1.9K" and exactly 1,000,000
  * gives "1000K".
  */
 fun formatCount(count: Int): String {
  // 超过百万单位
  if (count > 1000000) {
   val million = count / 1_000_000
   val hundredDecades = (count - million * 1_000_000) / 100_000
   return if (hundredDecades > 0) {
    million.toString() + "." + hundredDecades + "M"
   } else {
    million.toString() + "M"
   }
  } else if (count > 1000) {
   val thousand = count / 1000
   val hundred = (count - thousand * 1000) / 100
   return if (hundred > 0) {
    thousand.toString() + "." + hundred + "K"
   } else {
    thousand.toString() + "K"
   }
  } else {
   return count.toString()
  }
 }

}
