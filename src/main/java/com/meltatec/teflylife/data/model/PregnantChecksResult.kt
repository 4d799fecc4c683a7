/*
 * Gson response model holding a list of PregnancyCheck items under the "data" key.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class PregnantChecksResult : BaseResult {

    @SerializedName("data")
    var data: List<PregnancyCheck>

    constructor(data: List<PregnancyCheck>) {
        this.data = data
    }

}
