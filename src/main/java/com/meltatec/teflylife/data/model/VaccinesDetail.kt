package com.meltatec.teflylife.data.model

import java.util.Date

import unnamed.JsonName

class VaccinesDetail {
    @JsonName("vaccine_id")
    var vaccineId: String? = null

    @JsonName("extra_name")
    var extraName: String? = null

    @JsonName("name")
    var name: String? = null

    @JsonName("is_must")
    var isMust: Boolean = false

    @JsonName("target")
    var target: String? = null

    @JsonName("vaccine_prevent")
    var vaccinePrevent: String? = null

    @JsonName("side_effect")
    var sideEffect: String? = null

    @JsonName("info")
    var info: String? = null

    @JsonName("suggested_inoculation_date")
    var suggestedInoculationDate: Date? = null

    @JsonName("actual_inoculation_date")
    var actualInoculationDate: Date? = null

    @JsonName("reminder_time")
    var reminderTime: Date? = null

    @JsonName("inoculation_status")
    var inoculationStatus: Boolean = false

    @JsonName("for_free")
    var forFree: Boolean = false

}
