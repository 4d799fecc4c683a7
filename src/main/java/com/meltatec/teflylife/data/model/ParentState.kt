/*
 * A Realm-stored flag, keyed by user id, that marks whether that user is new.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ParentState : RealmObject {

    @PrimaryKey
    var userId: String? = null

    var isNew: Boolean = false

    /**
     * Realm needs this empty constructor to create managed instances.
     */
    constructor() {
    }

    constructor(userId: String, isNew: Boolean) {
        this.userId = userId
        this.isNew = isNew
    }

}
