/*
 * Exercises the knowledge park screens against the test server. One test opens the category
 * screen, taps a sub-category and checks that only that sub-category's articles show. The other
 * opens the park with a category id extra and checks that it forwards to the articles screen with
 * the parcelled category once the categories have loaded. later() lets the asynchronous loads
 * finish before any text is read.
 */
package com.meltatec.teflylife.ui.park

import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.ArticleTestSupport.click
import com.meltatec.teflylife.Launcher.later
import com.meltatec.teflylife.Launcher.nextStarted
import com.meltatec.teflylife.ArticleTestSupport.screen
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.texts
import com.meltatec.teflylife.ArticleTestSupport.viewWithText
import com.meltatec.teflylife.data.model.ParkCategory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.parceler.Parcels
import org.robolectric.RobolectricTestRunner

/** The knowledge park: categories, their sub-categories and a sub-category's articles. */
@RunWith(RobolectricTestRunner::class)
class ParkTest {
    @Before fun setUp() { Launcher.setUp(clock = true); Launcher.signIn() }
    @After fun tearDown() = Launcher.tearDown()

    @Test
    fun aSubCategoryOfTheParkListsItsArticles() {
        val park = open<ParkActivity>()
        assertTrue(texts(screen(park)).containsAll(listOf("Health", "Growth", "Fever", "Teeth")))

        click(viewWithText(park.window.decorView, "Fever")!!)
        val flowers = open<FlowersActivity>(nextStarted()!!)
        later()
        val shown = texts(screen(flowers))
        assertTrue(shown.contains("Fever: when to call the doctor"))
        // An article from another sub-category must not appear, which shows the list is filtered
        // and not a list of every article.
        assertFalse(shown.contains("Teething gels"))
    }

    @Test
    fun aLinkToASubCategoryOpensItsArticlesOnceTheCategoriesAreIn() {
        open<ParkActivity> { putExtra("category_id", "park-sleep") }
        // The forward happens only after the categories arrive, so the next started intent is read
        // after later().
        later()
        val opened = nextStarted()!!
        assertEquals(FlowersActivity::class.java.name, opened.component!!.className)
        // The category travels as a Parceler-wrapped extra under "category"; unwrapping it checks
        // that the category picked is the one named by the id.
        assertEquals("Sleep", Parcels.unwrap<ParkCategory>(opened.getParcelableExtra("category")).name)
    }
}
