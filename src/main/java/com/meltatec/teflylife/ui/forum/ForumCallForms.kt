/*
 * Each alias reads or writes one model member and keeps no state of its own. voted reads a null
 * isVoted as false, and any write replaces the null, so once set the unknown state cannot return
 * through this property.
 */
package com.meltatec.teflylife.ui.forum

import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.ForumTopic
import com.meltatec.teflylife.data.model.ForumVoteItem
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.ui.common.Gender
import com.meltatec.teflylife.ui.timeline.PostCommentReplyAddedEvent

// The model fields under the names the forum screens read and write them.

var ForumPost.isLiked: Boolean
    get() = liked
    set(value) { liked = value }

/**
 * isLiked above and setLiked in the baby home forms both write liked, so the two screens share one
 * value.
 */
var ForumPost.isFavorite: Boolean
    get() = favorite
    set(value) { favorite = value }

/** isVoted stays null until the post's vote state is known (ForumVoteView waits for it). */
var ForumPost.voted: Boolean
    get() = isVoted == true
    set(value) { isVoted = value }

var ForumPost.voteInvalidate: Boolean
    get() = isVoteInvalidate
    set(value) { isVoteInvalidate = value }

var ForumVoteItem.vote: Boolean
    get() = isVote
    set(value) { isVote = value }

var ForumTopic.loading: Boolean
    get() = isLoading
    set(value) { isLoading = value }

/**
 * Shares the follow flag with User.setFollow in the baby home forms, so both screens see one
 * value.
 */
var User.isFollow: Boolean
    get() = follow
    set(value) { follow = value }

/** The comment that the reply answers. */
val PostCommentReplyAddedEvent.parentId: String
    get() = commentId

/**
 * Reads getDisplayName on every access and caches nothing.
 */
val Gender.displayName: String
    get() = getDisplayName()
