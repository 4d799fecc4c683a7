/*
 * Tests the tools grid and Tool.route, which takes a tool id and a baby and starts the screen or
 * web page for them. It also covers the fund and custom-ad tiles, which show or hide according to
 * Firebase Remote Config. Each test sets remote-config defaults, user data or stored preferences,
 * then reads the visible tool lists or the intent that route started. nextStarted returns that
 * intent, or null when nothing was started. Tests that depend on a campaign set its keys
 * themselves before checking.
 */
package com.meltatec.teflylife

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.meltatec.teflylife.Launcher.app
import com.meltatec.teflylife.Launcher.nextStarted
import com.meltatec.teflylife.PregnancyTestSupport.click
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.PregnancyTestSupport.pregnantBaby
import com.meltatec.teflylife.PregnancyTestSupport.row
import com.meltatec.teflylife.PregnancyTestSupport.rows
import com.meltatec.teflylife.Launcher.server
import com.meltatec.teflylife.Launcher.texts
import com.meltatec.teflylife.base.FundActivityHelper
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.Tool
import com.meltatec.teflylife.ui.antenatal.PregnancyCheckActivity
import com.meltatec.teflylife.ui.pregnancy.weekly.PregnancyWeeklyActivity
import com.meltatec.teflylife.ui.tools.ToolsActivity
import com.meltatec.teflylife.ui.webview.WebViewActivity
import com.onemenaapp.teflylife.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.InvitationRouter
import java.util.Date

/** The tools grid and routing, the boy-or-girl test, the baby fund, the custom ad. */
@RunWith(RobolectricTestRunner::class)
class PregnancyToolsTest {
    /**
     * Read on each use; setDefaults on it is how the tests switch campaigns and ads on.
     */
    private val config get() = FirebaseRemoteConfig.getInstance()

    @Before
    fun setUp() {
        Launcher.setUp(work = true)
        Launcher.signIn(anonymous = false)
    }

    @After
    fun tearDown() = Launcher.tearDown()

    /**
     * A bare activity, created on first use, that serves only as the context Tool.route starts
     * screens from.
     */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Compares tools by id alone.
     */
    private fun ids(tools: List<Tool>) = tools.map { it.id }

    @Test
    fun toolsGridListsTheToolsAndATapOpensTheBabysAntenatalChecks() {
        val baby = pregnantBaby(100)
        val screen = open<ToolsActivity> { putExtra("baby_uuid", baby.uuid) }
        val grid = screen.findViewById<RecyclerView>(R.id.rvTools)
        // The first text is the pregnancy-tools heading; the grid also holds the baby-tools
        // heading further down.
        val texts = texts(rows(grid))
        assertEquals(app.getString(R.string.pregnant_tools), texts.first())
        assertTrue(texts.containsAll(listOf(app.getString(R.string.ultrasound_b), app.getString(R.string.baby_tools))))

        // The antenatal-check tile opens the check screen with the baby's server id, not its uuid.
        click(row(grid, app.getString(R.string.antenatal_check)))
        val next = nextStarted()!!
        assertEquals(PregnancyCheckActivity::class.java.name, next.component!!.className)
        assertEquals(baby.id, next.getStringExtra("baby_id"))
    }

