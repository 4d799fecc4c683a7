/*
 * Shows a login-expired confirmation over an otherwise empty screen each time the activity starts.
 * Either dialog choice finishes the activity, and only one of them also logs the user out through
 * App.app.
 */
package com.meltatec.teflylife.ui

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.createConfirmDialog
import com.onemenaapp.teflylife.R

class EmptyActivity : AppCompatActivity() {
    /**
     * Kept so that a later onStart can dismiss a dialog that is still visible before building a
     * new one, which leaves at most one on screen.
     */
    private var alertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        showLoginExpiredDialog()
    }

    private fun showLoginExpiredDialog() {
        if (alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
        }
        val builder = createConfirmDialog(this, {
            App.app.logout()
            finish()
        }) {
            finish()
        }
        builder.setMessage(R.string.login_expire_hint)
        alertDialog = builder.show()
    }
}
