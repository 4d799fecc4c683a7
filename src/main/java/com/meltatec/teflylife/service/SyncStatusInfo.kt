/*
 * Upload status and progress for one record; babyUUID returns recordUuid.
 */
package com.meltatec.teflylife.service

data class SyncStatusInfo(
        val status: UploadStatus,
        val recordUuid: String,
        val progress: Int,
        val errorCount: Int = 0
) {
    val babyUUID: String get() = recordUuid
}
