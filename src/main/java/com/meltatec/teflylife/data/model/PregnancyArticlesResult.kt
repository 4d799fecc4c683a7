/*
 * Gson response model carrying two article lists: the general "data" list and the separate
 * "articles_for_pregnancy_food" list, which is read into pregnancyFoods.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class PregnancyArticlesResult : BaseResult {

    @SerializedName("data")
    var data: List<Article>

    @SerializedName("articles_for_pregnancy_food")
    var pregnancyFoods: List<Article>

    constructor(data: List<Article>, pregnancyFoods: List<Article>) {
        this.data = data
        this.pregnancyFoods = pregnancyFoods
    }

}
