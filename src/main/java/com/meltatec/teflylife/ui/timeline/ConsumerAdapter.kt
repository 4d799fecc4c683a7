package com.meltatec.teflylife.ui.timeline

import unnamed.jq2

/**
 * Lets a Kotlin lambda stand in for jq2<Any>.
 */
class ConsumerAdapter(private val delegate: (Any) -> Unit) :
    jq2<Any> {
    /**
     * Every value passes straight to delegate.
     */
    override fun ʻ(t: Any) = delegate.invoke(t)
}
