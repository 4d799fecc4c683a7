package com.meltatec.teflylife.data.model

import unnamed.JsonName

/**
 * The growth_record_id key maps to id, and days starts at zero.
 */
class BabyRecord : Record() {
    @JsonName("growth_record_id")
    var id: String? = null

    @JsonName("days")
    var days: Int = 0
}
