/*
 * Describes one activity entry read from JSON, linking the user, post and comment it concerns, and
 * formats its creation time for display.
 */
package com.meltatec.teflylife.data.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.google.gson.annotations.SerializedName

class BabyActivityBean {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("created_at")
    var createdAt: Date? = null

    @SerializedName("user")
    var user: User? = null

    @SerializedName("post")
    var post: Post? = null

    @SerializedName("comment")
    var comment: Comment? = null

    /**
     * Renders createdAt as two-digit year, month and day in the default locale, or null when
     * createdAt is null; a new formatter is built on each read.
     */
    val formatDate: String?
        get() {
            return createdAt?.run {
                SimpleDateFormat("yy/MM/dd", Locale.getDefault()).format(this)
            }
        }
}
