/*
 * Calls a TickListener's onTick repeatedly by reposting one Runnable every interval milliseconds,
 * 33 by default, through a Handler. With createHandler true, that Handler is bound to the Looper
 * of the constructing thread. Otherwise start creates a HandlerThread and its Handler, and stop
 * quits the thread and drops both, so the next start builds fresh ones. running is volatile
 * because run may read it on the HandlerThread while start and stop write it.
 */
package unnamed

import android.os.Handler
import android.os.HandlerThread

class Repeater(createHandler: Boolean = true) {

    companion object {
        private var THREAD_NAME = "Repeater_HandlerThread"

        private var DEFAULT_INTERVAL = 33 // ~30fps
    }

    @Volatile
    private var running: Boolean = false
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private val task: RepeatTask = RepeatTask()

    private var listener: TickListener? = null

    val isRunning: Boolean
        get() = running

    var interval: Int = DEFAULT_INTERVAL
        private set

    init {
        if (createHandler) {
            this.handler = Handler()
        }
    }

    fun setListener(listener: TickListener?) {
        this.listener = listener
    }

    fun stop() {
        if (thread != null) {
            thread?.quit()
            thread = null
            handler = null
        }
        running = false
    }

    fun start() {
        if (!running) {
            running = true
            if (handler == null) {
                thread = HandlerThread(THREAD_NAME)
                thread?.start()
                val looper = thread!!.looper
                handler = Handler(looper)
            }
            task.postNext()
        }
    }

    interface TickListener {
        fun onTick()
    }

    private inner class RepeatTask : Runnable {
        override fun run() {
            this@Repeater.listener?.onTick()
            // After stop, a tick already posted still calls onTick once, then finds running false
            // and posts no more.
            if (this@Repeater.isRunning) {
                this.postNext()
            }
        }

        fun postNext() {
            handler?.postDelayed(task, this@Repeater.interval.toLong())
        }
    }
}
