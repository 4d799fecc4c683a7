/*
 * Growth record extending Record whose id comes from the growth_record_id key, not from id.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class BabyRecord : Record() {
    @SerializedName("growth_record_id")
    var id: String? = null

    @SerializedName("days")
    var days: Int = 0
}
