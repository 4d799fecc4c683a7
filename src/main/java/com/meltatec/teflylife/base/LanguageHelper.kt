/*
 * Stores the chosen UI language in default shared preferences, falling back to "ar" when nothing
 * is saved, and builds a single-choice dialog to switch it. Picking a different entry logs an
 * analytics event, saves the new code, stops the startup trace, clears App's localized resources,
 * and relaunches the package's launch activity as a new task.
 */
package com.meltatec.teflylife.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.data.model.Argument
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

object LanguageHelper {

  fun setLanguage(context: Context, language: String) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
      .putString("current_language", language)
      .apply()
  }

  fun getLanguage(context: Context): String? {
    return PreferenceManager.getDefaultSharedPreferences(context)
      .getString("current_language", "ar")
  }

  fun createLanguageDialog(activity: Activity): Dialog {
    val current = getLanguage(activity)
    // Any stored code other than "ar" checks index 1, matching onClick, which maps index 0 to "ar"
    // and every other index to "en".
    val checkedItem = if (current != "ar") 1 else 0

    val builder = activity.nashAlertDialog
    builder.setTitle(R.string.change_language)
    builder.setSingleChoiceItems(R.array.languages, checkedItem, LanguageSwitchListener(checkedItem, activity))
    return builder.create()
  }

  private class LanguageSwitchListener(
    private val selectedIndex: Int,
    private val activity: Activity
  ) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
      dialog.dismiss()
      // Picking the already checked entry only dismisses the dialog.
      if (selectedIndex != which) {
        AnalyticsTracker.logEventWithArguments(
          activity,
          AnalyticsEvent.language_change,
          Argument("location", if (which == 0) "ar" else "en")
        )
        setLanguage(activity, if (which == 0) "ar" else "en")
        App.instance.startupTrace?.stop(false)
        App.instance.clearLocalizedResources()
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
        if (intent != null) {
          activity.startActivity(Intent.makeRestartActivityTask(intent.component))
        }
      }
    }
  }
}
