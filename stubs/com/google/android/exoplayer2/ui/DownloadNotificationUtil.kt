// Stand-in for ExoPlayer 2.8's ui.DownloadNotificationUtil (exoplayer-ui 2.8, not served): a
// notification with the average progress of the unfinished download tasks.
package com.google.android.exoplayer2.ui

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.offline.DownloadManager

object DownloadNotificationUtil {
    @JvmStatic
    fun buildProgressNotification(
        context: Context,
        smallIcon: Int,
        channelId: String,
        contentIntent: PendingIntent?,
        message: String?,
        taskStates: Array<DownloadManager.TaskState>
    ): Notification {
        val active = taskStates.filter { it.state <= DownloadManager.TaskState.STATE_STARTED }
        val progress = if (active.isEmpty()) 0 else active.map { it.downloadPercentage }.average().toInt()
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(smallIcon)
            .setContentIntent(contentIntent)
            .setContentText(message)
            .setProgress(100, progress, active.isEmpty())
            .setOngoing(active.isNotEmpty())
            .setShowWhen(false)
            .build()
    }
}
