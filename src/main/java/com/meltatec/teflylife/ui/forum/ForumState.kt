/*
 * Keeps a process-wide enabled flag and optional text, which update always replaces together.
 */
package com.meltatec.teflylife.ui.forum

object ForumState {
    private var enabled: Boolean = true
    var text: String? = null
        private set

    fun isEnabled() = enabled

    fun update(enabled: Boolean, text: String? = null) {
        this.enabled = enabled
        this.text = text
    }
}
