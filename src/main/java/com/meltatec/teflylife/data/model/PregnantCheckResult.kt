/*
 * Gson response model holding a single PregnancyCheck under the "data" key.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class PregnantCheckResult : BaseResult {

    @SerializedName("data")
    var data: PregnancyCheck

    constructor(data: PregnancyCheck) {
        this.data = data
    }

}
