/*
 * Gson response model for a page of posts: the "data" array maps to post and "posts_count" maps to
 * postCount.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class PostsResult : BaseResult {

    @SerializedName("data")
    var post: List<Post>

    @SerializedName("posts_count")
    var postCount: Int = 0

    constructor(post: List<Post>, postCount: Int) {
        this.post = post
        this.postCount = postCount
    }

}
