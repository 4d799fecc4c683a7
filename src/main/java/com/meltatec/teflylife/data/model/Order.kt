/*
 * An order entry that Gson maps from product_id, phone and address. The address may be null.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

data class Order(
    @SerializedName("product_id")
    val productId: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("address")
    val address: String?
)
