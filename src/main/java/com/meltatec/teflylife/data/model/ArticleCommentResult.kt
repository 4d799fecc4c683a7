package com.meltatec.teflylife.data.model

import unnamed.SerializedName

/**
 * Single comment read from the "data" key of a BaseResult response.
 */
class ArticleCommentResult(
    @SerializedName("data")
    var data: ArticleComment
) : BaseResult()
