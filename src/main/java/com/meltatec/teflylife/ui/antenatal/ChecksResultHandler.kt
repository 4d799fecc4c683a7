/*
 * Success callback: the grouping result is discarded, and groupChecks runs for its binding and
 * saving, which finish before the reminder job is scheduled and before rx receives true.
 */
package com.meltatec.teflylife.ui.antenatal

import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.PregnantChecksResult
import com.meltatec.teflylife.jop.PregnancyCheckRemindJob

internal class ChecksResultHandler(private val baby: Baby, private val rx: ((Boolean) -> Unit)?) : (PregnantChecksResult) -> Unit {
  override fun invoke(p1: PregnantChecksResult) {
    AntenatalRemindHelper.groupChecks(p1.data, baby)
    PregnancyCheckRemindJob.schedule(baby)
    rx?.invoke(true)
  }
}
