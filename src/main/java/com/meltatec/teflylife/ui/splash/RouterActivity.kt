/*
 * Passes any incoming URI to AppNavigator.navigate, then finishes at once with no transition
 * animation.
 */
package com.meltatec.teflylife.ui.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class RouterActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent: Intent = getIntent()
        val data = intent.data
        if (data != null) {
            AppNavigator.navigate(this, data)
        }
        finish()
        overridePendingTransition(0, 0)
    }
}
