/*
 * A category mapped by Gson, whose id is read from the JSON key "guid". @Keep stops shrinking
 * tools from renaming its fields.
 */
package com.meltatec.teflylife.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class CanDoEatCategory {
    @SerializedName("guid")
    lateinit var id: String
    var name: String? = null
        get() = field
        set(name) {
            field = name
        }
    var logo: String? = null
        get() = field
        set(logo) {
            field = logo
        }
}
