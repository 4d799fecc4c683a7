package com.meltatec.teflylife.data.model

import unnamed.JsonName
import unnamed.ResultField

/**
 * Result classes inherit status and error alongside their own data field.
 */
open class BaseResult {
    @ResultField
    @JsonName("status")
    var status: Int = 0
    @ResultField
    @JsonName("error_message")
    var error: String? = null
}
