/*
 * Holds one vaccine's details as Gson reads them from JSON, each field bound to its snake_case
 * key; when a key is absent, the flags stay false and the rest stay null.
 */
package com.meltatec.teflylife.data.model

import java.util.Date

import com.google.gson.annotations.SerializedName

class VaccinesDetail {
    @SerializedName("vaccine_id")
    var vaccineId: String? = null

    @SerializedName("extra_name")
    var extraName: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("is_must")
    var isMust: Boolean = false

    @SerializedName("target")
    var target: String? = null

    @SerializedName("vaccine_prevent")
    var vaccinePrevent: String? = null

    @SerializedName("side_effect")
    var sideEffect: String? = null

    @SerializedName("info")
    var info: String? = null

    /**
     * The three Date fields are parsed by Gson's Date handling, so their text must match the date
     * format of whichever Gson instance reads this class.
     */
    @SerializedName("suggested_inoculation_date")
    var suggestedInoculationDate: Date? = null

    @SerializedName("actual_inoculation_date")
    var actualInoculationDate: Date? = null

    @SerializedName("reminder_time")
    var reminderTime: Date? = null

    @SerializedName("inoculation_status")
    var inoculationStatus: Boolean = false

    @SerializedName("for_free")
    var forFree: Boolean = false

}
