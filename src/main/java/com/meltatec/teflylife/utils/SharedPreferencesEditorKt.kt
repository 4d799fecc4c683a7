/*
 * Lets callers pick synchronous commit or asynchronous apply with a flag.
 */
package com.meltatec.teflylife.utils

import android.content.SharedPreferences

fun SharedPreferences.Editor.commitOrApply(immediate: Boolean) {
    if (immediate) commit() else apply()
}
