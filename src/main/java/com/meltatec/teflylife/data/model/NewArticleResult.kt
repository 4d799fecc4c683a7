package com.meltatec.teflylife.data.model

import unnamed.p02

/**
 * Result holding a non-null new-article count alongside the BaseResult fields.
 */
class NewArticleResult(
        @p02("new_article_count")
        var newArticleCount: Int
) : BaseResult() {
}
