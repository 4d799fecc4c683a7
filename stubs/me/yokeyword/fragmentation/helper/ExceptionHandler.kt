// Stand-in for Fragmentation's helper.ExceptionHandler (me.yokeyword:fragmentationx, not served).
package me.yokeyword.fragmentation.helper

interface ExceptionHandler {
    fun onException(e: Exception)
}
