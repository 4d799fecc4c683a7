/*
 * Holds the activities of a flow in one process-wide registry through weak references, so a
 * registered screen is never kept in memory by the registry alone.
 */
package unnamed

import android.app.Activity
import java.lang.ref.WeakReference

/** Keeps the activities of a flow (weakly), so the flow's screens are known together. */
class ActivityRegistry private constructor() {

    private val activities = ArrayList<WeakReference<Activity>>()

    fun register(activity: Activity) {
        // Before each add, entries whose activity was collected or is finishing are dropped, so
        // the list does not grow with dead screens; registering the same live activity twice adds
        // it twice.
        activities.removeAll { it.get() == null || it.get()!!.isFinishing }
        activities.add(WeakReference(activity))
    }

    companion object {
        private val instance = ActivityRegistry()

        @JvmStatic
        fun getInstance(): ActivityRegistry = instance
    }
}
