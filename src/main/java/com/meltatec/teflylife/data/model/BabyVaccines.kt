/*
 * Vaccine groups for the baby named by baby_id; the group list is nullable.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

data class BabyVaccines(
    @SerializedName("baby_id")
    var babyId: String,
    @SerializedName("data")
    var data: List<VaccineGroup>?
)
