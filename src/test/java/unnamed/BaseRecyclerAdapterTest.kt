/*
 * Takes one DoEatItemAdapter through a paging cycle: a full first page, a load-more request from
 * the footer, a load error and retry, a short last page and a refresh. The constructor's 20 acts
 * as the page size here: a 20-item page leaves the footer Idle and a 5-item page completes it.
 * insertItems takes the page number, and page 1 replaces the list. The footer's view holder is
 * created and bound by hand so its click behaviour can be checked.
 */
package unnamed

import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.meltatec.teflylife.data.model.CanDoEatItem
import com.meltatec.teflylife.ui.doeat.DoEatItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Paging of the app's list adapters: page in, load-more footer, load error and retry. */
@RunWith(RobolectricTestRunner::class)
class BaseRecyclerAdapterTest {

    /**
     * Ids restart at i0 on every call, so the last item of the 5-item page is i4.
     */
    private fun items(n: Int) = List(n) { i -> CanDoEatItem().apply { id = "i$i"; title = "t$i" } }

    @Test
    fun fullPageAsksForTheNextShortPageCompletesErrorFooterRetries() {
        val adapter = DoEatItemAdapter(20)
        val requested = mutableListOf<Int>()
        // Records each page number the adapter asks for.
        adapter.setOnLoadMoreListener { requested.add(it) }
        val parent = FrameLayout(RuntimeEnvironment.getApplication())

        adapter.insertItems(1, items(20))
        assertEquals(21, adapter.itemCount) // 20 rows and the footer
        assertEquals(LoadState.Idle, adapter.footerStatus)
        // Position 20 sits just past the 20 rows, which is the footer.
        val footer = adapter.onCreateViewHolder(parent, adapter.getItemViewType(20))
        adapter.onBindViewHolder(footer, 20)
        // Tapping the idle footer asks for page 2 and switches the footer to Loading.
        footer.itemView.performClick()
        assertEquals(listOf(2), requested)
        assertEquals(LoadState.Loading, adapter.footerStatus)

        // After an error, rebinding gives the footer a click that asks for the same page 2 again.
        adapter.showLoadError()
        adapter.onBindViewHolder(footer, 20)
        footer.itemView.performClick()
        assertEquals(listOf(2, 2), requested)

        // Five items are fewer than the page size of 20, so the list is complete: 20 + 5 rows +
        // footer = 26, and the footer takes no more clicks.
        adapter.insertItems(2, items(5))
        assertEquals(26, adapter.itemCount)
        assertEquals(LoadState.Complete, adapter.footerStatus)
        assertEquals("i4", adapter.items.last().id)
        adapter.onBindViewHolder(footer, 25)
        assertEquals(false, footer.itemView.hasOnClickListeners())

        // pull to refresh: page 1 replaces the list
        adapter.insertItems(1, items(3))
        assertEquals(listOf("i0", "i1", "i2"), adapter.items.map { it.id })
    }
}
