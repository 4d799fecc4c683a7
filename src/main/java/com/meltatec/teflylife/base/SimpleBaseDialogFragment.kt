/*
 * BaseDialogFragment whose view-destroy path clears the view cache again after super.
 */
package com.meltatec.teflylife.base

open class SimpleBaseDialogFragment : BaseDialogFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        super.clearViewCache()
    }
}
