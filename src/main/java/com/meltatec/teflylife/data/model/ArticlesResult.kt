package com.meltatec.teflylife.data.model

import unnamed.p02

class ArticlesResult(
    @field:p02("total_count")
    var totalCount: Int,

    @field:p02("data")
    var data: List<Article>
) : BaseResult()
