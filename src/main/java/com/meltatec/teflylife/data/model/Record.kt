/*
 * Serializable growth record for one baby, mapped by Gson from snake_case JSON keys: height and
 * weight as floats, and the target and app-created dates kept as strings.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class Record : Serializable {

    @SerializedName("baby_id")
    var babyId: String? = null

    /**
     * Both measurements stay 0 when absent from the JSON or when the record is built empty.
     */
    @SerializedName("height")
    var height: Float = 0f

    @SerializedName("weight")
    var weight: Float = 0f

    @SerializedName("target_date")
    var targetDate: String? = null

    @SerializedName("app_created_at")
    var appCreatedAt: String? = null

    constructor()

    constructor(babyId: String, height: Float, weight: Float, targetDate: String,
                appCreatedAt: String) {
        this.babyId = babyId
        this.height = height
        this.weight = weight
        this.targetDate = targetDate
        this.appCreatedAt = appCreatedAt
    }
}
