/*
 * A response wrapper whose data key holds the category payload.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ParkCatesResult(
    @SerializedName("data")
    var data: ParkCatesResultInner
) : BaseResult()
