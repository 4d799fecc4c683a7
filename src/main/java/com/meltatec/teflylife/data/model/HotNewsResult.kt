/*
 * Gson-mapped result extending BaseResult with a total count and a list of TodayNews items.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class HotNewsResult(
        @SerializedName("total_count") var totalCount: Int,
        @SerializedName("data") var data: List<TodayNews>) : BaseResult()
