/*
 * Wraps a response whose "data" object Gson maps into a MySelf.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class MySelfResult(
        @SerializedName("data") var mySelf: MySelf
) : BaseResult()
