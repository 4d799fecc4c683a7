/*
 * DialogFragment that calls the open releaseResources hook each time its view is destroyed.
 */
package com.meltatec.teflylife.base

open class BaseFragment : androidx.fragment.app.DialogFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    open fun releaseResources() {
    }
}
