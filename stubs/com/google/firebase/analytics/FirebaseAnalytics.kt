// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics with
// play-services-measurement-api): events and user data go to Firebase's service, which can't be
// reached here, so nothing is recorded or sent.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {}

    fun setUserId(id: String?) {}

    fun setUserProperty(name: String, value: String?) {}

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
