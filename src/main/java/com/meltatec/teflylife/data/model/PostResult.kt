package com.meltatec.teflylife.data.model

import unnamed.SerializedName

/**
 * Response wrapper; the post comes from the JSON "data" field.
 */
class PostResult(

    @field:SerializedName("data")
    var post: Post

) : BaseResult()
