// Stand-in for Firebase Performance's Trace (see FirebasePerformance): a named timing with
// attributes, kept in memory and reported nowhere.
package com.google.firebase.perf.metrics

class Trace(val name: String) {
    val attributes = HashMap<String, String>()
    var startTime = 0L
        private set
    var stopTime = 0L
        private set

    fun start() {
        startTime = System.currentTimeMillis()
    }

    /**
     * Any key and value are kept here, whereas Firebase allows only five custom attributes per
     * trace and rejects names or values that are too long.
     */
    fun putAttribute(attribute: String, value: String) {
        attributes[attribute] = value
    }

    fun stop() {
        if (stopTime == 0L) stopTime = System.currentTimeMillis()
    }
}
