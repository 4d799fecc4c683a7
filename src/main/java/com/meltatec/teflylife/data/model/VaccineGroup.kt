/*
 * A Realm-stored group of Vaccine entries with an inoculation date kept as a string and a
 * suggested inoculation date kept as a Date. The group has no primary key of its own. Its vaccines
 * are removed through cascadeDelete.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmList
import io.realm.RealmObject

import java.util.Date

import com.google.gson.annotations.SerializedName

open class VaccineGroup : RealmObject() {
    private var data: RealmList<Vaccine>? = null
    @SerializedName("inoculation_date")
    private var inoculationDate: String? = null
    @SerializedName("suggested_inoculation_date")
    private var suggestedInoculationDate: Date? = null

    open fun getData(): RealmList<Vaccine>? {
        return data
    }

    open fun getInoculationDate(): String? {
        return inoculationDate
    }

    open fun setInoculationDate(inoculationDate: String?) {
        this.inoculationDate = inoculationDate
    }

    open fun setData(data: RealmList<Vaccine>?) {
        this.data = data
    }

    open fun getSuggestedInoculationDate(): Date?{
        return suggestedInoculationDate
    }

    open fun setSuggestedInoculationDate(suggestedInoculationDate: Date?){
        this.suggestedInoculationDate = suggestedInoculationDate
    }

    /**
     * Deletes the listed Vaccine objects from Realm only when the list is managed; a null or
     * unmanaged list is left alone. The group object itself stays, and like any Realm delete this
     * must run inside a write transaction.
     */
    fun cascadeDelete(){
        data?.takeIf { it.isManaged }?.deleteAllFromRealm()
    }
}
