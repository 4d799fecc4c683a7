/*
 * Realm object for a message user, keyed by a nullable string id.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class MessageUser : RealmObject() {
    var name: String? = null
    @PrimaryKey
    var id: String? = null
    var avatar: String? = null
}
