/*
 * Carries the indicator_note list from JSON as one UltrasoundB entry.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

data class UltrasoundBOtherIndicator(
        @SerializedName("indicator_note") var indicatorNote: List<IndicatorInfo>? = null
) : UltrasoundB
