/*
 * Response listing VaccineGroup entries under "data", beside what BaseResult holds.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class VaccineResult(
        @SerializedName("data")
        var vaccines: List<VaccineGroup>): BaseResult()
