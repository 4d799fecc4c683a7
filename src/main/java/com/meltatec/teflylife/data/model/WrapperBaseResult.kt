/*
 * Generic response envelope with an integer status, an optional error message and a payload of
 * type T, read by Gson.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WrapperBaseResult<T> {
    @field:Expose
    @field:SerializedName("status")
    var status: Int = 0

    @field:Expose
    @field:SerializedName("error_message")
    var error: String? = null

    @field:Expose
    @field:SerializedName("data")
    var data: T? = null
}
