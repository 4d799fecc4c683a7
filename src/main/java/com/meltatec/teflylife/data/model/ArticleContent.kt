/*
 * Carries article content taken from the JSON "content" key.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

data class ArticleContent(
    @SerializedName("content")
    val content: String
)
