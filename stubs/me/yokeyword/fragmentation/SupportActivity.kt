// Stand-in for Fragmentation's SupportActivity (me.yokeyword:fragmentationx, not served): an
// AppCompatActivity that finds, loads, shows/hides and pops fragments, with only the members the
// app calls.
package me.yokeyword.fragmentation

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

open class SupportActivity : AppCompatActivity() {

    fun <T : Fragment> findFragment(fragmentClass: Class<T>): T? =
        SupportFragment.find(supportFragmentManager, fragmentClass)

    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        toFragments.forEachIndexed { i, fragment ->
            transaction.add(containerId, fragment, fragment.javaClass.name)
            if (i != showPosition) transaction.hide(fragment)
        }
        transaction.commitAllowingStateLoss()
    }

    fun showHideFragment(showFragment: Fragment, hideFragment: Fragment?) {
        if (showFragment === hideFragment) return
        val transaction = supportFragmentManager.beginTransaction().show(showFragment)
        if (hideFragment != null) transaction.hide(hideFragment)
        transaction.commitAllowingStateLoss()
    }

    fun pop() {
        supportFragmentManager.popBackStack()
    }

    /** Back goes first to the visible fragments, then pops the back stack, then closes. */
    open fun onBackPressedSupport() {
        if (supportFragmentManager.backStackEntryCount > 1) pop() else ActivityCompat.finishAfterTransition(this)
    }

    override fun onBackPressed() {
        // Only top-level visible fragments are asked, in list order; the library passes the press
        // to the active fragment and its children first.
        val handled = supportFragmentManager.fragments.any {
            it is SupportFragment && it.isVisible && it.onBackPressedSupport()
        }
        if (!handled) onBackPressedSupport()
    }
}
