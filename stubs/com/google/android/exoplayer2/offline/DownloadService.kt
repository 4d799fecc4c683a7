// Stand-in for ExoPlayer 2.8's offline.DownloadService (exoplayer-core 2.8, not served): keeps the
// process in the foreground with a progress notification while its DownloadManager has work, and
// stops itself when the manager goes idle.
package com.google.android.exoplayer2.offline

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.exoplayer2.scheduler.Scheduler

abstract class DownloadService(private val foregroundNotificationId: Int) : Service() {

    private lateinit var manager: DownloadManager

    private val listener = object : DownloadManager.Listener {
        override fun onTaskStateChanged(downloadManager: DownloadManager, taskState: DownloadManager.TaskState) {
            if (foregroundNotificationId != 0) {
                startForeground(foregroundNotificationId, getForegroundNotification(downloadManager.getAllTaskStates()))
            }
        }

        override fun onIdle(downloadManager: DownloadManager) {
            getScheduler()?.cancel()
            stopSelf()
        }
    }

    protected abstract fun getDownloadManager(): DownloadManager

    protected abstract fun getScheduler(): Scheduler?

    protected abstract fun getForegroundNotification(taskStates: Array<DownloadManager.TaskState>): Notification

    override fun onCreate() {
        super.onCreate()
        manager = getDownloadManager()
        manager.addListener(listener)
    }

    /**
     * The intent is ignored because this stub takes no download actions, whereas ExoPlayer's
     * service adds or removes downloads according to the intent's action.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (manager.isIdle()) stopSelf()
        return START_STICKY
    }

    override fun onDestroy() {
        manager.removeListener(listener)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
