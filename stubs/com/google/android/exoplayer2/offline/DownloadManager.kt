// Stand-in for ExoPlayer 2.8's offline.DownloadManager (exoplayer-core 2.8, not served): downloads
// URIs into files one at a time and reports each task's state to its listeners.
package com.google.android.exoplayer2.offline

import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.URL
import java.util.concurrent.Executors

class DownloadManager {

    /**
     * This stub has no STATE_CANCELED, which is 3 in ExoPlayer, because it cannot cancel a task,
     * so STATE_FAILED keeps ExoPlayer's value of 4.
     */
    class TaskState(
        @JvmField val taskId: Int,
        @JvmField val uri: Uri,
        @JvmField val state: Int,
        @JvmField val downloadPercentage: Float,
        @JvmField val downloadedBytes: Long
    ) {
        companion object {
            const val STATE_QUEUED = 0
            const val STATE_STARTED = 1
            const val STATE_COMPLETED = 2
            const val STATE_FAILED = 4
        }
    }

    interface Listener {
        fun onTaskStateChanged(downloadManager: DownloadManager, taskState: TaskState)
        fun onIdle(downloadManager: DownloadManager)
    }

    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<Listener>()
    private val states = LinkedHashMap<Int, TaskState>()
    private var nextId = 0

    fun addListener(listener: Listener) { listeners.add(listener) }

    fun removeListener(listener: Listener) { listeners.remove(listener) }

    fun getAllTaskStates(): Array<TaskState> = synchronized(states) { states.values.toTypedArray() }

    fun isIdle(): Boolean = getAllTaskStates().none { it.state <= TaskState.STATE_STARTED }

    fun download(uri: Uri, target: File): Int {
        val id = nextId++
        update(TaskState(id, uri, TaskState.STATE_QUEUED, 0f, 0))
        executor.execute {
            var done = 0L
            try {
                val connection = URL(uri.toString()).openConnection()
                val total = connection.contentLengthLong
                target.parentFile?.mkdirs()
                connection.getInputStream().use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(16 * 1024)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            // When the length is unknown, this stub reports 0 percent, whereas
                            // ExoPlayer reports C.PERCENTAGE_UNSET.
                            val percent = if (total > 0) done * 100f / total else 0f
                            update(TaskState(id, uri, TaskState.STATE_STARTED, percent, done))
                        }
                    }
                }
                update(TaskState(id, uri, TaskState.STATE_COMPLETED, 100f, done))
            } catch (e: Exception) {
                target.delete()
                update(TaskState(id, uri, TaskState.STATE_FAILED, 0f, done))
            }
        }
        return id
    }

    fun release() {
        executor.shutdownNow()
        listeners.clear()
    }

    private fun update(state: TaskState) {
        synchronized(states) { states[state.taskId] = state }
        main.post {
            listeners.toList().forEach { it.onTaskStateChanged(this, state) }
            if (isIdle()) listeners.toList().forEach { it.onIdle(this) }
        }
    }
}
