package com.meltatec.teflylife.data.model

import unnamed.p02

/**
 * The single-topic counterpart of CommunityGroupsResult. Its data is one non-null ForumTopic.
 */
class CommunityGroupResult(
    @p02("data")
    var data: ForumTopic
) : BaseResult()
