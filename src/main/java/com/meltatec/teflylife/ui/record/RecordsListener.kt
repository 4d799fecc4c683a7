package com.meltatec.teflylife.ui.record

import com.meltatec.teflylife.data.model.BabyRecord

/**
 * Notified when the baby records change.
 */
interface RecordsListener {
    /**
     * Records are null when the last load failed.
     */
    fun onRecordsChanged(records: List<BabyRecord>?)
}
