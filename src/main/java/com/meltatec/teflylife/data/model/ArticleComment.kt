/*
 * Holds one comment on an article as filled in by Gson: its author, an optional target user and
 * baby, counters, flags, and a list of further ArticleComment objects that may nest in turn.
 */
package com.meltatec.teflylife.data.model

import java.util.Date
import com.google.gson.annotations.SerializedName

open class ArticleComment {

    var id: String? = null

    var user: User? = null

    @SerializedName("like_count")
    var likeCount: Int = 0

    var content: String? = null

    @SerializedName("created_at")
    var createAt: Date? = null

    var baby: Baby? = null

    @SerializedName("target_user")
    var targetUser: User? = null

    var liked: Boolean = false

    var isHot: Boolean = false

    /**
     * Starts at 0, which equals TYPE_NORMAL.
     */
    var extraType: Int = 0

    var comments: MutableList<ArticleComment>? = null

    companion object {
        val TYPE_NORMAL = 0
        var TYPE_HIGH_QUALITY_HEADER = 1
            private set
        var TYPE_NEW_HEADER = 2
            private set
        var TYPE_EMPTY = 3
            private set
    }
}
