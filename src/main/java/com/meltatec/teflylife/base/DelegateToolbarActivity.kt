/*
 * ToolbarActivity whose options menu is handled by a MoreMenuHelper built in onCreate, behind
 * final overrides that subclasses cannot bypass. The menu is anchored on the anchor_home view,
 * which is looked up through a lazy id-to-view cache.
 */
package com.meltatec.teflylife.base

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.meltatec.teflylife.ViewIds

abstract class DelegateToolbarActivity : ToolbarActivity(), MenuProvider {

    private var viewCache: HashMap<Int, View>? = null

    /**
     * The !! throws if the current layout has no view with this id.
     */
    override fun getMenuAnchorView(): View =
        getCachedView(ViewIds.anchor_home)!!

    override fun onCreateMenu(menu: Menu): Boolean {
        return true
    }

    private lateinit var delegate: MoreMenuHelper<DelegateToolbarActivity>

    /**
     * delegate is lateinit, so a menu callback that arrives before this onCreate would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate = MoreMenuHelper(this)
        delegate.initCustomMenu()
    }

    final override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return delegate.onCreateMenu(menu)
    }

    final override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return delegate.onMenuItemSelected(item) || super.onOptionsItemSelected(item)
    }

    final override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return delegate.createMenu()
    }

    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // getOrPut keeps each found view per id, even if the layout is replaced later.
        // HashMap.getOrPut treats a stored null as missing, so an id that is not found is looked
        // up again on the next call.
        return viewCache?.getOrPut(id) {
            findViewById(id)
        }
    }
}
