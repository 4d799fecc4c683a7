/*
 * Java-form accessors over ForumPost, User, UserHelper and DebugLog, each forwarding to one
 * property or member. getLikes returns likes itself when it is already a MutableList. Otherwise it
 * stores a mutable copy back into likes and returns that copy, so edits through it reach the post.
 * A null likes gives null. Editing that list leaves likesCount unchanged.
 */
package com.meltatec.teflylife.ui.baby

import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.utils.DebugLog

// Members that the baby home page calls in Java form, on the properties that hold them.

internal fun ForumPost.setLiked(value: Boolean) { liked = value }

internal fun ForumPost.getLikesCount(): Int = likesCount

internal fun ForumPost.setLikesCount(value: Int) { likesCount = value }

/** The likers, as a list the page can put the user into or take the user out of. */
internal fun ForumPost.getLikes(): MutableList<User>? =
    likes?.let { it as? MutableList<User> ?: it.toMutableList().also { copy -> likes = copy } }

internal fun User.setFollow(value: Boolean) { follow = value }

internal fun User.setNewFollow(value: Boolean) { isNewFollow = value }

internal fun UserHelper.getMySelf(): MySelf? = loadMySelf()

internal fun UserHelper.getUserId(): String? = userId

internal fun DebugLog.d(tag: String, msg: String) = debugTagged(tag, msg)
