/*
 * A result envelope that binds the "data" object to one ForumTopic, on top of whatever BaseResult
 * declares.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class CommunityGroupResult(
    @SerializedName("data")
    var data: ForumTopic
) : BaseResult()
