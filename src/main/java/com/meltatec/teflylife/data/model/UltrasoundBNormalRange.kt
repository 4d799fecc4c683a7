/*
 * Wraps one normal_range IndicatorInfo from JSON as an UltrasoundB entry.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

data class UltrasoundBNormalRange(
        @SerializedName("normal_range") var normalRange: IndicatorInfo? = null
) : UltrasoundB
