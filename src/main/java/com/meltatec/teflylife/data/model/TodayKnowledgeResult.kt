/*
 * Gson response body with a total_count and a data list of TodayKnowledge items, built on
 * BaseResult.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class TodayKnowledgeResult(
        @field:SerializedName("total_count")
        var totalCount: Int,
        @field:SerializedName("data")
        var data: List<TodayKnowledge>
) : BaseResult()
