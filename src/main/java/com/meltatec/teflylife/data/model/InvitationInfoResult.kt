/*
 * API result extending BaseResult whose data key holds a non-null InvitationData.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

data class InvitationInfoResult(
    @SerializedName("data")
    var data: InvitationData
) : BaseResult()
