package com.meltatec.teflylife.data.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.JsonField

class BabyActivityBean {
    @JsonField("id")
    var id: String? = null

    @JsonField("type")
    var type: String? = null

    @JsonField("created_at")
    var createdAt: Date? = null

    @JsonField("user")
    var user: User? = null

    @JsonField("post")
    var post: Post? = null

    @JsonField("comment")
    var comment: Comment? = null

    /**
     * Null when createdAt is null; uses a two-digit year and the device's default locale, so
     * output varies by locale.
     */
    val formatDate: String?
        get() {
            return createdAt?.run {
                SimpleDateFormat("yy/MM/dd", Locale.getDefault()).format(this)
            }
        }
}
