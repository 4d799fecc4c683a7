/*
 * Realm-persisted vote option that Gson also fills, holding an id, a title, a vote flag and a vote
 * count.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import com.google.gson.annotations.SerializedName

open class ForumVoteItem : RealmObject() {

    var id: String? = null

    var title: String? = null

    @SerializedName("is_vote")
    var isVote: Boolean = false

    @SerializedName("vote_count")
    var voteCount: Int = 0
}
