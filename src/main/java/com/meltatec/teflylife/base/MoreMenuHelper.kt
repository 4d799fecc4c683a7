/*
 * Puts an activity's menu items behind one "more" toolbar action and shows them in a MenuPopup
 * anchored at the provider's view. initCustomMenu must run first because customMenu is lateinit;
 * createMenu has the activity fill that hidden menu, and picking a popup entry forwards it to the
 * activity and closes the popup.
 */
package com.meltatec.teflylife.base

import android.annotation.SuppressLint
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import com.meltatec.teflylife.ui.widget.MenuPopup
import com.onemenaapp.teflylife.R

class MoreMenuHelper<T>(
  val activity: T,
  private val useWhiteIcons: Boolean = false
) where T : BaseActivity, T : MenuProvider {

  private lateinit var customMenu: Menu

  @SuppressLint("RestrictedApi")
  private fun createCustomMenu(): Menu {
    return MenuBuilder(activity)
  }

  fun initCustomMenu() {
    customMenu = createCustomMenu()
  }

  fun createMenu(): Boolean {
    return activity.onCreateMenu(customMenu)
  }

  fun onCreateMenu(menu: Menu?): Boolean {
    // The hidden menu is emptied here and is still empty when shouldShowMenu reads it.
    customMenu.clear()
    if (menu != null && activity.shouldShowMenu(customMenu)) {
      val resId = if (useWhiteIcons) R.menu.menu_more_white else R.menu.menu_more
      activity.menuInflater.inflate(resId, menu)
    }
    return true
  }

  fun onMenuItemSelected(item: MenuItem?): Boolean {
    if (item?.itemId == R.id.action_more) {
      val popup = MenuPopup(activity)
      (0 until customMenu.size()).map { customMenu.getItem(it) }.filter { it.isVisible }.forEach {
        popup.addMenuItem(it)
      }
      popup.setOnMenuItemClickListener {
        activity.onMenuItemSelected(it)
        popup.dismiss()
      }
      popup.show(activity.getMenuAnchorView())
      return true
    }
    return false
  }
}
