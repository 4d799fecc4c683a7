package com.meltatec.teflylife.utils

import unnamed.gq2

/**
 * Shared completion callback for subscribeInternal; it only logs.
 */
internal object CompleteLogger : gq2 {
    override fun run() {
        DebugLog.verbose("simpleSubscribe", "onComplete")
    }
}
