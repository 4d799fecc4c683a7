/*
 * Marks which synchronization step a local record still needs, or none.
 */
package com.meltatec.teflylife.data.model

enum class SyncStatus {
    needCreate, needUpdate, needDelete, none
}
