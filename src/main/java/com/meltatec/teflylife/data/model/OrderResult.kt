/*
 * A response wrapper that Gson fills with a list of orders from the data key.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class OrderResult(
    @SerializedName("data")
    var data: List<Order>
) : BaseResult()
