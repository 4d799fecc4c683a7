/*
 * Pairs a private, read-only total with a mutable error count.
 */
package com.meltatec.teflylife.service

data class UploadInfo(
        private val total: Int,
        var errorCount: Int = 0)
