/*
 * Carries the "new_article_count" number from a response, beside BaseResult's members.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class NewArticleResult(
        @SerializedName("new_article_count")
        var newArticleCount: Int
) : BaseResult() {
}
