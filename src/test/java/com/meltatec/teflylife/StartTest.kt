/*
 * Checks the app's start and its login state without Launcher.setUp, so only the store is reset
 * before each test. The first test follows the launcher intent of a fresh install to the login
 * screen. The second saves a user and checks that the splash hands its extras on to the home
 * screen. The third checks that saving MySelf logs in and that the store-clearing transaction logs
 * out.
 */
package com.meltatec.teflylife

import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.login.LoginActivity
import com.meltatec.teflylife.ui.splash.SplashActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's start, from the manifest's App and launcher intent, and the login state it reads. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun emptyStore() {
        // Every test starts logged out because the login state is read from this store. The third
        // test's first assertion depends on this.
        Realm.getDefaultInstance().use { it.executeTransaction(ClearRealmTransaction.instance) }
    }

    @Test
    fun appStartsWholeAndFreshInstallGoesFromLauncherToLogin() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        assertNotNull(App.api.getApi())
        val launcher = Launcher.launcherIntent()
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)

        // start rather than launch, so only the splash runs. The intent it started is inspected
        // but never started.
        val splash = Launcher.start(launcher)!!
        assertEquals(LoginActivity::class.java.name, Launcher.nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun loggedInUserGoesToHomeWithTheExtrasTheSplashWasGiven() {
        // Saved before the splash starts, so the splash finds a logged-in user and goes to home
        // instead of login.
        UserHelper.getInstance().saveMySelf(MySelf().apply { setId("u1"); setToken("t1") })
        val redirect = "teflylife://com.meltatec.teflylife/home?tab=forum"
        Launcher.start(Launcher.launcherIntent {
            putExtra("teflylife_redirect_url", redirect)
            putExtra("notification_type", "forum")
            putExtra("not_log_open", true)
        })

        // nextStarted takes the single intent the splash started. The three extras checked below
        // must reach it unchanged.
        val home = Launcher.nextStarted()!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(redirect, home.getStringExtra("teflylife_redirect_url"))
        assertEquals("forum", home.getStringExtra("notification_type"))
        assertTrue(home.getBooleanExtra("not_log_open", false))
    }

    @Test
    fun mySelfSavedThroughUserHelperLogsInAndTheLogoutTransactionLogsOut() {
        val users = UserHelper.getInstance()
        assertFalse(users.isLoggedIn())
        users.saveMySelf(MySelf().apply { setId("u1"); setToken("t1") })
        assertTrue(users.isLoggedIn())
        assertEquals("t1", users.userToken)

        // The same transaction that empties the store in @Before is what logs the user out here.
        Realm.getDefaultInstance().use { it.executeTransaction(ClearRealmTransaction.instance) }
        assertFalse(users.isLoggedIn())
    }
}
