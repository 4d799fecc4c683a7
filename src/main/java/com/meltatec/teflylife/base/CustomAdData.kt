/*
 * Holds an ad's optional icon, title and action, read from JSON by Gson.
 */
package com.meltatec.teflylife.base

import com.google.gson.annotations.SerializedName

data class CustomAdData(
  @SerializedName("icon") val icon: String? = null,
  @SerializedName("title") val title: String? = null,
  @SerializedName("action") val action: String? = null
)
