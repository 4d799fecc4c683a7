package com.meltatec.teflylife.data.model

import unnamed.p02

/**
 *  状态结果
 */
class ActivityStateResult(
        @p02("data")
        val data: ActivityStatus) : BaseResult()
