// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, not served): crash reports go
// to its service, which can't be reached here, so a logged exception is only written to the log.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    @JvmStatic fun logException(throwable: Throwable) {
        Log.w("Crashlytics", throwable)
    }
}
