/*
 * Wraps a single post returned under the "data" key.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ForumPostDetailResult(
    @SerializedName("data")
    var data: ForumPost
) : BaseResult()
