/*
 * Stores two boolean login flags as one Realm object whose integer primary key defaults to 1.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LoginBindings : RealmObject() {
    @PrimaryKey
    var uuid: Int = 1
    open var facebook: Boolean = false
    open var google: Boolean = false
}
