/*
 * Declares callbacks for a request's start, completion and error.
 */
package unnamed

interface RequestCallback {
    fun onError(throwable: Throwable)
    fun onStart()
    fun onComplete()
}
