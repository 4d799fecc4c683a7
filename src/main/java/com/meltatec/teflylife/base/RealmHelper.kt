/*
 * Opens the default Realm and wipes local app data. Both open paths catch every Throwable, but
 * only messages containing "Permission denied" are printed and sent to Crashlytics;
 * checkRealmAccess returns false solely in that case, while openRealm returns null on any failure.
 * resetData clears preferences and the stored guide, then deletes the default Realm file, its lock
 * and its management directory under filesDir.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.meltatec.teflylife.base

import android.content.Context
import com.crashlytics.android.Crashlytics
import com.meltatec.teflylife.App
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.GuideConfig
import io.realm.Realm
import java.io.File

object RealmHelper {

  /**
   * @return false if opening the default Realm fails with "Permission denied".
   */
  fun checkRealmAccess(): Boolean {
    try {
      // The instance is closed at once, since this call only probes whether opening succeeds.
      Realm.getDefaultInstance().close()
    } catch (e: Throwable) {
      if (e.message?.contains("Permission denied") == true) {
        e.printStackTrace()
        try {
          // Logging has its own catch so that a Crashlytics failure cannot escape the check.
          Crashlytics.logException(e)
        } catch (e: Throwable) {
          e.printStackTrace()
        }
        return false
      }
    }
    return true
  }

  fun openRealm(): Realm? {
    try {
      return Realm.getDefaultInstance()
    } catch (e: Throwable) {
      if (e.message?.contains("Permission denied") == true) {
        e.printStackTrace()
        try {
          Crashlytics.logException(e)
        } catch (e: Throwable) {
          e.printStackTrace()
        }
      }
    }
    return null
  }

  fun resetData(context: Context) {
    App.api.prefsHelper.clear()
    GuideConfig.clearConstantGuide()

    // delete Realm database files
    val dir = context.filesDir
    if (dir != null && dir.exists()) {
      val realm = File(context.filesDir, "default.realm")
      val lock = File(context.filesDir, "default.realm.lock")
      val management = File(context.filesDir, "default.realm.management")

      deleteRecursively(realm)
      deleteRecursively(lock)
      deleteRecursively(management)
    }
  }

  private fun deleteRecursively(file: File) {
    if (file.isDirectory) {
      DebugLog.info("delete directory: $file")
      val files = file.listFiles()
      if (files != null) {
        for (f in files) {
          deleteRecursively(f)
        }
      }
    } else {
      DebugLog.info("delete file: $file")
      file.delete()
    }
  }
}
