package com.meltatec.teflylife.ui.baby

import unnamed.jq2

/**
 * Unchecked cast: T is erased, so a wrong type fails only inside action.
 */
internal class ActionConsumer<T : Any>(private val action: (T) -> Unit) : jq2<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun ʻ(t: Any) {
        action(t as T)
    }
}
