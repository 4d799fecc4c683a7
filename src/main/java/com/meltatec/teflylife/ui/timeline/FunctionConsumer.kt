/*
 * Adapts a Kotlin (Any) -> Unit lambda to an RxJava Consumer by passing each accepted value
 * straight to the function.
 */
package com.meltatec.teflylife.ui.timeline

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val function: (Any) -> Unit) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(`object`: Any) {
        function(`object`)
    }

}
