/*
 * Persists one article message in Realm, keyed by id, linking its user, article and comment.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class ArticleMessage : RealmObject() {

    @PrimaryKey
    var id: String? = null
    var user: MessageUser? = null
    var type: String? = null
    var articleId: String? = null
    var reply: String? = null
    var commentId: String? = null
    var createdAt: Date? = null
    var content: String? = null
    /**
     * Defaults to false, so new messages start unread.
     */
    var isReaded: Boolean = false
}
