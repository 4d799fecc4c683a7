/*
 * Measures running time across start and stop pairs. While running, it posts a tick every interval
 * on a background HandlerThread, and each tick reports the total time to a TickListener. start()
 * records the start time, creates the thread and its handler if none exists, and schedules the
 * first tick. Each tick recomputes the elapsed time and reschedules itself while isRunning holds.
 * stop() cancels pending ticks, quits the thread and folds the run into accumulatedTime.
 */
package unnamed

import android.os.Handler
import android.os.HandlerThread

class StopWatch(useHandler: Boolean = true) {

    private var tickListener: TickListener? = null

    @Volatile
    var isRunning = false
        private set

    private var thread: HandlerThread? = null

    private var handler: Handler? = null

    private var startTime: Long = 0
    private var elapsedTime: Long = 0
    private var accumulatedTime: Long = 0

    val interval = DEFAULT_INTERVAL

    val totalTime: Long
        get() = elapsedTime + accumulatedTime

    private val tickRunnable = TickRunnable()

    init {
        if (useHandler) {
            // start() replaces this handler with one on its own HandlerThread whenever no thread
            // exists, including on the first start.
            handler = Handler()
        }
    }

    fun reset() {
        elapsedTime = 0
        accumulatedTime = 0
        startTime = System.currentTimeMillis()
    }

    fun start() {
        if (isRunning) {
            return
        }

        isRunning = true
        startTime = System.currentTimeMillis()

        if (thread == null) {
            thread = HandlerThread(THREAD_NAME)
            thread!!.start()

            handler = Handler(thread!!.looper)
        }

        tickRunnable.scheduleTick()
    }

    fun stop() {
        if (!isRunning) {
            return
        }

        if (null != handler) {
            handler!!.removeCallbacksAndMessages(null)
        }

        if (thread != null) {
            thread!!.quit()
            thread = null
        }

        isRunning = false
        elapsedTime = 0
        // Example: stopping after 2000 ms gives an accumulatedTime of 2000 and a totalTime of
        // 2000. After a restart, a tick 500 ms later reports 2500.
        accumulatedTime += System.currentTimeMillis() - startTime
    }

    interface TickListener {
        fun onTick(time: Long)
    }

    private inner class TickRunnable : Runnable {

        override fun run() {
            elapsedTime = System.currentTimeMillis() - startTime

            if (isRunning) {
                scheduleTick()
            }

            tickListener?.onTick(elapsedTime + accumulatedTime)
        }

        fun scheduleTick() {
            if (handler != null) {
                handler!!.postDelayed(this, interval.toLong())
            }
        }

    }

    companion object {
        private const val THREAD_NAME = "StopWatch_HandlerThread"

        private const val DEFAULT_INTERVAL = 33 // 30fps
    }

}
