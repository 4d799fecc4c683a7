package com.meltatec.teflylife.ui.timeline

import io.reactivex.functions.Consumer

/**
 * Lets a Kotlin lambda stand in for Consumer<Any>.
 */
class ConsumerAdapter(private val delegate: (Any) -> Unit) :
    Consumer<Any> {
    /**
     * Every value passes straight to delegate.
     */
    override fun accept(t: Any) = delegate.invoke(t)
}
