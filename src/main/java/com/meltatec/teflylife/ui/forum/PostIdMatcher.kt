/*
 * Predicate that matches forum posts whose id equals the given post's id.
 */
package com.meltatec.teflylife.ui.forum

import com.meltatec.teflylife.data.model.ForumPost

internal class PostIdMatcher(private val post: ForumPost) : (ForumPost) -> Boolean {
    override fun invoke(it: ForumPost): Boolean = it.id == post.id
}
