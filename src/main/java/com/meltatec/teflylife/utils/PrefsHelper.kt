/*
 * Wraps a SharedPreferences instance with typed getters and setters. Each setter opens its own
 * editor and hands it to commitOrApply with the caller's commit flag, so every write is a separate
 * transaction. The numbered aliases and the extensions at the end only forward to those setters.
 * The companion extension builds a helper over a named private preferences file for a one-off
 * write.
 */
package com.meltatec.teflylife.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Lint cannot see commit or apply inside these methods, because each editor is passed on to
 * commitOrApply.
 */
@SuppressLint("CommitPrefEdits")
class PrefsHelper(
    private val prefs: SharedPreferences
) {
    /**
     * This empty companion exists so that the Context-taking extension at the end can be called as
     * PrefsHelper.putBoolean2(context, key, value).
     */
    companion object

    fun remove(key: String, commit: Boolean = false) {
        prefs.edit().remove(key).commitOrApply(commit)
    }

    fun putString(key: String, value: String, commit: Boolean = false) {
        prefs.edit().putString(key, value).commitOrApply(commit)
    }

    fun getString(key: String, defaultValue: String? = null): String? =
        prefs.getString(key, defaultValue)

    fun putString2(key: String, value: String, commit: Boolean = false) = putString(key, value, commit)

    fun putInt2(key: String, value: Int, commit: Boolean = false) = putInt(key, value, commit)

    fun putBoolean(key: String, value: Boolean, commit: Boolean = false) {
        prefs.edit().putBoolean(key, value).commitOrApply(commit)
    }

    fun setBoolean(key: String, value: Boolean, commit: Boolean = false) = putBoolean(key, value, commit)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        prefs.getBoolean(key, defaultValue)

    fun putLong(key: String, value: Long, commit: Boolean = false) {
        prefs.edit().putLong(key, value).commitOrApply(commit)
    }

    fun getLong(key: String, defaultValue: Long): Long =
        prefs.getLong(key, defaultValue)

    fun putInt(key: String, value: Int, commit: Boolean = false) {
        prefs.edit().putInt(key, value).commitOrApply(commit)
    }

    fun getInt(key: String, defaultValue: Int): Int =
        prefs.getInt(key, defaultValue)

    fun clear() {
        // Always commits synchronously, with no commit flag to choose, and removes every key in
        // this preferences file.
        prefs.edit().clear().commit()
    }
}

// The setters above as the callers name them.

fun PrefsHelper.putBoolean2(key: String, value: Boolean, commit: Boolean = false) = putBoolean(key, value, commit)

fun PrefsHelper.putLong2(key: String, value: Long, commit: Boolean = false) = putLong(key, value, commit)

fun PrefsHelper.saveString(key: String, value: String, commit: Boolean = false) = putString(key, value, commit)

/** Writes to the app's persistent store, the one App.prefStore reads (the forum's first-post flag). */
fun PrefsHelper.Companion.putBoolean2(context: Context, key: String, value: Boolean, commit: Boolean = false) =
    PrefsHelper(context.getSharedPreferences("teflylife_presistent", Context.MODE_PRIVATE)).putBoolean(key, value, commit)