    @Test
    fun toolsOfAnUnknownBabyCloseAndToolsKeyedByIdWaitForTheServerId() {
        // An unknown uuid makes the tools screen finish at once.
        assertTrue(open<ToolsActivity> { putExtra("baby_uuid", "none") }.isFinishing)
        val unsynced = Baby().apply { isBorn = false }
        // The antenatal checks need a server id, so a baby without one starts nothing.
        Tool.route(host, Tool.PREG_CHECK, unsynced)
        assertNull(nextStarted())
        // The weekly page opens even for the baby with no server id.
        Tool.route(host, Tool.PREG_WEEKLY_PAGE, unsynced)
        assertEquals(PregnancyWeeklyActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun weeklyToolOpensTheBabysCurrentWeek() {
        val baby = pregnantBaby(30)
        Tool.route(host, Tool.PREG_WEEKLY_PAGE, baby)
        // 30 days in gives week 4, that is, 30 / 7 rounded down.
        assertEquals(4, nextStarted()!!.getIntExtra("week", -1))
        // Once the baby is born, the route passes week 0 instead of a computed week.
        baby.isBorn = true
        Tool.route(host, Tool.PREG_WEEKLY_PAGE, baby)
        assertEquals(0, nextStarted()!!.getIntExtra("week", -1))
    }

    @Test
    fun boyOrGirlTestOpensItsPage() {
        // The test page opens in the web view, as the intent data.
        Tool.route(host, Tool.PREG_BOY_OR_GIRL, pregnantBaby(100))
        val next = nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("https://api.app.example/statics/boy_or_girl/index.html", next.dataString)
    }

    @Test
    fun fundTileShowsWhileTheCampaignRunsAndOpeningItMarksParticipation() {
        // Without a remote-config value the fund tile is absent.
        assertFalse(ids(Tool.getVisiblePregnacyTools(true)).contains(Tool.ACTIVITY_FUND))
        config.setDefaults(mapOf("activity_baby_fund" to "1"))
        // Once switched on, the tile takes the third slot, index 2.
        assertEquals(Tool.ACTIVITY_FUND, Tool.getVisiblePregnacyTools(true)[2].id)
        // without a title the tile waits for participation
        assertFalse(ids(Tool.getVisiblePregnacyTools(false)).contains(Tool.ACTIVITY_FUND))

        // Opening the fund records participation, after which the tile also shows in the baby
        // tools with false passed, again at index 2.
        Tool.route(host, Tool.ACTIVITY_FUND, pregnantBaby(100))
        assertEquals("https://activity.app.example/baby_fund/index.html", nextStarted()!!.dataString)
        assertTrue(FundActivityHelper.isParticipatedActivityFund)
        assertEquals(Tool.ACTIVITY_FUND, Tool.getVisibleBabyTools(false)[2].id)
    }

    @Test
    fun invitedNewUserSeesTheFundOnlyInTheInvitedCampaign() {
        // Sets the user's creation time to now, so the user counts as new for the invited
        // campaign.
        UserHelper.getInstance().saveMySelf(UserHelper.getInstance().loadMySelf()!!.apply { setCreateAt(Date()) })
        config.setDefaults(mapOf("activity_baby_fund_sa" to "1"))
        // The invited campaign alone shows nothing until an invitation code is stored.
        assertFalse(FundActivityHelper.shouldShowActivityFund())

        val inviter = server.state.newUser(false)["id"].asString
        // Submitting the inviter's id stores it as the fund invitation code in preferences.
        InvitationRouter.submitInvitationCode(app, inviter)
        assertEquals(inviter, App.getComponent().prefsHelper.getString("fund_invitation_code"))
        assertTrue(FundActivityHelper.shouldShowActivityFund())
        // the server's answer clears the pending code; it has counted the user in
        repeat(200) {
            ShadowLooper.idleMainLooper()
            if (FundActivityHelper.pendingFundInvitationCode == null) return@repeat
            Thread.sleep(10)
        }
        assertNull(FundActivityHelper.pendingFundInvitationCode)
        // Asks the test server directly: the user now counts as a participant, and the amount
        // limit is not reached.
        val status = App.instance.api.getFundActivityStatus().blockingFirst().body()!!.data
        assertTrue(status.isLimitParticipate)
        assertFalse(status.isLimitAmount)
    }

    @Test
    fun userOlderThanThreeDaysIsNoNewUserOfTheInvitedCampaign() {
        UserHelper.getInstance().saveMySelf(UserHelper.getInstance().loadMySelf()!!.apply {
            // Exactly three days old; a user created just now passed the check in the previous
            // test, but this age is past the limit.
            setCreateAt(Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L))
        })
        config.setDefaults(mapOf("activity_baby_fund_sa" to "1"))
        // Even with an invitation status set, the account's age alone hides the fund.
        FundActivityHelper.setFundInvitationStatus(1)
        assertFalse(FundActivityHelper.shouldShowActivityFund())
    }

    @Test
    fun fundDialogShowsOnceThenOnceMoreAfterTwoDays() {
        // With the campaign off, the dialog does not show.
        assertFalse(FundActivityHelper.shouldShowFundDialog())
        config.setDefaults(mapOf("activity_baby_fund" to "1"))
        // The first check shows the dialog and records the time, so a second check straight after
        // declines.
        assertTrue(FundActivityHelper.shouldShowFundDialog())
        assertFalse(FundActivityHelper.shouldShowFundDialog())
        val prefs = App.getComponent().prefsHelper
        // Moving the last show back by two days and a second makes it show again.
        prefs.putLong("fund_last_show_time", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L - 1000)
        assertTrue(FundActivityHelper.shouldShowFundDialog())
        // A stored time of 0 does not bring it back.
        prefs.putLong("fund_last_show_time", 0)
        assertFalse(FundActivityHelper.shouldShowFundDialog())
    }

    @Test
    fun customAdTileOpensTheConfiguredGame() {
        val baby = pregnantBaby(100)
        assertFalse(ids(Tool.getVisibleBabyTools(true)).contains(Tool.CUSTOM_AD))
        // The ad config is a JSON string, and its action becomes the page the tile opens.
        config.setDefaults(mapOf("custom_ad_config" to """{"title":"Play","action":"https://game.example/play"}"""))
        // The ad tile sits at index 3 in both grids.
        assertEquals(Tool.CUSTOM_AD, Tool.getVisibleBabyTools(true)[3].id)
        assertEquals(Tool.CUSTOM_AD, Tool.getVisiblePregnacyTools(true)[3].id)

        val screen = open<ToolsActivity> { putExtra("baby_uuid", baby.uuid) }
        // Routed from the running tools screen rather than from the bare host.
        Tool.route(screen, Tool.CUSTOM_AD, baby)
        val next = nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("https://game.example/play", next.dataString)
    }
}
