/*
 * Response wrapping one BabyRecord under data, plus BaseResult status and error.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class BabyRecordResult(
        @SerializedName("data") var record: BabyRecord) : BaseResult()
