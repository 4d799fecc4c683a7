/*
 * Looks articles up through the server and lays a screen out at 1080 × 8000 pixels with the main
 * looper drained. It also finds views by their exact text and the list rows that hold them, and
 * clicks with the pending work run. Layout has to come before any lookup, since list rows exist
 * only once laid out.
 */
package com.meltatec.teflylife

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.Launcher.later
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Article
import org.robolectric.Shadows.shadowOf

/** The article area's tests (their start: Launcher.setUp(clock = true) and a user signed in). */
object ArticleTestSupport {
    val api: Api get() = App.api.getApi()

    /** The seeded article titled [title], as the server's search finds it. */
    fun article(title: String): Article =
        api.searchArticles2(title, 1, 20).blockingFirst().body()!!.data.first { it.title == title }

    /**
     * The screen laid out on a tall phone screen, so that every list row exists; twice, as pages
     * and rows that the first pass adds load and lay out in the second.
     */
    fun layOut(root: View): View {
        repeat(2) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 8000)
            // Idling after each pass lets the loads that layout posted finish before the next
            // measure.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return root
    }

    fun screen(activity: Activity): View = layOut(activity.window.decorView)

    /** The view showing exactly [text] in [root]. */
    fun viewWithText(root: View, text: String): View? = when {
        root is TextView && root.text?.toString() == text -> root
        // Searches depth first in child order and returns the first match, so a deep match in an
        // earlier child wins over a shallow one in a later child.
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { viewWithText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** The row of [list] that holds [view]. */
    fun rowOf(list: RecyclerView, view: View): View {
        var row = view
        // The view must sit inside list; otherwise the walk reaches a parent that is not a View
        // and the cast fails.
        while (row.parent !== list) row = row.parent as View
        return row
    }

    fun click(view: View) {
        view.performClick()
        later()
    }
}
