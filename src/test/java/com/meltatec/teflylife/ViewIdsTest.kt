/*
 * Checks that the constants in ViewIds equal the generated R.id values. It then inflates the
 * bottom-bar tab layout into a throwaway FrameLayout under Robolectric and finds its text views
 * through those constants.
 */
package com.meltatec.teflylife

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.onemenaapp.teflylife.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Views declared `@+id/x` in the app's layouts are found through the first commit's ViewIds.x. */
@RunWith(RobolectricTestRunner::class)
class ViewIdsTest {

    @Test
    fun layoutIdsMatchViewIds() {
        assertEquals(ViewIds.tvTabName, R.id.tvTabName)
        assertEquals(ViewIds.ALT, R.id.ALT)
        val context = RuntimeEnvironment.getApplication()
        val root = FrameLayout(context)
        // Passing attachToRoot as true adds the tab's views under root, so the findViewById calls
        // below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_bottombar_tab, root, true)
        assertNotNull(root.findViewById<TextView>(ViewIds.tvTabName))
        assertNotNull(root.findViewById<TextView>(ViewIds.tvUnreadNum))
    }
}
