/*
 * Base Fragmentation SupportFragment that logs each lifecycle step through DebugLog, under one
 * fixed tag and the subclass's simple name. onCreate builds the page presenter from
 * createPresenter, and onResume passes control through onResume2 to onResume3, so a subclass can
 * refresh under either name. onDestroyView clears the view cache through the open clearViewCache.
 * The class also shows snackbars anchored on the fragment's root view and replaces child
 * fragments.
 */
package com.meltatec.teflylife.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import com.meltatec.teflylife.utils.DebugLog
import androidx.fragment.app.Fragment
import me.yokeyword.fragmentation.SupportFragment
import unnamed.BasePresenter

open class BaseDialogFragment : SupportFragment() {

    /**
     * The tag is always BaseDialogFragment, while the message carries the subclass's name.
     */
    private val tag = BaseDialogFragment::class.java.simpleName

    /**
     * Emptied in onDestroyView through clearViewCache; while it is null, that call does nothing.
     */
    private var viewCache: HashMap<*, *>? = null

    /** Made once in onCreate from [createPresenter], and kept for the fragment's life. */
    private var pagePresenter: BasePresenter? = null

    /**
     * Defaults to null. Subclasses override it to supply a presenter, and it is called on every
     * onCreate.
     */
    open fun createPresenter(): BasePresenter? = null

    /** Puts [fragment] into this fragment's container [containerId], tagged with its class name. */
    fun replaceFragment(containerId: Int, fragment: Fragment) {
        // This uses childFragmentManager, so containerId must be inside this fragment's own view.
        childFragmentManager.beginTransaction()
            .replace(containerId, fragment, fragment.javaClass.name)
            .commitAllowingStateLoss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        DebugLog.verbose(tag, "${this::class.java.simpleName} onAttach")
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugLog.verbose(tag, "${this::class.java.simpleName} onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DebugLog.verbose(tag, "${this::class.java.simpleName} onDestroyView")
        clearViewCache()
    }

    override fun onDetach() {
        super.onDetach()
        DebugLog.verbose(tag, "${this::class.java.simpleName} onDetach")
    }

    override fun onPause() {
        super.onPause()
        DebugLog.verbose(tag, "${this::class.java.simpleName} onPause")
    }

    override fun onResume() {
        super.onResume()
        DebugLog.verbose(tag, "${this::class.java.simpleName} onResume")
        // Runs after super.onResume on every resume, not only the first.
        onResume2()
    }

    /** Runs on every resume, for the screens that refresh what they show (under both names). */
    open fun onResume2() = onResume3()

    open fun onResume3() {}

    open fun clearViewCache() {
        viewCache?.clear()
    }

    fun showSnackbar(message: String) {
        // view is null before onCreateView and after onDestroyView, and then no snackbar is shown.
        view?.run {
            Snackbar.make(this, message, Snackbar.LENGTH_SHORT).show()
        }
    }

    fun showSnackbarRes(@StringRes messageId: Int) = showSnackbar(messageId)

    fun showSnackbar(@StringRes messageId: Int) {
        view?.run {
            Snackbar.make(this, messageId, Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLog.verbose(tag, "${this::class.java.simpleName} onCreate")
        // A new presenter is made on each onCreate, including when the fragment is created again
        // after being recreated.
        pagePresenter = createPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        DebugLog.verbose(tag, "${this::class.java.simpleName} onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
