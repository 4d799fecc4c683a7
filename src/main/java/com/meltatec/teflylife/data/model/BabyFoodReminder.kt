/*
 * Gson-mapped reminder attached to a baby food listing; the class has a no-argument constructor,
 * so keys missing from the JSON leave these defaults, such as viewCount 0, in place.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class BabyFoodReminder {
    @SerializedName("description")
    var description: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("view_count")
    var viewCount = 0
    @SerializedName("file")
    var file: String? = null
    @SerializedName("thumb")
    var thumb: String? = null
    @SerializedName("created_at")
    var createdAt: String? = null
    @SerializedName("id")
    var id: String? = null
    @SerializedName("tags")
    var tags: List<*>? = null
}
