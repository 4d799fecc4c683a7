/*
 * Response wrapping a list of BabyRecord under data, plus BaseResult status and error.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class BabyRecordsResult(
        @SerializedName("data") var records: List<BabyRecord>) : BaseResult()
