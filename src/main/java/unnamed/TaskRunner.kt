/*
 * Declares a named TaskElement whose execute takes any arguments and returns R.
 */
package unnamed

interface TaskRunner<R> : TaskElement {
    val name: String

    fun execute(vararg objArr: Any?): R
}
