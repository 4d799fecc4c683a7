// Stand-in for Fragmentation's SupportFragment (me.yokeyword:fragmentationx, not served): a
// Fragment with the members the app calls (find, post, pop, back handling, animator hook).
package me.yokeyword.fragmentation

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import me.yokeyword.fragmentation.anim.FragmentAnimator

open class SupportFragment : Fragment() {

    private val handler = Handler(Looper.getMainLooper())

    open fun onCreateFragmentAnimator(): FragmentAnimator = FragmentAnimator()

    /** True when this fragment used the back press. */
    open fun onBackPressedSupport(): Boolean = false

    fun <T : Fragment> findFragment(fragmentClass: Class<T>): T? = find(parentFragmentManager, fragmentClass)

    fun <T : Fragment> findChildFragment(fragmentClass: Class<T>): T? = find(childFragmentManager, fragmentClass)

    fun pop() {
        parentFragmentManager.popBackStack()
    }

    fun popChild() {
        childFragmentManager.popBackStack()
    }

    fun post(runnable: Runnable) {
        // Runs on a later main-loop turn; the library's post queues the runnable behind pending
        // fragment transactions instead.
        handler.post(runnable)
    }

    companion object {
        internal fun <T : Fragment> find(manager: FragmentManager, fragmentClass: Class<T>): T? =
            manager.findFragmentByTag(fragmentClass.name)?.let { fragmentClass.cast(it) }
                ?: manager.fragments.firstOrNull { it.javaClass == fragmentClass }?.let { fragmentClass.cast(it) }
    }
}
