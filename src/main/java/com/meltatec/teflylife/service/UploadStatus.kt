/*
 * Declares the five states an upload can be in, including waiting for Wi-Fi.
 */
package com.meltatec.teflylife.service

enum class UploadStatus {
    Synchronizing,
    Complete,
    Error,
    NeedWifi,
    WaitToUpload
}
