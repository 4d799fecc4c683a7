/*
 * An event value for an article comment, where parentCommentId is mutable and defaults to null.
 */
package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.data.model.ArticleComment

data class CommentRemoveEvent(val comment: ArticleComment, var parentCommentId: String? = null)
