/*
 * Generic API result adding a has_more flag and a data payload of type T, both null until set.
 */
package com.meltatec.teflylife.data.model

import org.jetbrains.annotations.Nullable
import com.google.gson.annotations.SerializedName

open class ListBaseResult<T> : BaseResult() {
  @SerializedName("has_more")
  @Nullable
  var hasMore: Boolean? = null

  @SerializedName("data")
  @Nullable
  var data: T? = null
}
