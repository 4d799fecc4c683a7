package com.meltatec.teflylife.data.model

import unnamed.JsonName

/**
 * List response with users under "data" and a separate total_count.
 */
class UserListResult(
        @JsonName("data")
        var users: List<User>,

        @JsonName("total_count")
        var totalCount: Int): BaseResult()
