/*
 * Response carrying a single user under "data", beside what BaseResult holds.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class UserResult(
    @SerializedName("data")
    var user: User): BaseResult()
