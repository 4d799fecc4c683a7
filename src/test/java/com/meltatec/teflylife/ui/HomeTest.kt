/*
 * Opens HomeActivity for a signed-in user and walks its bottom tabs, checking the fragment each
 * tab shows and the data it reads from the server state or the local Realm. The helpers click a
 * child of layoutTabs and idle the main looper so the fragment switch has run, then find the
 * single visible fragment of a type. Each home() call builds a new activity, so the tests seed the
 * server or Realm first. Config changes and added server records are undone within the test
 * because later classes share them.
 */
package com.meltatec.teflylife.ui

import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.signIn
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import com.meltatec.teflylife.App
import com.meltatec.teflylife.BabyTestSupport
import com.meltatec.teflylife.HomeTestSupport
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.ui.addbaby.CreateBabyFragment
import com.meltatec.teflylife.ui.article.ArticlesFragment
import com.meltatec.teflylife.ui.baby.BabyHomeFragment
import com.meltatec.teflylife.ui.discovery.DiscoveryFragment
import com.meltatec.teflylife.ui.discovery.SettingActivity
import com.meltatec.teflylife.ui.forum.ForumFragment
import com.meltatec.teflylife.ui.message.MessageFragment
import com.meltatec.teflylife.ui.message.SystemMessageActivity
import com.meltatec.teflylife.ui.timeline.TimelineFragment2
import com.onemenaapp.teflylife.R
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import unnamed.MessageManager
import unnamed.RealmHelper

