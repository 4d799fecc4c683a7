package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

/**
 * 所有疫苗列表
 */
class AllVaccinesResult(
        @SerializedName("data")
        var data: List<BabyVaccines>) : BaseResult()
