/*
 * Checks the article list screens: the hot articles filtered by type, today's knowledge for a
 * baby, and the collected articles with their tabs. Each screen is opened through Launcher after
 * signing in, and what it shows is compared with known article titles. The collections test
 * crosses screens: an un-collect on the detail screen must change the collections list that is
 * already open, and the server's favorites are checked afterwards.
 */
package com.meltatec.teflylife.ui.article

import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.ArticleTestSupport.api
import com.meltatec.teflylife.ArticleTestSupport.article
import com.meltatec.teflylife.ArticleTestSupport.click
import com.meltatec.teflylife.Launcher.nextStarted
import com.meltatec.teflylife.ArticleTestSupport.screen
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.texts
import com.meltatec.teflylife.ArticleTestSupport.rowOf
import com.meltatec.teflylife.ArticleTestSupport.viewWithText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.meltatec.teflylife.data.model.ArticleType
import com.meltatec.teflylife.ui.collection.CollectionActivity
import com.onemenaapp.teflylife.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The hot articles, today's knowledge and the collections. */
@RunWith(RobolectricTestRunner::class)
class ArticleListsTest {
    @Before fun setUp() { Launcher.setUp(clock = true); Launcher.signIn() }
    @After fun tearDown() = Launcher.tearDown()

    @Test
    fun hotArticlesListTheHotspotsAndOpenTheOneTapped() {
        // The type is passed as the enum constant's name; titles of other types must not be
        // listed.
        val hot = open<ArticlesActivity> { putExtra("article_type", ArticleType.hotspot.name) }
        val shown = texts(screen(hot))
        assertTrue(shown.contains("Vitamin D drops in winter"))
        assertFalse(shown.contains("First teeth: what to expect"))

        val list = hot.findViewById<RecyclerView>(R.id.rvCollection)
        click(rowOf(list, viewWithText(list, "Vitamin D drops in winter")!!))
        // Tapping a row only starts the detail screen. The check is on the intent's class and its
        // article_id; the screen is not opened.
        val opened = nextStarted()!!
        assertEquals(ArticleDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(article("Vitamin D drops in winter").id, opened.getStringExtra("article_id"))
    }

    @Test
    fun todaysKnowledgeListsTheSeriesOfTheBaby() {
        val knowledge = open<BabyDailyKnowledgeActivity> { putExtra("baby_id", "any-baby") }
        assertTrue(texts(screen(knowledge)).contains("Tummy time every day"))
    }

    @Test
    fun collectedArticlesShowInTheirTabAndLeaveItWhenUncollected() {
        val sleep = article("Sleep routines for newborns")
        // The article is collected straight through the api, so the collections screen must get it
        // from the server when it opens.
        api.collectArticle(sleep.id!!).blockingFirst()
        val collections = open<CollectionActivity>()
        assertTrue(texts(screen(collections)).contains("Sleep routines for newborns"))
        // the "Baby food" tab, its pages right to left in the app's Arabic
        collections.findViewById<TabLayout>(R.id.tabFavoriteArticles).getTabAt(1)!!.select()
        // Selecting tab 1 moves the pager to page 1. Tab 0 is then selected again so the first
        // list is showing for the final check.
        assertEquals(1, collections.findViewById<ViewPager>(R.id.vpFavoriteArticles).currentItem)
        collections.findViewById<TabLayout>(R.id.tabFavoriteArticles).getTabAt(0)!!.select()

        // Un-collecting on the detail screen takes the article off the open list.
        val detail = open<ArticleDetailActivity> {
            putExtra("article_id", sleep.id)
            putExtra("article", sleep)
        }
        // The article is collected at this point, so this click removes it from the favorites.
        click(detail.findViewById(R.id.ivCollect))
        // The check is made on the collections screen that stays open behind the detail; the test
        // takes no reload step.
        assertFalse(texts(screen(collections)).contains("Sleep routines for newborns"))
        assertTrue(api.getFavoriteArticles(20, 1, "article").blockingFirst().body()!!.data.isEmpty())
    }
}
