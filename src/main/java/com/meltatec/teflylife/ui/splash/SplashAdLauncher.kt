/*
 * Hands the ad's content string to AppNavigator.openUrl, with the given activity as the context.
 */
package com.meltatec.teflylife.ui.splash

import android.app.Activity

/** Opens the custom ad's content: its link, routed as any link the app opens. */
object SplashAdLauncher {
    fun openAd(activity: Activity, content: String) = AppNavigator.openUrl(activity, content)
}
