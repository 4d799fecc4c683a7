package com.meltatec.teflylife.service

/**
 * Sync state reported per babyUUID; errorCount defaults to zero when omitted.
 */
data class SyncStatusInfo(
        val status: UploadStatus,
        val babyUUID: String,
        val progress: Int,
        val errorCount: Int = 0
)
