/*
 * Gson maps the JSON keys total_count and data onto these article-list properties.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ArticlesResult(
    @field:SerializedName("total_count")
    var totalCount: Int,

    @field:SerializedName("data")
    var data: List<Article>
) : BaseResult()
