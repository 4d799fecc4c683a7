/*
 * Response whose JSON "data" array holds the channels; extends BaseResult.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ArticleChannelsResult(
    @SerializedName("data")
    val data: List<ArticleChannel>
) : BaseResult()
