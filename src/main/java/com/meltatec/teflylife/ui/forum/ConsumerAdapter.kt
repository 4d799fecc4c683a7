package com.meltatec.teflylife.ui.forum

import io.reactivex.functions.Consumer

/**
 * Passes each value given to Consumer straight on to the wrapped function.
 */
internal class ConsumerAdapter(private val function: (Any?) -> Unit) : Consumer<Any?>{

	override fun accept(t: Any?) {
		function.invoke(t)
	}
}
