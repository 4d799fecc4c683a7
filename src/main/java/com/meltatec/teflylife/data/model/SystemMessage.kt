/*
 * Realm-stored system message keyed by a nullable string id, with optional text fields, a creation
 * time and a read flag.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

open class SystemMessage : RealmObject() {
    @PrimaryKey
    var id: String? = null
    var title: String? = null
    var content: String? = null
    var createdAt: Date? = null
    var type: String? = null
    var url: String? = null
    /**
     * Starts false, so a newly built message counts as unread.
     */
    var isReaded: Boolean = false
}
