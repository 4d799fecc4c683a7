/*
 * Exercises the Api that App exposes against a server object whose state the tests read and whose
 * routes they replace. The calls go through RxJava's blocking and test operators, so each response
 * has arrived before the assertions run. The tests cover the anonymous user created on the first
 * call, the token that later calls carry, requests that skip that step, error bodies turned into
 * ApiError, and an expired login that leads to logout.
 */
package com.meltatec.teflylife.data

import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.signIn
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.meltatec.teflylife.App
import com.meltatec.teflylife.HomeTestSupport
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.server.userRoutes
import com.meltatec.teflylife.ui.EmptyActivity
import com.meltatec.teflylife.ui.splash.SplashActivity
import com.meltatec.teflylife.utils.subscribeResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.ApiError
import unnamed.ResponseMapper
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** The network layer as the app builds it (App's Api over UserTokenInterceptor) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest : HomeTestSupport() {

    @Test
    fun firstCallCreatesTheAnonymousUserAndLaterCallsCarryItsToken() {
        val users = UserHelper.getInstance()
        assertFalse(users.hasUserToken())
        // Counting users before the calls lets the last assertion prove that exactly one anonymous
        // user was made, although two calls ran.
        val before = server.state.users.size

        val profile = App.instance.api.showMySelfProfile().blockingFirst()

        // The saved token must be one that the server knows, and the server must mark its user as
        // anonymous.
        val created = server.state.userOfToken(users.userToken!!)!!
        assertTrue(created["is_anonymous"].asBoolean)
        assertEquals(created["id"].asString, users.loadMySelf()!!.id)
        assertEquals(created["id"].asString, profile.body()!!.mySelf.id)
        // the babies list answers only a request with a known token
        assertTrue(App.instance.api.getMyRelatedBabies().blockingFirst().isSuccessful)
        assertEquals(before + 1, server.state.users.size)
    }

    @Test
    fun aFailedAnonymousUserCreationLetsTheNextRequestCreateItAtOnce() {
        // The creation route answers with a bare JSON string, so parsing its answer fails with
        // JsonSyntaxException.
        server.route("POST", "v1/users/create_anonymous_user.json") { JsonPrimitive("busy") }
        try {
            App.instance.api.getMyRelatedBabies().test().assertError(JsonSyntaxException::class.java)
        } finally {
            // Puts the normal user routes back even if the assertion fails, because the same
            // server object serves the tests that follow.
            userRoutes(server)
        }
        // The retry runs off the test thread with a five-second limit, so a request left waiting
        // on a stuck creation fails the test instead of hanging it.
        val later = CompletableFuture.supplyAsync { App.instance.api.getMyRelatedBabies().blockingFirst() }
        assertTrue(later.get(5, TimeUnit.SECONDS).isSuccessful)
        assertTrue(UserHelper.getInstance().hasUserToken())
    }

    @Test
    fun aRequestMarkedSkipOauthCreatesNoAnonymousUser() {
        val before = server.state.users.size
        // googleLogin is marked to skip the anonymous step: the server gains one user from the
        // login itself, and no token is stored on the device.
        assertTrue(App.instance.api.googleLogin("google-" + server.state.newId()).blockingFirst().isSuccessful)
        assertEquals(before + 1, server.state.users.size)
        assertFalse(UserHelper.getInstance().hasUserToken())
    }

    @Test
    fun anErrorBodyReachesTheCallerAsApiErrorWithItsStatusAndMessage() {
        signIn()
        // ResponseMapper turns the error response into an ApiError that carries the body's status
        // 2 and its message. errors().single() also checks that exactly one error arrived.
        val error = App.instance.api.verifyInvitation("NO-SUCH-CODE").flatMap(ResponseMapper()).test().errors().single()
        assertEquals(2, (error as ApiError).code)
        assertEquals("This invitation code is not valid", error.message)

        var reported: Pair<Int, String>? = null
        // subscribeResult hands the same status and message to its second callback; the first
        // callback fails the test if it is ever called.
        App.instance.api.verifyInvitation("NO-SUCH-CODE").subscribeResult({ fail() }, { code, message -> reported = code to message })
        assertEquals(2 to "This invitation code is not valid", reported)
    }

    @Test
    fun anExpiredLoginOpensTheExpiredScreenWhoseOkLogsOut() {
        // A stored user whose token the server does not know makes the next call answer 401.
        UserHelper.getInstance().saveMySelf(MySelf().apply { setId("gone"); setToken("expired-token") })
        // the interceptor peeks at the 401's body to find status 3; the caller still gets the response
        assertEquals(401, App.instance.api.showMySelfProfile().blockingFirst().code())
        val expired = Launcher.nextStarted()!!
        assertEquals(EmptyActivity::class.java.name, expired.component!!.className)

        // Starting the captured intent opens the expired screen. The positive button of its dialog
        // clears the login and the token and starts SplashActivity.
        val screen = open<EmptyActivity>(expired)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click queued on the main looper before the logout is checked.
        ShadowLooper.idleMainLooper()

        assertFalse(UserHelper.getInstance().isLoggedIn())
        assertFalse(UserHelper.getInstance().hasUserToken())
        assertEquals(SplashActivity::class.java.name, Launcher.nextStarted()!!.component!!.className)
        assertTrue(screen.isFinishing)
    }
}
