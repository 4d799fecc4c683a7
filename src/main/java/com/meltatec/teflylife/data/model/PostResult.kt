/*
 * Response wrapper that deserializes the JSON "data" key into one Post.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class PostResult(

    @field:SerializedName("data")
    var post: Post

) : BaseResult()
