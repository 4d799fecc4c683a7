/*
 * enqueue answers at once for a URL already stored, joins a download already running for it, or
 * starts one into a ".part" file and starts MediaDownloadService. The engine's listener links its
 * task ids back to DownloadTask records and reports to every callback waiting on that URL.
 * callbacks (keyed by URL) and tasks (keyed by task id) are the shared state: an entry in
 * callbacks means the URL is in flight, and both entries go when it completes or fails.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.meltatec.teflylife.audio.service.MediaDownloadService
import java.io.File

/**
 * Downloads songs for offline play: each URL once into AudioEngine's directory, through its
 * download manager, with MediaDownloadService started to keep the process up meanwhile.
 */
class DownloadManager(private val context: Context) {

    interface DownloadCallback {
        fun onStart(manager: DownloadManager, task: DownloadTask)
        fun onProgress(manager: DownloadManager, current: DownloadTask, task: DownloadTask)
        fun onComplete(manager: DownloadManager, task: DownloadTask)
    }

    private val callbacks = HashMap<String, MutableList<DownloadCallback>>()
    private val tasks = HashMap<Int, DownloadTask>()
    private var engine: com.google.android.exoplayer2.offline.DownloadManager? = null

    private val listener = object : com.google.android.exoplayer2.offline.DownloadManager.Listener {
        override fun onTaskStateChanged(
            downloadManager: com.google.android.exoplayer2.offline.DownloadManager,
            taskState: com.google.android.exoplayer2.offline.DownloadManager.TaskState
        ) {
            // Events for task ids this class did not start are ignored.
            val task = tasks[taskState.taskId] ?: return
            // current carries the live state and percentage; task stays the record made when the
            // download was queued.
            val current = DownloadTask(task.url, taskState.state, taskState.downloadPercentage)
            when (taskState.state) {
                com.google.android.exoplayer2.offline.DownloadManager.TaskState.STATE_STARTED ->
                    callbacks[task.url]?.toList()?.forEach { it.onProgress(this@DownloadManager, current, task) }
                com.google.android.exoplayer2.offline.DownloadManager.TaskState.STATE_COMPLETED -> {
                    tasks.remove(taskState.taskId)
                    // The data stays at the ".part" path until the download completes, then is
                    // renamed to the song's final file.
                    partOf(task.url).renameTo(AudioEngine.fileOf(task.url))
                    callbacks.remove(task.url)?.forEach { it.onComplete(this@DownloadManager, current) }
                }
                com.google.android.exoplayer2.offline.DownloadManager.TaskState.STATE_FAILED -> {
                    tasks.remove(taskState.taskId)
                    // On failure the waiting callbacks are dropped without being told, so a later
                    // enqueue for the URL starts afresh.
                    callbacks.remove(task.url)
                }
            }
        }

        override fun onIdle(downloadManager: com.google.android.exoplayer2.offline.DownloadManager) {}
    }

    /** Downloads [url] unless it is downloaded or on its way; [callback] hears how it goes. */
    fun enqueue(url: String, callback: DownloadCallback) {
        if (DownloadStore.exists(url)) {
            // A stored song gets onComplete with 100 at once and no onStart.
            callback.onComplete(this, DownloadTask(url, DownloadTask.STATE_COMPLETED, 100f))
            return
        }
        val waiting = callbacks[url]
        if (waiting != null) {
            // A second caller for a URL in flight joins the list and gets no onStart of its own.
            if (callback !in waiting) waiting.add(callback)
            return
        }
        callbacks[url] = mutableListOf(callback)
        // Throws if AudioEngine has no download manager to give.
        val manager = AudioEngine.getDownloadManager(context)!!
        // Compared by identity; if AudioEngine hands out a new manager, the listener moves to it
        // so events are heard from one manager only.
        if (manager !== engine) {
            engine?.removeListener(listener)
            manager.addListener(listener)
            engine = manager
        }
        val task = DownloadTask(url, DownloadTask.STATE_QUEUED, 0f)
        // The task id the manager returns is the key that the listener uses to find this record.
        tasks[manager.download(Uri.parse(url), partOf(url))] = task
        callback.onStart(this, task)
        context.startService(Intent(context, MediaDownloadService::class.java))
    }

    /** Downloads [url] again if its file is not there. */
    fun retry(url: String, callback: DownloadCallback) {
        // A URL already in flight reaches enqueue and just adds the callback.
        if (!DownloadStore.exists(url)) enqueue(url, callback)
    }

    private fun partOf(url: String) = File(AudioEngine.fileOf(url).path + ".part")
}

/** A song download: its URL, state (as the download manager's task states) and percentage. */
class DownloadTask(val url: String, val state: Int, val percent: Float) {
    companion object {
        const val STATE_QUEUED = com.google.android.exoplayer2.offline.DownloadManager.TaskState.STATE_QUEUED
        const val STATE_COMPLETED = com.google.android.exoplayer2.offline.DownloadManager.TaskState.STATE_COMPLETED
    }
}
