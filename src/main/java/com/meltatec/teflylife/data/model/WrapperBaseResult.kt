package com.meltatec.teflylife.data.model

import unnamed.JsonExpose
import unnamed.JsonName

/**
 * Response envelope: status code, optional error_message, and a payload of type T.
 */
class WrapperBaseResult<T> {
    @field:JsonExpose
    @field:JsonName("status")
    var status: Int = 0

    @field:JsonExpose
    @field:JsonName("error_message")
    var error: String? = null

    @field:JsonExpose
    @field:JsonName("data")
    var data: T? = null
}
