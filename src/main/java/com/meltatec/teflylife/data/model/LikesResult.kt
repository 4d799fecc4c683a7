package com.meltatec.teflylife.data.model

import unnamed.SerializedName

/**
 * Wraps the LikesData found under the "data" key, alongside the BaseResult fields.
 */
class LikesResult constructor(
  @SerializedName("data")
  var data: LikesData
) : BaseResult()
