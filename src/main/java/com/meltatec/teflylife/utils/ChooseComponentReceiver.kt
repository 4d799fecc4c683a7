/*
 * Receives the broadcast sent after the user picks a target in a system chooser and logs the
 * chosen app's package name.
 */
package com.meltatec.teflylife.utils

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

class ChooseComponentReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // EXTRA_CHOSEN_COMPONENT exists from API 22, so older versions do nothing.
        if (Build.VERSION.SDK_INT >= 22) {
            val chosenComponent = intent.getParcelableExtra<ComponentName>(
                Intent.EXTRA_CHOSEN_COMPONENT)
            if (chosenComponent != null) {
                val pkg = chosenComponent.packageName
                LogUtils.verbose("ChooseResultReceiver", pkg)

            }
        }
    }
}
