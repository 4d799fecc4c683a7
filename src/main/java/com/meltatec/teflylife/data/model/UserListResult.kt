/*
 * Response holding a list of users under "data" and their "total_count", beside what BaseResult
 * carries.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class UserListResult(
        @SerializedName("data")
        var users: List<User>,

        @SerializedName("total_count")
        var totalCount: Int): BaseResult()
