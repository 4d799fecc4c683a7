/*
 * Realm-stored pregnancy checkup item that Gson also fills from JSON; "project" and "explanation"
 * become name and desc, and the week range says when the check applies.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date
import java.util.UUID

open class PregnancyCheck : RealmObject() {

    @SerializedName("project")
    var name: String? = null
    @SerializedName("explanation")
    var desc: String? = null
    @SerializedName("is_check")
    var isCheck: Boolean = false
    @SerializedName("week_start")
    var startWeek: Int = 0
    @SerializedName("week_end")
    var endWeek: Int = 0
    @SerializedName("check_at")
    var checkAt: Date? = null
    @SerializedName("id")
    var id: String? = null
    @SerializedName("is_important")
    var isImportant: Boolean = false
    var isReminded: Boolean = false
    @PrimaryKey
    var uuid: String
    var babyId: String? = null

    /**
     * Every new instance gets a fresh random UUID as its Realm primary key, so separately created
     * objects get distinct keys.
     */
    init {
        val uuid1 = UUID.randomUUID()
        uuid = uuid1.toString()
    }
}
