/*
 * Follows the can-eat flow from the category grid to an item list and then to an item's detail.
 * Each screen is opened from the intent the previous one started. later() runs after each screen
 * opens and before its rows or texts are read. A separate test pins down the age boundaries
 * BabyStageResolver uses to pick a stage.
 */
package com.meltatec.teflylife.ui.doeat

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.ArticleTestSupport.click
import com.meltatec.teflylife.Launcher.later
import com.meltatec.teflylife.Launcher.nextStarted
import com.meltatec.teflylife.ArticleTestSupport.rowOf
import com.meltatec.teflylife.ArticleTestSupport.screen
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.texts
import com.meltatec.teflylife.ArticleTestSupport.viewWithText
import com.meltatec.teflylife.data.model.Baby
import com.onemenaapp.teflylife.R
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Can-eat categories, their items for the mother's stage, and an item's detail. */
@RunWith(RobolectricTestRunner::class)
class DoEatTest {
    @Before fun setUp() { Launcher.setUp(clock = true); Launcher.signIn() }
    @After fun tearDown() = Launcher.tearDown()

    @Test
    fun aCategoryListsItsItemsForTheStageAndAnItemShowsEveryStage() {
        // The extras choose the eating list and the lactation stage, passed as the stage's value.
        // The stage decides the status each item row shows.
        val cates = open<DoEatCatesActivity> {
            putExtra("is_eat", true)
            putExtra("baby_stage", BabyStage.lactation.getValue())
        }
        val grid = screen(cates).findViewById<RecyclerView>(R.id.rvDoEatCates)
        // The Fruit cell is found by its text, and its row is clicked, which starts the list
        // screen that nextStarted returns.
        click(rowOf(grid, viewWithText(grid, "Fruit")!!))

        val list = open<DoEatListActivity>(nextStarted()!!)
        later()
        val items = screen(list).findViewById<RecyclerView>(R.id.rvItems)
        val papaya = rowOf(items, viewWithText(items, "Unripe papaya")!!)
        // For the lactation stage, the papaya row must show the care status string.
        assertEquals(list.getString(R.string.do_eat_care), papaya.findViewById<TextView>(R.id.tvStatus).text.toString())

        click(papaya)
        val detail = open<DoEatDetailActivity>(nextStarted()!!)
        later()
        val shown = texts(screen(detail))
        // The detail lists the item's verdict for every stage, not just the stage the list was
        // opened with.
        assertTrue(shown.contains("Unripe papaya in pregnancy: not."))
        assertTrue(shown.contains("Unripe papaya in baby: care."))
    }

    @Test
    fun theStageFollowsTheBabysAge() {
        fun bornDaysAgo(days: Int) = Baby().apply { setBirthdayLocalDate(LocalDate.now().minusDays(days)) }
        // The assertions trace the bounds: up to 90 days old is lactation, 91 to 270 days is
        // postpartum, and 271 days or more is baby. A baby marked as not yet born gives pregnancy.
        assertEquals(BabyStage.lactation, BabyStageResolver.resolveStage(bornDaysAgo(90)))
        assertEquals(BabyStage.postpartum, BabyStageResolver.resolveStage(bornDaysAgo(91)))
        assertEquals(BabyStage.postpartum, BabyStageResolver.resolveStage(bornDaysAgo(270)))
        assertEquals(BabyStage.baby, BabyStageResolver.resolveStage(bornDaysAgo(271)))
        assertEquals(BabyStage.pregnancy, BabyStageResolver.resolveStage(Baby().apply { isBorn = false }))
    }
}
