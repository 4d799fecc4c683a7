/*
 * An immutable event value that carries an article comment together with its article id.
 */
package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.data.model.ArticleComment

data class ArticleCommentAddedEvent(val articleId: String, val comment: ArticleComment)
