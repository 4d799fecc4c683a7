/*
 * Holds a list of forum topics with the server's total count.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ForumPostTopicsResult(
    @SerializedName("data")
    var data: List<ForumTopic>,

    @SerializedName("total_count")
    var totalCount: Int
) : BaseResult()
