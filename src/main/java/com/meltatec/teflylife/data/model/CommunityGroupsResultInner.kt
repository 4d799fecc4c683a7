/*
 * Holds the topic list from "topics" and a second list from "join_topics".
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class CommunityGroupsResultInner(
    @SerializedName("topics")
    var topics: List<ForumTopic>,
    @SerializedName("join_topics")
    var joinedTopics: List<ForumTopic>
)
