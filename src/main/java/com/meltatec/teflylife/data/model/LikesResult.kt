/*
 * API result whose data key holds the LikesData payload.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class LikesResult constructor(
  @SerializedName("data")
  var data: LikesData
) : BaseResult()
