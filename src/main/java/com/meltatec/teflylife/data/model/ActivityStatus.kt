/*
 * Gson-mapped pair of activity limit flags, read from is_limit_participate and is_limit_amount.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

data class ActivityStatus(
        @SerializedName("is_limit_participate")
        val isLimitParticipate: Boolean,
        @SerializedName("is_limit_amount")
        val isLimitAmount: Boolean)
