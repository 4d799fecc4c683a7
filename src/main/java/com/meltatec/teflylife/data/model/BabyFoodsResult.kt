package com.meltatec.teflylife.data.model

import unnamed.JsonName

/**
 * The reminder may be absent, while data and totalCount are always required.
 */
class BabyFoodsResult(@JsonName("data") var data: List<Article>,
                      @JsonName("reminder") var reminder: BabyFoodReminder?,
                      @JsonName("total_count") var totalCount: Int) : BaseResult()
