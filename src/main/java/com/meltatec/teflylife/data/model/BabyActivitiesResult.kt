/*
 * Wraps the list of baby activities that a response carries in its data field.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class BabyActivitiesResult(babyActivities: List<BabyActivityBean>) : BaseResult() {
    @SerializedName("data")
    var babyActivities: List<BabyActivityBean> = babyActivities
}
