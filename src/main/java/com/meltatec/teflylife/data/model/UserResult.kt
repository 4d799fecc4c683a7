package com.meltatec.teflylife.data.model

import unnamed.JsonName

/**
 * Single-user response with the user carried under "data".
 */
class UserResult(
    @JsonName("data")
    var user: User): BaseResult()
