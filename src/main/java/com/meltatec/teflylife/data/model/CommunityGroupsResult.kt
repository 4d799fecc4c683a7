package com.meltatec.teflylife.data.model

import unnamed.p02

/**
 * data wraps both topic lists in one CommunityGroupsResultInner.
 */
class CommunityGroupsResult(
    @p02("data")
    var data: CommunityGroupsResultInner
) : BaseResult()
