package com.meltatec.teflylife.base

import unnamed.gq2

/**
 * Does nothing when run. It is passed as the final argument of the throttled-click subscription.
 */
object NoOpRunnable: gq2 {
    override fun run() {
    }
}
