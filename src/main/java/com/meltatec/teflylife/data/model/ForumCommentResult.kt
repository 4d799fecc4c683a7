/*
 * Wraps a single ArticleComment from the JSON data field in a BaseResult.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ForumCommentResult(
    @SerializedName("data")
    var data: ArticleComment): BaseResult()
