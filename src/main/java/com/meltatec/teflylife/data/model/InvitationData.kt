/*
 * Gson model of an invitation holding a nullable user and baby.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

open class InvitationData {
  @SerializedName("user")
  var user: User? = null

  @SerializedName("baby")
  var baby: Baby? = null
}
