package com.meltatec.teflylife.data.model

import unnamed.SerializedName

/**
 * Both properties are non-null types filled from the total_count and data keys.
 */
class TodayKnowledgeResult(
        @field:SerializedName("total_count")
        var totalCount: Int,
        @field:SerializedName("data")
        var data: List<TodayKnowledge>
) : BaseResult()
