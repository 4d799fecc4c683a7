/*
 * Carries the pregnancy_week_index JSON value as one UltrasoundB entry.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

data class UltrasoundBHeader(
        @SerializedName("pregnancy_week_index") var pregnancyWeekIndex: String? = null
) : UltrasoundB
