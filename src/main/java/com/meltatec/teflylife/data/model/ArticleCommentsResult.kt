/*
 * Response whose JSON "data" array holds the comments; extends BaseResult.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ArticleCommentsResult(
    @SerializedName("data")
    var data: List<ArticleComment>
) : BaseResult()
