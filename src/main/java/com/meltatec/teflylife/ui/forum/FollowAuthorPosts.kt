/*
 * Marks the author of a forum post as followed, and newly followed, when that author's id matches
 * the given user's id.
 */
package com.meltatec.teflylife.ui.forum

import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.User

internal class FollowAuthorPosts(private val user: User) : ((ForumPost) -> Unit) {
    override fun invoke(it: ForumPost) {
        if (it.user?.id == user.id) {
            it.user?.isFollow = true
            it.user?.isNewFollow = true
        }
    }
}
