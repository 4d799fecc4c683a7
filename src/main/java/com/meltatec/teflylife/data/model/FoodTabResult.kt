/*
 * Wraps the list of tabs from the JSON data field in a BaseResult.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class FoodTabResult(
    @SerializedName("data")
    var tabs: List<FoodTab>): BaseResult()
