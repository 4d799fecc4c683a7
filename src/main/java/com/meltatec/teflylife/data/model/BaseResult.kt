/*
 * Shared status and error_message fields for responses; Expose matters only when Gson is set to
 * exclude unannotated fields.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.Expose

open class BaseResult {
    @Expose
    @SerializedName("status")
    var status: Int = 0
    @Expose
    @SerializedName("error_message")
    var error: String? = null
}
