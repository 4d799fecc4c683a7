/*
 * Gson maps the optional JSON field cached_sequence_id here, and it defaults to null.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

data class Extra(
    @SerializedName("cached_sequence_id")
    val cachedSequenceId: Int? = null)
