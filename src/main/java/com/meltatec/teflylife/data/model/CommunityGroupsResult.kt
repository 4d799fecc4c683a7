/*
 * A result envelope whose "data" object is parsed into CommunityGroupsResultInner, which holds two
 * topic lists.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class CommunityGroupsResult(
    @SerializedName("data")
    var data: CommunityGroupsResultInner
) : BaseResult()
