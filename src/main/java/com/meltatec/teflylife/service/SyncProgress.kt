/*
 * Accumulates a sync percentage for one baby and posts it on RxBus as SyncStatusInfo events tagged
 * with that baby's uuid. setBabyUuid starts a run at zero. onUploadProgress then sets the weight
 * of one item to 100 divided by the item count, and onStageEnd, onStepComplete and onPartProgress
 * add fixed fractions of that weight to the running total. populateBundle and onProgress carry the
 * uuid through a Bundle for the ProgressNotifier base, and reportStatus posts the final status.
 */
package com.meltatec.teflylife.service

import android.os.Bundle
import com.hwangjr.rxbus.RxBus

class SyncProgress : ProgressNotifier() {

    companion object {
        private const val HEADER_WEIGHT = 0.1
        private const val STAGE_WEIGHT = 0.4
        private const val LOAD_MEDIA_WEIGHT = 0.5
        private const val UPLOAD_WEIGHT = 0.9
    }

    private var babyUuid: String? = null
    private var progress: Double = 0.0
    private var stepWeight: Float = 0f
    /**
     * Resets progress and weight so each baby starts at 0. Until the first call the uuid is null,
     * so every direct post is skipped.
     */
    fun setBabyUuid(babyUUID: String) {
        this.babyUuid = babyUUID
        this.progress = 0.0
        this.stepWeight = 0f
    }

    fun release() = cancel()

    fun reportStart() {
        babyUuid?.let {
            RxBus.get().post(SyncStatusInfo(status = UploadStatus.Synchronizing, recordUuid = it, progress = 0))
        }
    }

    /**
     * The stage and count arguments are not read; only the current progress and weight go to
     * sendProgress.
     */
    fun onStageBegin(stage: Int, count: Int) {
        babyUuid?.let {
            sendProgress(progress, stepWeight, 1, 3)
        }
    }

    fun onStageEnd(stage: Int, count: Int) {
        cancel()
        progress += stepWeight.toDouble() * STAGE_WEIGHT
        babyUuid?.let {
            RxBus.get().post(SyncStatusInfo(status = UploadStatus.Synchronizing, recordUuid = it, progress = progress.toInt()))
        }
        sendProgress(progress, stepWeight, 1, 4)
    }

    fun onUploadProgress(finished: Int, total: Int) {
        // With finished 1 of 4, the weight is 25 and progress is 25 + 25 × 0.1 = 27.5, which toInt
        // posts as 27.
        stepWeight = 1f / total * 100f
        progress = (finished / total.toFloat() * 100f).toDouble() + stepWeight.toDouble() * HEADER_WEIGHT
        babyUuid?.let {
            RxBus.get().post(SyncStatusInfo(status = UploadStatus.Synchronizing, recordUuid = it, progress = progress.toInt()))
        }
    }

    override fun populateBundle(data: Bundle) {
        babyUuid?.let {
            data.putString("baby_uuid", it)
        }
    }

    override fun onProgress(data: Bundle, localProgress: Int) {
        val babyUuid = data.getString("baby_uuid")
        if (babyUuid != null) {
            RxBus.get().post(SyncStatusInfo(status = UploadStatus.Synchronizing, recordUuid = babyUuid, progress = localProgress))
        }
    }

    fun onStepComplete(step: Int, total: Int) {
        cancel()
        progress += stepWeight.toDouble() * LOAD_MEDIA_WEIGHT
        babyUuid?.let {
            RxBus.get().post(SyncStatusInfo(status = UploadStatus.Synchronizing, recordUuid = it, progress = progress.toInt()))
        }
    }

    fun onPartProgress(finished: Int, index: Int, total: Int) {
        // A weight of 25 and a total of 3 add 7.5 per part, so three parts add 22.5 in all.
        progress += stepWeight.toDouble() * UPLOAD_WEIGHT * (1f / total)
        babyUuid?.let {
            RxBus.get().post(SyncStatusInfo(status = UploadStatus.Synchronizing, recordUuid = it, progress = progress.toInt()))
        }
    }

    /**
     * Posts 100 no matter what the running total has reached.
     */
    fun reportStatus(syncStatusCode: UploadStatus, errorCount: Int) {
        babyUuid?.let {
            RxBus.get().post(
                    SyncStatusInfo(status = syncStatusCode,
                            recordUuid = it,
                            progress = 100,
                            errorCount = errorCount))
        }
    }
}
