package com.meltatec.teflylife.ui.forum

interface ForumListItem {

    /**
     * Named companion, so version is read as ForumListItem.version.
     */
    companion object ForumSettingsHolder {
        val version = 3
    }

}
