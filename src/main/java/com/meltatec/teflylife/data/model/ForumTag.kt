/*
 * Gson-mapped forum tag holding a name and a color string read from JSON.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class ForumTag {
    @SerializedName("tag_name")
    var tagName: String? = null
    @SerializedName("color")
    var tagColor: String? = null
}
