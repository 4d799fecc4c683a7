/*
 * A food item mapped by Gson that pairs content text with a status string for each of four stages:
 * pregnancy, lactation, postpartum and baby. Each of these is mapped from its snake_case JSON key.
 * desc, logo, id and title carry no @SerializedName, so under Gson's default naming they bind to
 * keys with their own names. @Keep stops shrinking tools from renaming the fields that Gson fills
 * by reflection.
 */
package com.meltatec.teflylife.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class CanDoEatItem {
    var desc: String? = null
    /**
     * Like title below, this is lateinit: reading either one before it has been set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var id: String
    var logo: String? = null
        get() = field
        set(logo) {
            field = logo
        }
    @SerializedName("pregnancy")
    var pregnancyContent: String? = null
        get() = field
        set(pregnancyContent) {
            field = pregnancyContent
        }
    @SerializedName("pregnancy_status")
    var pregnancyStatus: String? = null
        get() = field
        set(pregnancyStatus) {
            field = pregnancyStatus
        }
    @SerializedName("lactation")
    var lactationContent: String? = null
        get() = field
        set(lactationContent) {
            field = lactationContent
        }
    @SerializedName("lactation_status")
    var lactationStatus: String? = null
        get() = field
        set(lactationStatus) {
            field = lactationStatus
        }
    @SerializedName("postpartum")
    var postpartumContent: String? = null
        get() = field
        set(postpartumContent) {
            field = postpartumContent
        }
    @SerializedName("postpartum_status")
    var postpartumStatus: String? = null
        get() = field
        set(postpartumStatus) {
            field = postpartumStatus
        }
    @SerializedName("baby")
    var babyContent: String? = null
        get() = field
        set(babyContent) {
            field = babyContent
        }
    @SerializedName("baby_status")
    var babyStatus: String? = null
        get() = field
        set(babyStatus) {
            field = babyStatus
        }
    lateinit var title: String

    companion object {
        /**
         * These are plain String constants; nothing in this class ties them to the status fields,
         * which accept any text.
         */
        const val STATUS_CAN = "can"
        const val STATUS_CARE = "care"
        const val STATUS_NOT = "not"

    }
}
