/*
 * Reports the progress of one forum post's sync as ForumPostSyncStatusInfo events on RxBus, keyed
 * by topic id. beginSync sets the topic and resets both counters. updateImageProgress then sets
 * the size of one step and jumps progress to the share of finished steps. advanceStepOne,
 * advanceStepTwo and onImageUploaded each add a fraction of that step, and finishSync posts the
 * final status at 100. No event is posted while topicId is null.
 */
package com.meltatec.teflylife.service

import android.os.Bundle
import com.meltatec.teflylife.utils.DebugLog
import com.hwangjr.rxbus.RxBus

class ForumPostSyncProgressor : ProgressNotifier() {

    private var topicId: String? = null

    /**
     * Kept as a Double so fractional step shares add up exactly, and cut to an Int only when
     * posted, so 27.5 is reported as 27.
     */
    private var progress: Double = 0.0

    /**
     * The percent that one step takes of the whole. It stays 0 until updateImageProgress sets it,
     * so any advance made before that adds nothing.
     */
    private var stepPercent: Float = 0.0f

    override fun populateBundle(data: Bundle) {
        // The key is written only once a topic is set, so onProgress finds no "topic_id" and posts
        // nothing for a bundle filled before beginSync.
        if (topicId != null) {
            data.putString("topic_id", this.topicId)
        }
    }

    override fun onProgress(data: Bundle, progress: Int) {
        data.getString("topic_id")?.let { topicId ->
            RxBus.get().post(ForumPostSyncStatusInfo(
                    status = UploadStatus.Synchronizing,
                    topicId = topicId,
                    progress = progress))
        }
    }

    /**
     * Must come before the other calls, which all post under this topic id and build on these
     * zeroed counters.
     */
    fun beginSync(topicId: String) {
        this.topicId = topicId
        progress = 0.0
        stepPercent = 0.0f
    }

    fun notifyStarted() {
        topicId?.let { topicId ->
            RxBus.get().post(ForumPostSyncStatusInfo(
                    status = UploadStatus.Synchronizing, topicId = topicId, progress = 0))
        }
    }

    fun advanceStepOne(index: Int, count: Int) {
        cancel()
        /*
         40% of one step
         */
        progress += .4 * stepPercent

        topicId?.let { topicId ->
            RxBus.get().post(ForumPostSyncStatusInfo(
                    status = UploadStatus.Synchronizing, topicId = topicId, progress = progress.toInt()))
        }
        sendProgress(progress, stepPercent, 1, 4)
    }

    fun advanceStepTwo(index: Int, count: Int) {
        cancel()
        /*
       50% of one step
        */
        progress += .5 * stepPercent

        topicId?.let { topicId ->
            RxBus.get().post(ForumPostSyncStatusInfo(
                    status = UploadStatus.Synchronizing, topicId = topicId, progress = progress.toInt()))
        }
    }

    fun onImageUploaded(index: Int, count: Int, imageCount: Int) {
        DebugLog.verbose(TAG, "index:$index  count:$count imageCount:$imageCount")
        /*
        90% of one step, shared by all images
         */
        progress += .9 * stepPercent * (1f / imageCount)

        topicId?.let { topicId ->
            RxBus.get().post(ForumPostSyncStatusInfo(
                    status = UploadStatus.Synchronizing, topicId = topicId, progress = progress.toInt()))
        }
    }

    fun updateImageProgress(done: Int, total: Int) {
        topicId?.let { topicId ->
            stepPercent = (1f / total * 100f)
            /*
            share of finished steps plus 10% of one step
             */
            progress = (done / total.toFloat() * 100f) + stepPercent * .1
            RxBus.get().post(ForumPostSyncStatusInfo(
                    status = UploadStatus.Synchronizing, topicId = topicId, progress = progress.toInt()))
        }
    }

    fun finishSync(syncStatusCode: UploadStatus, errorCount: Int) {
        /*
       final status at 100%
        */
        topicId?.let { topicId ->
            RxBus.get().post(ForumPostSyncStatusInfo(
                    status = syncStatusCode, topicId = topicId, progress = 100, errorCount = errorCount))
        }
    }

    companion object {
        private const val TAG = "ForumPostSyncProgressor"
    }
}
