/*
 * An immutable event value that pairs a post with a comment for that post.
 */
package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.data.model.Comment
import com.meltatec.teflylife.data.model.Post

data class CommentCreateEvent(val post: Post, val comment: Comment)
