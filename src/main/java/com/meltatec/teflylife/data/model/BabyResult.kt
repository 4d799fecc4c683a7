/*
 * Response wrapping one Baby under data, plus BaseResult status and error.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class BabyResult (
        @SerializedName("data") var baby: Baby
) : BaseResult()
