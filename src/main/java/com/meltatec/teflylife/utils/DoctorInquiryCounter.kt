/*
 * Keeps a per-day count of doctor inquiries in one preference string that holds the current date
 * and the count, so the count starts again from zero on each new day.
 */
package com.meltatec.teflylife.utils

import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.runSafelyForResult
import org.joda.time.LocalDate

object DoctorInquiryCounter {
  fun getDoctorInquiryCount(): Int {
    val answer = App.api.inquiryPrefs.getString("doctor_inquiry_count_key", null)
    var count = 0
    // Stored as "<date>_<count>"; a count saved on another day counts as 0
    if (answer != null && answer.contains("_")) {
      val date = LocalDate.now().toString()
      val index = answer.indexOf("_")
      if (date != answer.substring(0, index)) {
        return 0
      }
      val countText = answer.substring(index + 1, answer.length)
      count = runSafelyForResult{ countText.toInt() } ?: 0
    }
    return count
  }

  fun incrementDoctorInquiryCount() {
    // Reading first means a count saved on an earlier day yields 0, so the first inquiry of a new
    // day stores 1.
    val count = getDoctorInquiryCount() + 1
    App.api.inquiryPrefs.putString2("doctor_inquiry_count_key",
        LocalDate.now().toString() + "_" + count)
  }

}
