/*
 * Stores one boolean per baby in the app preferences, under a key made of a fixed prefix followed
 * by the baby id.
 */
package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.App

/**
 * 本地存储宝宝类型
 */
object ParentFlagStore {

    private const val NEW_PARENT_FLAG_PREFIX = "new_parent_"

    fun setNewParentFlag(babyId: String, value: Boolean) {
        App.instance.preferences.setBoolean(NEW_PARENT_FLAG_PREFIX + babyId, value, true)
    }


    /**
     * Returns false when nothing has been stored for this baby yet.
     */
    fun isNewParentFlag(babyId: String): Boolean {
        return App.instance.preferences.getBoolean(NEW_PARENT_FLAG_PREFIX + babyId, false)
    }
}
