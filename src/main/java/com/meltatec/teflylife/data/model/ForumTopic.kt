/*
 * Forum topic row that Gson fills from JSON and that a list shows by its type. The companion
 * builds two pseudo-topics with fixed ids, both already joined, whose titles come from string
 * resources.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.ui.forum.ForumListItem
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import org.joda.time.DateTime
import com.google.gson.annotations.SerializedName

class ForumTopic : ForumListItem {

    var id: String? = null

    var title: String? = null

    var thumb: String? = null

    var description: String? = null

    /**
     * With a private setter, code outside this class can assign the creation time only through
     * reflection, as Gson does.
     */
    @SerializedName("create_at")
    var createAt: DateTime? = null
        private set

    @SerializedName("post_count")
    var postCount: Int = 0

    @SerializedName("user_count")
    var userCount: Int = 0

    @SerializedName("is_join")
    var isJoin: Boolean = false

    /**
     * Transient keeps the row type out of Gson, so JSON never sets it; the type property returns
     * it, and the parcel wrapper carries it.
     */
    @Transient
    var rowType = ForumListItem.TYPES.getTopicType()

    override val type: Int
        get() = rowType

    @Transient
    var isLoading: Boolean = false

    var picked: Boolean = false

    companion object {

        /**
         * Readable anywhere but assignable only inside this class.
         */
        var MY_FOLLOW_ID = "001"
            private set
        var HOT_POSTS_ID = "002"
            private set

        fun createMyFollowTopic(): ForumTopic {
            val followTopic = ForumTopic()
            followTopic.id = MY_FOLLOW_ID
            followTopic.isJoin = true
            followTopic.title = ResourceUtils.getString3(R.string.forum_follow)
            return followTopic
        }

        fun createHotPostsTopic(): ForumTopic {
            var followTopic = ForumTopic()
            followTopic.id = HOT_POSTS_ID
            followTopic.isJoin = true
            followTopic.title = ResourceUtils.getString3(R.string.hot_posts)
            return followTopic
        }
    }
}
