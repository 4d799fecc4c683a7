/*
 * Logs every activity lifecycle callback at verbose level under one shared tag. Each message is
 * the activity's simple class name followed by the callback name, e.g. "MainActivity
 * onActivityResumed". Subclasses can be registered as an Application's activity lifecycle
 * callbacks and override only the hooks they need.
 */
package com.meltatec.teflylife.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.meltatec.teflylife.utils.DebugLog

/**
 * Declared abstract even though it implements every callback, so it must be subclassed before it
 * can be registered.
 */
abstract class ActivityLifecycleLogger : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
        DebugLog.verbose("Robin_Lifecycle", activity.javaClass.simpleName + " onActivityPaused")
    }

    override fun onActivityResumed(activity: Activity) {
        DebugLog.verbose("Robin_Lifecycle", activity.javaClass.simpleName + " onActivityResumed")
    }

    override fun onActivityStarted(activity: Activity) {
        DebugLog.verbose("Robin_Lifecycle", activity.javaClass.simpleName + " onActivityStarted")
    }

    override fun onActivityDestroyed(activity: Activity) {
        DebugLog.verbose("Robin_Lifecycle", activity.javaClass.simpleName + " onActivityDestroyed")
    }

    /**
     * The saved-state bundle is neither read nor written; only the event is logged.
     */
    override fun onActivitySaveInstanceState(activity: Activity, p1: Bundle) {
        DebugLog.verbose("Robin_Lifecycle", activity.javaClass.simpleName + " onActivitySaveInstanceState")
    }

    override fun onActivityStopped(activity: Activity) {
        DebugLog.verbose("Robin_Lifecycle", activity.javaClass.simpleName + " onActivityStopped")
    }

    override fun onActivityCreated(activity: Activity, p1: Bundle?) {
        DebugLog.verbose("Robin_Lifecycle", activity.javaClass.simpleName + " onActivityCreated")
    }
}
