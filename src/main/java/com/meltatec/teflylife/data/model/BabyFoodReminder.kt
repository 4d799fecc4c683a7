package com.meltatec.teflylife.data.model

import unnamed.JsonName

/**
 * createdAt stays a raw string here, and the element type of tags is unchecked.
 */
class BabyFoodReminder {
    @JsonName("description")
    var description: String? = null
    @JsonName("title")
    var title: String? = null
    @JsonName("view_count")
    var viewCount = 0
    @JsonName("file")
    var file: String? = null
    @JsonName("thumb")
    var thumb: String? = null
    @JsonName("created_at")
    var createdAt: String? = null
    @JsonName("id")
    var id: String? = null
    @JsonName("tags")
    var tags: List<*>? = null
}
