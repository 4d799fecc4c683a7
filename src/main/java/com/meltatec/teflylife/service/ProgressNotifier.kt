/*
 * Simulates gradual progress. Each sendProgress queues a message three seconds out; handling it
 * reports the initial progress plus a tenth of the range and queues the next step until index
 * reaches total. Subclasses add their own fields in populateBundle and get them back in
 * onProgress.
 */
package com.meltatec.teflylife.service

import android.os.Bundle
import android.os.Handler
import android.os.Message

abstract class ProgressNotifier {

    /**
     * Bound to the Looper of the thread that creates the notifier.
     */
    private val handler = Handler { message ->
        val bundle = message.data
        val initialProgress = bundle.getDouble("progress")
        val range = bundle.getFloat("range").toDouble()
        val total = bundle.getInt("total")
        val index = bundle.getInt("index")
        // Example: initial 0 and range 50 report 5, then 10, then 15, one step every three
        // seconds.
        val progress = initialProgress + range * 0.1
        val realProgress = progress.toInt()
        onProgress(bundle, realProgress)
        if (index < total) {
            sendProgress(progress, range.toFloat(), index + 1, total)
        }
        true
    }

    /**
     * Removing the pending what=1 message ends the chain, since each step schedules the next.
     */
    fun cancel() {
        handler.removeMessages(1)
    }

    protected fun sendProgress(initialProgress: Double, range: Float, i: Int, total: Int) {
        val message = Message.obtain()
        val bundle = Bundle()
        bundle.putDouble("progress", initialProgress)
        bundle.putFloat("range", range)
        bundle.putInt("index", i)
        bundle.putInt("total", total)
        populateBundle(bundle)
        message.what = 1
        message.data = bundle
        handler.sendMessageDelayed(message, 3000)
    }

    abstract fun populateBundle(bundle: Bundle)

    abstract fun onProgress(bundle: Bundle, progress: Int)
}
