package com.meltatec.teflylife.data.model

import unnamed.p02

/**
 * 所有疫苗列表
 */
class AllVaccinesResult(
        @p02("data")
        var data: List<BabyVaccines>) : BaseResult()
