/*
 * An immutable event value that pairs an article with an isAdd flag describing a collection
 * change.
 */
package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.data.model.Article

data class ArticleCollectionChangeEvent(val isAdd: Boolean, val article: Article)
