package com.meltatec.teflylife.ui.forum

interface ForumListItem {

    /** The item's row type in a forum list. */
    val type: Int


    /**
     * Named companion, so version is read as ForumListItem.version.
     */
    companion object ForumSettingsHolder {
        val version = 3

        val TYPES get() = this

        fun getTopicType() = 1
    }

}
