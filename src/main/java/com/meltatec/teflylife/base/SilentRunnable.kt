package com.meltatec.teflylife.base

import unnamed.gq2

/**
 * Does nothing when run. It is the final argument in setOnThrottledClick.
 */
object SilentRunnable : gq2 {
    override fun run() {}
}