/** Home and its tabs, started as a signed-in user reaches them. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : HomeTestSupport() {

    private fun home() = open<HomeActivity>()

    /**
     * Clicks the tab, lets the queued work run, then looks the child up again, so the caller gets
     * the tab view as it stands after the switch.
     */
    private fun HomeActivity.tab(position: Int): View {
        findViewById<LinearLayout>(R.id.layoutTabs).getChildAt(position).also { it.performClick() }
        idleMainLooper()
        return findViewById<LinearLayout>(R.id.layoutTabs).getChildAt(position)
    }

    /**
     * single() fails if the fragment is missing or was added twice. isVisible rules out a hidden
     * fragment that the manager still holds.
     */
    private inline fun <reified T : Fragment> HomeActivity.shown(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().single().also { assertTrue(it.isVisible) }

    private fun TabLayout.titles() = (0 until tabCount).map { getTabAt(it)!!.text.toString() }

    /**
     * The id carries the user's id, so each test posts a distinct message.
     */
    private fun message(id: String) = JsonObject().apply {
        addProperty("id", id)
        addProperty("title", "Welcome")
        addProperty("content", "Hello")
        addProperty("created_at", server.state.now())
    }

    @Test
    fun eachTabShowsItsFirstContentAndBackTwiceLeavesHome() {
        val me = signIn()
        // Names the server's user record directly; the More tab then shows that name.
        me.addProperty("name", "Mona")
        val group = server.state.topics.values.first()
        // Adds the user to the first topic, whose title then appears as the third forum tab.
        group["members"].asJsonArray.add(me["id"].asString)
        server.state.postMessage(me["id"].asString, "system", message("m-" + me["id"].asString))
        val home = home()

        // Home opens on the baby timeline, which holds CreateBabyFragment while no baby is stored.
        assertTrue(home.shown<TimelineFragment2>().childFragmentManager.fragments.single() is CreateBabyFragment)
        home.tab(0)
        assertEquals(listOf("Articles", "Pregnancy", "Food", "Popular"),
            home.shown<ArticlesFragment>().requireView().findViewById<TabLayout>(R.id.tabArticleChannels).titles())
        home.tab(1)
        assertEquals(group["title"].asString,
            home.shown<ForumFragment>().requireView().findViewById<TabLayout>(R.id.tabForum).titles()[2])
        // Tab 3 counts the one system message posted above.
        home.tab(3)
        assertEquals("1", home.shown<MessageFragment>().requireView().findViewById<TextView>(R.id.tvSystemUnread).text.toString())
        home.tab(4)
        val more = home.shown<DiscoveryFragment>().requireView()
        assertEquals("Mona", more.findViewById<TextView>(R.id.tvUserName).text.toString())
        more.findViewById<View>(R.id.layoutSetting).performClick()
        assertEquals(SettingActivity::class.java.name, Launcher.nextStarted()!!.component!!.className)

        // The first back press keeps home open; only a second one finishes it.
        home.onBackPressed()
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun aRedirectToAHomeTabOpensThatTabAndAnOfferedUpdateIsShown() {
        signIn()
        val config = FirebaseRemoteConfig.getInstance()
        // update_forced 1 with latest_version 9.9.9 makes home offer an update that can be
        // declined, so tvNotUpdate is visible.
        config.setDefaults(mapOf("update_forced" to 1L, "latest_version" to "9.9.9", "update_title" to "New version"))
        try {
            val intent = Intent(App.instance, HomeActivity::class.java)
                .putExtra("teflylife_redirect_url", "teflylife://com.meltatec.teflylife/home?tab=forum")
            val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
            idleMainLooper()
            home.shown<ForumFragment>()
            val update = ShadowDialog.getLatestDialog()
            assertEquals("New version", update.findViewById<TextView>(R.id.tvUpdateTitle).text.toString())
            assertEquals(View.VISIBLE, update.findViewById<View>(R.id.tvNotUpdate).visibility)
        } finally {
            // Resets the flag whether or not the test passed, so later tests open home without
            // this dialog.
            config.setDefaults(mapOf("update_forced" to 0L))
        }
    }

    @Test
    fun theArticlesTabIsMarkedWhenArticlesCameOutSinceItWasLastShown() {
        signIn()
        val first = home()
        // ivRedPoint on the first tab, Articles, marks articles newer than the last time that tab
        // was shown.
        val redPoint = { home: HomeActivity -> home.findViewById<LinearLayout>(R.id.layoutTabs).getChildAt(0).findViewById<View>(R.id.ivRedPoint) }
        assertEquals(View.VISIBLE, redPoint(first).visibility)
        first.tab(0)
        assertEquals(View.GONE, redPoint(first).visibility)

        // A new home opened after the tab was shown finds nothing newer and keeps the mark hidden.
        assertEquals(View.GONE, redPoint(home()).visibility)
        // An article dated one hour (3,600,000 ms) ahead of now is newer than the last showing, so
        // the next home marks the tab again.
        val later = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(System.currentTimeMillis() + 3_600_000)
        val key = "new-" + server.state.newId()
        server.state.articles[key] = JsonObject().apply { addProperty("created_at", later) }
        assertEquals(View.VISIBLE, redPoint(home()).visibility)
        // The server outlives the test: the bare record would break the article lists of later classes.
        server.state.articles.remove(key)
    }

    @Test
    fun theBabyTabShowsTheLastVisitedBabyOrElseTheFirstNotBeingDeleted() {
        signIn()
        val kept = Baby().apply { name = "Kept" }
        // The last visited uuid points at a baby waiting to be deleted. Home skips it, shows Kept,
        // and rewrites the saved uuid to Kept's.
        val deleting = Baby().apply { name = "Leaving"; setSyncStatus(SyncStatus.needDelete) }
        RealmHelper.save(deleting)
        RealmHelper.save(kept)
        App.api.settings.putString("timeline_last_visit_uuid", deleting.uuid)

        // The baby page gets the chosen baby's uuid in its baby_uuid argument.
        val babyPage = home().shown<TimelineFragment2>().childFragmentManager.fragments.single() as BabyHomeFragment
        assertEquals(kept.uuid, babyPage.requireArguments().getString("baby_uuid"))
        assertEquals(kept.uuid, App.api.settings.getString("timeline_last_visit_uuid"))
    }

    @Test
    fun moreOfThePopularArticlesOnTheBabyPageOpensTheirChannel() {
        signIn()
        // A baby born 30 days ago gives the baby page rows that include the popular articles
        // section.
        RealmHelper.save(Baby().apply { name = "Lina"; setBirthdayLocalDate(LocalDate.now().minusDays(30)) })
        val home = home()
        val page = home.shown<TimelineFragment2>().childFragmentManager.fragments.single() as BabyHomeFragment
        val list = BabyTestSupport.rows(page.requireView().findViewById(R.id.rvBabyPage))
        val popular = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvTitle)?.text == home.getString(R.string.hot_articles) }
        popular.findViewById<View>(R.id.layoutMore).performClick()
        idleMainLooper()
        // the Articles tab, right to left in the app's Arabic, on its Popular channel
        val channels = home.shown<ArticlesFragment>().requireView()
        // Item 3 is Popular, the last of the four channels listed in the first test.
        assertEquals(3, channels.findViewById<ViewPager>(R.id.vpArticleChannels).currentItem)
        assertEquals(3, channels.findViewById<TabLayout>(R.id.tabArticleChannels).selectedTabPosition)
    }

    @Test
    fun theMessageCentreCountsMessagesUntilTheirListIsOpened() {
        val me = signIn()
        server.state.postMessage(me["id"].asString, "system", message("s1-" + me["id"].asString))
        // A vaccine reminder added on the device is counted with the server's system message, so
        // the count starts at 2.
        MessageManager.addVaccineReminder("Vaccine due", "teflylife://com.meltatec.teflylife/vaccine_detail?baby_id=b&vaccine_id=v1")
        val home = home()
        val centre = home.tab(3).let { home.shown<MessageFragment>().requireView() }
        val systemCount = centre.findViewById<TextView>(R.id.tvSystemUnread)
        assertEquals("2", systemCount.text.toString())

        // Marking the reminder read by its vaccine id drops the count to 1 once the main looper
        // has run.
        MessageManager.markVaccineMessageRead("v1")
        idleMainLooper()
        assertEquals("1", systemCount.text.toString())
        // Opening the system message list hides the count and leaves no unread messages.
        centre.findViewById<View>(R.id.layoutSystemMessages).performClick()
        idleMainLooper()
        assertEquals(SystemMessageActivity::class.java.name, Launcher.nextStarted()!!.component!!.className)
        assertEquals(View.GONE, systemCount.visibility)
        assertEquals(0, MessageManager.getUnreadCount())
    }
}
