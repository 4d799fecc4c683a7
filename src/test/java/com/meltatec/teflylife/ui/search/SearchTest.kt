/*
 * Covers the search screen: the tips list, the article results with their inserted tips row, forum
 * post results, and user results with following. Each test opens SearchActivity and enters a
 * keyword through the search field's IME action or by tapping a tip. It then lets the main looper
 * run with later() and screen(), and reads the SearchResultFragment in layoutContainer and its
 * child fragments. Results are checked on screen and also in local Realm storage or through the
 * server API.
 */
package com.meltatec.teflylife.ui.search

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.ArticleTestSupport.api
import com.meltatec.teflylife.ArticleTestSupport.click
import com.meltatec.teflylife.Launcher.later
import com.meltatec.teflylife.ArticleTestSupport.rowOf
import com.meltatec.teflylife.ArticleTestSupport.screen
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.texts
import com.meltatec.teflylife.ArticleTestSupport.viewWithText
import com.meltatec.teflylife.data.model.SearchKeyword
import com.meltatec.teflylife.ui.forum.ForumListFragment
import com.onemenaapp.teflylife.R
import android.os.Looper
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.android.schedulers.AndroidSchedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ArticleAdapter3
import unnamed.RealmHelper

/** The search home, article, forum post and user results with following. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Before fun setUp() {
        Launcher.setUp(clock = true)
        Launcher.signIn(bound = true)
        // Replies reach the screen after it has laid its fragments out, as they do over a network.
        RxAndroidPlugins.setMainThreadSchedulerHandler { AndroidSchedulers.from(Looper.getMainLooper()) }
    }
    @After fun tearDown() = Launcher.tearDown()

    /**
     * Fills the field and fires IME_ACTION_SEARCH, the same path as the keyboard's search key;
     * later() lets the reply arrive before results are read.
     */
    private fun search(screen: SearchActivity, keyword: String) {
        val field = screen.findViewById<EditText>(R.id.etSearchKeyWords)
        field.setText(keyword)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        later()
    }

    /**
     * The cast fails the test if the container still holds the tips or any other fragment.
     */
    private fun result(screen: SearchActivity) =
        screen.supportFragmentManager.findFragmentById(R.id.layoutContainer) as SearchResultFragment

    @Test
    fun aHotKeywordSearchesArticlesAndIsKeptInTheHistory() {
        val search = open<SearchActivity>()
        screen(search)
        val tips = search.findViewById<RecyclerView>(R.id.rvSearchTips)
        assertTrue(texts(tips).containsAll(listOf("sleep", "fever", "teeth")))

        // rowOf finds the list row that holds the matched text, so the click lands on the row.
        click(rowOf(tips, viewWithText(tips, "fever")!!))
        screen(search)

        // The tapped keyword is the only history entry stored.
        assertEquals(listOf("fever"), RealmHelper.queryAll(SearchKeyword()).map { it.keyword })
        val articles = result(search).requireView().findViewById<RecyclerView>(R.id.rvArticleSearchResult)
        assertTrue(texts(articles).contains("Fever: when to call the doctor"))
        // With eight results or fewer, the tips row comes after them.
        assertEquals("tips", (articles.adapter as ArticleAdapter3).items.last().id)

        // back from the results returns to the tips
        search.onBackPressed()
        screen(search)
        // Back from the results swaps in the tips fragment and does not finish the screen.
        assertFalse(search.isFinishing)
        assertTrue(search.supportFragmentManager.findFragmentById(R.id.layoutContainer) is SearchTipFragment)
    }

    @Test
    fun aPageOfManyResultsShowsEachOfThemWithTheTipsAfterTheSixth() {
        val state = Launcher.server.state
        // Ten matching articles, bath-1 to bath-10, are put straight into the test server's state.
        val ids = (1..10).map { n ->
            "bath-$n".also { id ->
                state.articles[id] = JsonObject().apply {
                    addProperty("id", id)
                    addProperty("title", "Bath time $n")
                    addProperty("kind", "article")
                    addProperty("view_count", 0)
                    addProperty("created_at", state.now())
                }
            }
        }
        // try/finally removes them even when an assertion fails.
        try {
            val search = open<SearchActivity>()
            search(search, "Bath time")
            screen(search)
            val rows = result(search).requireView().findViewById<RecyclerView>(R.id.rvArticleSearchResult)
            // With ten results, the tips row sits after the sixth: ids 1 to 6, then "tips", then 7
            // to 10, eleven rows in all.
            assertEquals(ids.take(6) + "tips" + ids.drop(6), (rows.adapter as ArticleAdapter3).items.map { it.id })
        } finally {
            // The server outlives the test: the records would show in the article lists of later classes.
            ids.forEach { state.articles.remove(it) }
        }
    }

    @Test
    fun forumPostsAreFoundByTheirContent() {
        val search = open<SearchActivity>()
        search(search, "sleeps through")
        screen(search)
        // Post results live in a ForumListFragment nested in the result fragment's child manager;
        // single() fails if there isn't exactly one.
        val posts = result(search).childFragmentManager.fragments.filterIsInstance<ForumListFragment>().single()
        // A post's text starts with a space, where a vote's icon goes.
        assertTrue(texts(posts.requireView()).map { it.trim() }.contains("Our baby finally sleeps through the night"))
    }

    @Test
    fun usersAreFoundByNameAndCanBeFollowed() {
        val search = open<SearchActivity>()
        search(search, "Mona")
        screen(search)
        val users = result(search).childFragmentManager.fragments.filterIsInstance<UserListFragment>().single()
        val list = users.requireView().findViewById<RecyclerView>(R.id.rvFollowers)
        // With no item animator, a changed row is rebound in place and not through a change
        // animation.
        list.itemAnimator = null
        click(rowOf(list, viewWithText(list, "Mona")!!).findViewById<TextView>(R.id.tvFollowState))

        // Reads the followed users back through the server API to confirm that the follow was
        // sent.
        val followed = api.getFollowUsers(20, 1, null).blockingFirst().body()!!.users
        assertEquals(listOf("Mona"), followed.map { it.name })
        // Lets the list rebind, then looks the row up again, since the earlier view may have been
        // recycled.
        screen(search)
        val row = rowOf(list, viewWithText(list, "Mona")!!)
        assertEquals(search.getString(R.string.has_been_followed),
            row.findViewById<TextView>(R.id.tvFollowState).text.toString())
    }
}
