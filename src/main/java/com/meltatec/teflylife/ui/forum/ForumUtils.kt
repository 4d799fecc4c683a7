/*
 * Provides forum display helpers as top-level functions: compact count formatting, like and
 * comment labels, follow-button state, and per-post date, baby age and origin fields.
 * Receiver-style extensions and the ForumUtils object only delegate to these, so behavior lives in
 * one place.
 */
package com.meltatec.teflylife.ui.forum

import android.content.Context
import android.widget.TextView
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.ui.common.babyAgeLabel
import com.meltatec.teflylife.ui.common.timeAgoLegacy
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R

/**
 * Uses >= unlike ForumDialogs.formatCount, so 1000 gives "1K" and 1,000,000 gives "1M"; the
 * decimal is truncated, so 1,999 gives "1.9K".
 */
fun formatNumber(count: Int): String {
    // 超过百万单位
    if (count >= 1000000) {
        val million = count / 1_000_000
        val hundredDecades = (count - million * 1_000_000) / 100_000
        return if (hundredDecades > 0) {
            "$million.${hundredDecades}M"
        } else {
            "${million}M"
        }
    } else if (count >= 1000) {
        val thousand = count / 1000
        val hundred = (count - thousand * 1000) / 100
        return if (hundred > 0) {
            "$thousand.${hundred}K"
        } else {
            "${thousand}K"
        }
    } else {
        return count.toString()
    }
}

fun likeLabel(likesCount: Int?): String =
    if (likesCount == null || likesCount == 0) {
        StringUtils.getString(R.string.like)
    } else {
        formatNumber(likesCount)
    }

/**
 * A null user leaves the view as it is; the button is selected only while not following, and
 * mutual follow wins over plain follow.
 */
fun bindFollowButton(follow: TextView, user: User?) {
    user?.let {
        follow.isSelected =  !it.follow
        follow.text = if (it.follow && it.followed) {
            StringUtils.getString(R.string.followed_each_other)
        } else if (it.follow) {
            StringUtils.getString(R.string.has_been_followed)
        } else {
            StringUtils.getString(R.string.forum_follow_user)
        }
    }
}

fun commentLabel(commentCount: Int?): String =
    if (commentCount == null || commentCount == 0) {
        StringUtils.getString(R.string.comment)
    } else {
        formatNumber(commentCount)
    }

/**
 * Overwrites dateDesc, babyDesc and from on each post in place; a null createAt or baby sets that
 * field to null.
 */
fun bindPostMeta(posts: List<ForumPost>, context: Context, postFrom: Int) {
    for (post in posts) {
        post.dateDesc = post.createAt?.timeAgoLegacy()
        post.babyDesc = post.baby?.babyAgeLabel()
        post.from = postFrom
    }
}

// The helpers above with the receiver and facade forms their callers use.

@JvmName("formatNumberOf")
fun Int.formatNumber(): String = formatNumber(this)

@JvmName("bindFollowButtonOf")
fun TextView.bindFollowButton(user: User?) = bindFollowButton(this, user)

@JvmName("bindPostMetaOf")
fun List<ForumPost>.bindPostMeta(context: Context, from: Int) = bindPostMeta(this, context, from)

/**
 * Static-style entry points that forward to the top-level functions by fully qualified name, so
 * they do not call these same-named members.
 */
object ForumUtils {

    fun formatNumber(count: Int): String = com.meltatec.teflylife.ui.forum.formatNumber(count)

    fun likeLabel(likesCount: Int?): String = com.meltatec.teflylife.ui.forum.likeLabel(likesCount)

    fun commentLabel(commentCount: Int?): String = com.meltatec.teflylife.ui.forum.commentLabel(commentCount)

    // Clamps only from above before narrowing, so 3,000,000,000 becomes 2,147,483,647 and formats
    // as "2147.4M".
    fun commentLabel(commentCount: Long): String =
        com.meltatec.teflylife.ui.forum.commentLabel(commentCount.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())

    fun bindFollowButton(follow: TextView, user: User?) = com.meltatec.teflylife.ui.forum.bindFollowButton(follow, user)

    fun bindPostMeta(posts: List<ForumPost>, context: Context, from: Int) =
        com.meltatec.teflylife.ui.forum.bindPostMeta(posts, context, from)
}
