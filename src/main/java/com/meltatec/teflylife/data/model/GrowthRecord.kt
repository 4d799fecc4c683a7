/*
 * Realm-persisted growth measurement that Gson also maps, holding weight, height and their deltas.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID
import com.google.gson.annotations.SerializedName

open class GrowthRecord : RealmObject() {

    @SerializedName("growth_record_id")
    var recordId: String? = null

    @SerializedName("weight")
    var weight: Float = 0f

    @SerializedName("delta_weight")
    var deltaWeight: Float = 0f

    @SerializedName("delta_date")
    var deltaDate: Int = 0

    /**
     * Realm primary key, set to a random UUID during construction, so each new instance starts
     * with a distinct key unless a later assignment replaces it.
     */
    @PrimaryKey
    var uuid: String

    @SerializedName("is_first_growth_record")
    var isFirst: Boolean = false

    @SerializedName("height")
    var height: Float = 0f

    @SerializedName("delta_height")
    var deltaHeight: Float = 0f

    init {
        uuid = UUID.randomUUID().toString()
    }

}
