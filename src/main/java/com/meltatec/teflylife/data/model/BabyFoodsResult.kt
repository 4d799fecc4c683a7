/*
 * Response holding a page of Article items, an optional reminder and total_count, with status and
 * error inherited from BaseResult.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class BabyFoodsResult(@SerializedName("data") var data: List<Article>,
                      @SerializedName("reminder") var reminder: BabyFoodReminder?,
                      @SerializedName("total_count") var totalCount: Int) : BaseResult()
