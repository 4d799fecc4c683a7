/*
 * Response carrying one VaccinesDetail under "data", beside what BaseResult holds.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class VaccineDetailResult(
        @SerializedName("data")
        var vaccines: VaccinesDetail): BaseResult()
