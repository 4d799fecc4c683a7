package com.meltatec.teflylife.ui.record

import com.meltatec.teflylife.data.model.BabyRecord

/**
 * Host-side record source. Records may be null, and the history's pull-to-refresh calls
 * onRecordRefresh.
 */
interface RecordDataProvider {
    val records: List<BabyRecord>?
    fun onRecordRefresh()
}
