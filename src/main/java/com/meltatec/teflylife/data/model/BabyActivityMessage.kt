/*
 * Realm-stored activity message for a baby, keyed by the bid that JSON also supplies. The relation
 * to the baby is stored as a plain string, and a Relation-typed property converts it both ways
 * through RelationParser and the enum name.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.common.RelationParser
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.google.gson.annotations.SerializedName

open class BabyActivityMessage : RealmObject() {
    companion object {
        const val TYPE_PHOTO = "photo"
        const val TYPE_COMMENT = "comment"
        const val TYPE_LIKE = "like"
        const val TYPE_GROWTH_RECORD = "growth_record"
        const val TYPE_RELATION = "relation"
        const val KIND_DAIRY = "daily_note"
    }

    var relationShipWithBaby: String? = null
    var relationShipWithBabyRelation: Relation?
        get() = RelationParser.parse(relationShipWithBaby)
        /**
         * Java sees this as an overload of setRelationShipWithBaby that takes a Relation; a null
         * value leaves the stored string unchanged.
         */
        @JvmName("setRelationShipWithBaby")
        set(value) {
            value?.let {
                relationShipWithBaby = it.name
            }
        }

    @PrimaryKey
    @SerializedName("bid")
    var bid: String? = null
    var activityType: String? = null
    var messageType: String? = null
    var messageId: String? = null
    var createdAt: Date? = null
    var notReadCount: Int = 0

    /**
     * Returns yy/MM/dd in the default locale, or null when createdAt is unset; a new formatter is
     * built on each call, so no instance is shared.
     */
    fun getFormatDate(): String? {
        createdAt?.let {
            return SimpleDateFormat("yy/MM/dd", Locale.getDefault()).format(it)

        }
        return null
    }


}
