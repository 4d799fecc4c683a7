/*
 * Holds a page of posts plus the optional "top_posts" tag result.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ForumPostListResult(
    @SerializedName("data")
    var data: List<ForumPost>,

    @SerializedName("top_posts")
    var tagPosts: ForumTagPostResult?

) : BaseResult()
