/*
 * Response whose JSON "data" object holds a single comment; extends BaseResult.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ArticleCommentResult(
    @SerializedName("data")
    var data: ArticleComment
) : BaseResult()
