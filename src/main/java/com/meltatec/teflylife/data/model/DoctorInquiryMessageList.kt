package com.meltatec.teflylife.data.model

import unnamed.n02
import unnamed.p02

/**
 * extra is nullable with a null default. The message items come from ListBaseResult.
 */
class DoctorInquiryMessageList : ListBaseResult<List<InquiryMessage>>() {
    @n02
    @p02("extra")
    var extra: Extra? = null
        get() = field
        set(extra) {
            field = extra
        }
}
