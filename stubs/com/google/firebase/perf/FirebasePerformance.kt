// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf, not served): its
// traces are reported to Firebase's service, which can't be reached here. A trace only keeps its
// attributes and start/stop times, and reports them nowhere.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {
    fun newTrace(name: String): Trace = Trace(name)

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic fun getInstance(): FirebasePerformance = instance

        @JvmStatic fun startTrace(name: String): Trace = Trace(name).apply { start() }
    }
}
