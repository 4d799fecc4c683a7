/*
 * Response whose JSON "data" object holds one Article; extends BaseResult.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ArticleDetailResult(
    @SerializedName("data")
    var data: Article
) : BaseResult()
