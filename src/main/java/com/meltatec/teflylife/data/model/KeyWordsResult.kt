/*
 * API result carrying two KeyWords lists from the keywords and search_tips JSON keys.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class KeyWordsResult(
    @SerializedName("keywords")
    var keywords: ArrayList<KeyWords>,
    @SerializedName("search_tips")
    var searchTips: ArrayList<KeyWords>
) : BaseResult()
