package com.meltatec.teflylife.data.model

import unnamed.JsonField

/**
 * The list arrives under the JSON key "data" and must be given when built.
 */
class BabyActivitiesResult(babyActivities: List<BabyActivityBean>) : BaseResult() {
    @JsonField("data")
    var babyActivities: List<BabyActivityBean> = babyActivities
}
