/*
 * A comment stored in Realm and keyed by id, linking an author user and a targetUser. Gson fills
 * targetUser from the "target_user" key. The class and its properties are open because Realm model
 * classes must be open.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import com.google.gson.annotations.SerializedName

open class Comment : RealmObject() {
    /**
     * As the primary key, id must be unique among stored Comment objects.
     */
    @PrimaryKey
    open var id: String? = null
    open var user: User? = null
        get() = field
        set(user) {
            field = user
        }
    @SerializedName("target_user")
    open var targetUser: User? = null
        get() = field
        set(user) {
            field = user
        }
    open var content: String? = null
        get() = field
        set(content) {
            field = content
        }
    open var createAt: Date? = null
        get() = field
        set(createdAt) {
            field = createdAt
        }
}
