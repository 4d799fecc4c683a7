package com.meltatec.teflylife.ui.forum

import unnamed.jq2

/**
 * Passes each value given to jq2 straight on to the wrapped function.
 */
internal class ConsumerAdapter(private val function: (Any?) -> Unit) : jq2{

	override fun ʻ(t: Any?) {
		function.invoke(t)
	}
}
