/*
 * Clears the followed flag on a forum post's author when that author's id matches the given user's
 * id.
 */
package com.meltatec.teflylife.ui.forum

import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.User

internal class UnfollowAuthorPosts(private val user: User) : ((ForumPost) -> Unit) {
    override fun invoke(it: ForumPost) {
        if (it.user?.id == user.id) {
            it.user?.isFollow = false
        }
    }
}
