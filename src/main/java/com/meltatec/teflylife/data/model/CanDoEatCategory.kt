package com.meltatec.teflylife.data.model

import androidx.annotation.Keep
import unnamed.p02

@Keep
class CanDoEatCategory {
    /**
     * Reading id before it is assigned throws UninitializedPropertyAccessException.
     */
    @p02("guid")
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
