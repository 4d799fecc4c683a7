/*
 * An immutable event value that carries a reply comment with the article and comment ids it
 * belongs to.
 */
package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.data.model.ArticleComment

data class ArticleCommentReplyAddedEvent(
    val articleId: String,
    val commentId: String,
    val reply: ArticleComment
)
