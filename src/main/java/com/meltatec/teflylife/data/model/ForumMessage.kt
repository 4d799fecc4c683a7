/*
 * Stores a forum message as a Realm object, linked to its post, its comment and two MessageUser
 * records. The class is open because Realm subclasses its model classes.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class ForumMessage : RealmObject() {
    /**
     * id is the primary key, so no two stored messages can share one id.
     */
    @PrimaryKey
    var id: String? = null
    var postId: String? = null
    var commentId: String? = null
    var postFirstPhotoUrl: String? = null
    var postVideoThumb: String? = null
    var postContent: String? = null
    var kind: String? = null
    var content: String? = null
    var reply: String? = null
    var targetUser: MessageUser? = null
    var user: MessageUser? = null
    var isRead: Boolean = false
    var createdAt: Date? = null
    var type: String? = null
}
