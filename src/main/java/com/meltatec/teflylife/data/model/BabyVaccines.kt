package com.meltatec.teflylife.data.model

import unnamed.JsonName

/**
 * As a data class, equality covers babyId and data. The data list may be null.
 */
data class BabyVaccines(
    @JsonName("baby_id")
    var babyId: String,
    @JsonName("data")
    var data: List<VaccineGroup>?
)
