/*
 * Keeps per-baby switches for pregnancy-check and vaccine reminders in prefsHelper, keyed by the
 * baby ID plus a fixed suffix; both read as true when unset.
 */
package com.meltatec.teflylife.base

import com.meltatec.teflylife.App
import com.meltatec.teflylife.jop.PregnancyCheckRemindJob
import com.meltatec.teflylife.jop.VaccinesRemindJob

object ReminderSettings {

  /**
   * 获取孕检提醒
   */
  fun isPregnancyCheckEnabled(babyId: String): Boolean {
    return App.api.prefsHelper.getBoolean(
      babyId + "__pregnancy_check_setting",
      true
    )
  }

  /**
   * 获取注射疫苗提醒
   */
  fun isVaccinesEnabled(babyId: String): Boolean {
    return App.api.prefsHelper.getBoolean(
      babyId + "__vaccines_setting",
      true
    )
  }

  fun setPregnancyCheckEnabled(babyId: String, enabled: Boolean) {
    App.api.prefsHelper.putBoolean(babyId + "__pregnancy_check_setting", enabled)
    // The job is scheduled after every save, on or off, so the new switch is already stored when
    // scheduling runs.
    PregnancyCheckRemindJob.schedule(babyId)
  }

  fun setVaccinesEnabled(babyId: String, enabled: Boolean) {
    App.api.prefsHelper.putBoolean(babyId + "__vaccines_setting", enabled)
    VaccinesRemindJob.schedule(babyId)
  }
}
