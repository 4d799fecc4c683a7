/*
 * Activity whose options menu is handled entirely by a MoreMenuHelper created in onCreate, which
 * receives shouldUseDelegate. The menu overrides are final, so subclasses can change menu
 * behaviour only through the helper and that flag. Item clicks the helper does not handle fall
 * back to the superclass.
 */
package com.meltatec.teflylife.base

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

abstract class DelegateActivity : AppBaseActivity(), MenuProvider {

    private lateinit var delegate: MoreMenuHelper<DelegateActivity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate = MoreMenuHelper(this, shouldUseDelegate())
        delegate.initCustomMenu()
    }

    final override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return delegate.onCreateMenu(menu)
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return delegate.onMenuItemSelected(item) || super.onOptionsItemSelected(item)
    }

    final override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return delegate.createMenu()
    }

    open fun shouldUseDelegate(): Boolean = false
}
