/*
 * A vaccine entry that Realm stores and Gson maps from snake_case JSON keys. It holds the
 * vaccine's names, whether it is free or mandatory, whether it has been given, what it prevents
 * and a reminder time.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date
import java.util.UUID

import com.google.gson.annotations.SerializedName

open class Vaccine : RealmObject {

    /**
     * A local Realm primary key generated per instance, separate from the server's vaccine_id held
     * in id; setUuid overrides it.
     */
    @field:PrimaryKey
    private var uuid: String = UUID.randomUUID().toString()

    constructor() : super()

    @SerializedName("vaccine_id")
    open var id: String? = null

    open var name: String? = null
    @SerializedName("extra_name")
    open var extraName: String? = null
    @SerializedName("inoculation_status")
    open var inoculationStatus: Boolean = false
    @SerializedName("for_free")
    open var forFree: Boolean = false
    @SerializedName("is_must")
    open var isMust: Boolean = false
    @SerializedName("vaccine_prevent")
    open var vaccinePrevent: String? = null
    @SerializedName("reminder_time")
    open var reminderTime: Date? = null

    open fun getUuid(): String{
        return uuid
    }

    open fun setUuid(uuid: String){
        this.uuid = uuid
    }
}
