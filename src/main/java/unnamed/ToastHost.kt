/*
 * Declares message display calls; getHostContext returns getContext unless an implementer
 * overrides it.
 */
package unnamed

import android.content.Context

interface ToastHost {
    fun showToast(message: String)
    fun showWarning(message: String)
    fun showSnackbar(message: String)
    fun getContext(): Context?

    fun getHostContext(): Context? = getContext()
}
