/*
 * Holds ArticleComment items from data and the total_count field, which default to an empty list
 * and zero.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ForumCommentListResult(
    @SerializedName("data")
    var data: List<ArticleComment> = emptyList(),
    @SerializedName("total_count")
    var totalCount: Int = 0
): BaseResult()
