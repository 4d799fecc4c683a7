/*
 * Realm-stored holder of a user list. isEmpty returns true when that list is null or has no items.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmList
import io.realm.RealmObject

import com.google.gson.annotations.Expose

open class Tags : RealmObject() {
    @Expose
    var likes: RealmList<User>? = null

    fun isEmpty(): Boolean {
        return likes?.isEmpty() ?: true
    }
}
