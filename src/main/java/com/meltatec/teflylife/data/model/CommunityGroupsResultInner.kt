package com.meltatec.teflylife.data.model

import unnamed.p02

/**
 * topics and joinedTopics are separate non-null lists of ForumTopic.
 */
class CommunityGroupsResultInner(
    @p02("topics")
    var topics: List<ForumTopic>,
    @p02("join_topics")
    var joinedTopics: List<ForumTopic>
)
