package unnamed

import android.content.Context
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

/**
 * A performance trace of one screen's start, from creation until its content has loaded. Stopping
 * marks whether the load succeeded ("land" = "1") or the screen was left first ("0"), as
 * PostDetailActivity does with its own trace.
 */
class StartupTrace private constructor(private val trace: Trace) {

    fun stop(success: Boolean) {
        trace.putAttribute("land", if (success) "1" else "0")
        trace.stop()
    }

    fun stop(success: Boolean, context: Context?) = stop(success)

    fun finish(success: Boolean, context: Context?) = stop(success)

    companion object {
        @JvmStatic fun create(name: String) = start(name)

        @JvmStatic fun start(name: String) = StartupTrace(FirebasePerformance.startTrace(name))
    }
}
