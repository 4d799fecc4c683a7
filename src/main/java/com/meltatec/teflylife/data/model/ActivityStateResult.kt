package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

/**
 *  状态结果
 */
class ActivityStateResult(
        @SerializedName("data")
        val data: ActivityStatus) : BaseResult()
