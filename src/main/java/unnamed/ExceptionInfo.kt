/*
 * Walks an exception chain, one cause and one top frame per link.
 */
package unnamed

interface ExceptionInfo {
    fun getCause(): ExceptionInfo?
    fun getTopFrame(): StackTraceElement
}
