/*
 * An envelope from ListBaseResult whose payload is a list of InquiryMessage, with an optional
 * "extra" object added.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DoctorInquiryMessageList : ListBaseResult<List<InquiryMessage>>() {
    @Expose
    @SerializedName("extra")
    var extra: Extra? = null
        get() = field
        set(extra) {
            field = extra
        }
}
