/*
 * Host contract that gives record fragments the baby's records and a refresh trigger.
 */
package com.meltatec.teflylife.ui.record

import com.meltatec.teflylife.data.model.BabyRecord

interface RecordDataProvider {
    fun getRecords(): List<BabyRecord>?
    fun onRecordRefresh()
}

val RecordDataProvider.records: List<BabyRecord>? get() = getRecords()
