/*
 * Forwards each install-referrer broadcast, with the same context and intent, first to
 * InstallReferrerReceiver and then to Adjust's AdjustReferrerReceiver.
 */
package com.meltatec.teflylife.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.adjust.sdk.AdjustReferrerReceiver
import unnamed.InstallReferrerReceiver

class NashInstallListener : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val referrer = "referrer: " + intent?.getStringExtra("referrer")
        InstallReferrerReceiver().onReceive(context, intent)
        //adjust
        AdjustReferrerReceiver().onReceive(context, intent)
    }
}
