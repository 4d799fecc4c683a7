/*
 * Event that carries a topic's sync status and integer percent, with an error count that defaults
 * to zero.
 */
package com.meltatec.teflylife.service

data class ForumPostSyncStatusInfo(val status: UploadStatus,
                                   val topicId: String,
                                   val progress: Int, val errorCount: Int = 0)
