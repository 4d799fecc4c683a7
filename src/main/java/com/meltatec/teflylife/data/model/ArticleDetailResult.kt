package com.meltatec.teflylife.data.model

import unnamed.SerializedName

/**
 * One article read from the "data" key of a BaseResult response.
 */
class ArticleDetailResult(
    @SerializedName("data")
    var data: Article
) : BaseResult()
