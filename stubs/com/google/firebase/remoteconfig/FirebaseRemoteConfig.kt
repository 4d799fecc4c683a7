// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served): values are
// fetched from Firebase's service, which can't be reached here, so every fetch fails and each key
// answers its default ("", 0, false). Only setDefaults, which the app never calls, gives a key
// another value; a test may call it.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, Any>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    fun setDefaults(values: Map<String, Any>) {
        defaults.putAll(values)
    }

    fun fetch(cacheExpirationSeconds: Long): Task<Void> =
        Tasks.forException(IllegalStateException("Remote Config service not reachable"))

    fun activateFetched(): Boolean = false

    fun getString(key: String): String = defaults[key]?.toString() ?: ""

    fun getLong(key: String): Long = defaults[key]?.toString()?.toLongOrNull() ?: 0L

    /**
     * Only "true", in any letter case, reads as true here, whereas Firebase also treats 1, t, yes,
     * y and on as true.
     */
    fun getBoolean(key: String): Boolean = defaults[key]?.toString()?.toBoolean() ?: false

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic fun getInstance(): FirebaseRemoteConfig = instance
    }
}
