/*
 * Gson result that maps the "data" JSON array to a list of BabyActivityMessage, extending
 * BaseResult.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class MessageResult(
        @field:SerializedName("data") var babyActivityMessages: List<BabyActivityMessage>
) : BaseResult()
