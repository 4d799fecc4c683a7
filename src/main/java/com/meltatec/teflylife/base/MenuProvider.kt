/*
 * Lets a screen supply an anchor view, fill and gate a menu, and handle item selections.
 */
package com.meltatec.teflylife.base

import android.view.Menu
import android.view.MenuItem
import android.view.View

interface MenuProvider {

  fun getMenuAnchorView(): View

  fun onCreateMenu(menu: Menu): Boolean
  fun shouldShowMenu(menu: Menu): Boolean

  fun onMenuItemSelected(item: MenuItem?): Boolean
}
