/*
 * Holds the users under the likes key, empty by default.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class LikesData constructor(
  @SerializedName("likes")
  var likes: List<User> = mutableListOf()
)
