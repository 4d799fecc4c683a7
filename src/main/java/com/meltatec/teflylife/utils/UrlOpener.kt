/*
 * Opens the configured feedback link externally; any exception from reading or opening it is
 * printed and logged, not thrown.
 */
package com.meltatec.teflylife.utils

import android.content.Context
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.AppUpdateConfig

object UrlOpener {
  fun openLink(context: Context) {
    try {
      val url = AppUpdateConfig.feedbackLink
      AppNavigator.startExternalLink(context,url)
    } catch (e: Exception) {
      e.printStackTrace()
      DebugLog.logException(e)
    }
  }
}
