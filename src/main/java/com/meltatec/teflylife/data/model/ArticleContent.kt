package com.meltatec.teflylife.data.model

import unnamed.SerializedName

/**
 * Holds only the "content" string; no other fields are mapped.
 */
data class ArticleContent(
    @SerializedName("content")
    val content: String
)
