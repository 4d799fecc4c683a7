package com.meltatec.teflylife.utils

import unnamed.jq2
import unnamed.wp2

/**
 * Shared subscribe callback; it only logs the received wp2.
 */
internal object SubscribeLogger : jq2<wp2> {
    override fun ʻ(wp: wp2) {
        DebugLog.verbose("simpleSubscribe", "onSubscribe = $wp")
    }
}
