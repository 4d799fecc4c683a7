/*
 * Runs ExoPlayer's download service for the app's media, taking its DownloadManager from
 * AudioEngine and releasing that engine when the service is destroyed. While tasks run, it shows a
 * progress notification and, from API 21, uses a job scheduler so downloads can be resumed.
 */
package com.meltatec.teflylife.audio.service

import android.app.Notification
import com.google.android.exoplayer2.scheduler.PlatformScheduler
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.ui.DownloadNotificationUtil
import com.meltatec.teflylife.App
import com.meltatec.teflylife.utils.DebugLog
import com.onemenaapp.teflylife.R
import unnamed.AudioEngine
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.util.Util

class MediaDownloadService : DownloadService(0) {
    companion object {
        private const val TAG = "MediaDownloadService"
        private const val CHANNEL_ID = "media_download_channel"
    }

    override fun onDestroy() {
        super.onDestroy()
        // AudioEngine is released after the base service has shut down its own work.
        AudioEngine.release()
        DebugLog.verbose(TAG, "DownloadService onDestroy")
    }

    override fun getDownloadManager(): DownloadManager {
        // The `!!` throws if AudioEngine returns no manager, so the service cannot start without
        // one.
        return AudioEngine.getDownloadManager(App.getInstance())!!
    }

    override fun getScheduler(): Scheduler? {
        // PlatformScheduler relies on JobScheduler, which exists only from API 21; returning null
        // on older devices leaves the service without a scheduler.
        return if (Util.SDK_INT >= 21) {
            PlatformScheduler(this, 1)
        } else null
    }

    override fun getForegroundNotification(taskStates: Array<DownloadManager.TaskState>): Notification {
        // The progress notification uses the play icon on CHANNEL_ID and passes no content intent
        // and no message, so it shows only the task progress.
        return DownloadNotificationUtil.buildProgressNotification(
            this,
            R.drawable.vc_audio_play,
            CHANNEL_ID,
            null,
            null,
            taskStates
        )
    }
}
