/*
 * Runs the login, invitation entry and account binding screens against the test server without
 * ever showing Facebook's screen. Each press of a Facebook button must start LoginManager's login
 * action for a result, and the test answers it with a token and user id. Outcomes are read from
 * the server's accounts, the signed-in UserHelper, the local Realm and the activities started
 * afterwards. A new account, an account with a baby, an invitation and an anonymous account being
 * bound each end on different screens.
 */
package com.meltatec.teflylife.ui.login

import com.meltatec.teflylife.Launcher.signIn
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.facebook.login.LoginManager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.HomeTestSupport
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.LoginBindings
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.loginBindings
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.addbaby.SelectIntentActivity
import com.meltatec.teflylife.ui.splash.LoginByInvitationActivity
import com.onemenaapp.teflylife.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.parceler.Parcels
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.RealmHelper

/** Signing in from the login screens, with Facebook's sign-in answered as its screen would answer. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : HomeTestSupport() {

    /**
     * Answers the login request as a successful Facebook sign-in would. The token decides the
     * server account, which is looked up in state.logins under facebook:<token>.
     */
    private fun signInWithFacebook(activity: Activity, button: Int, code: String) {
        activity.findViewById<View>(button).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginManager.ACTION_LOGIN, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("access_token", code).putExtra("user_id", "fb-$code"))
    }

    /**
     * Class name of the next started activity; each call consumes one start, so calls read starts
     * in turn.
     */
    private fun nextScreen() = Launcher.nextStarted()!!.component!!.className

    @Test
    fun facebookSignInOfANewAccountSavesItAndOpensHomeWithTheAddBabyScreen() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A token built from a fresh id maps to no account, so the server makes a new one bound to
        // Facebook.
        signInWithFacebook(login, R.id.ivLoginFb, "fb-new-" + server.state.newId())

        val account = server.state.userOfToken(UserHelper.getInstance().userToken!!)!!
        assertTrue(account["login_bindings"].asJsonObject["facebook"].asBoolean)
        assertEquals(account["id"].asString, UserHelper.getInstance().loadMySelf()!!.id)
        // A new account gets both the add-baby screen and Home started.
        assertEquals(SelectIntentActivity::class.java.name, nextScreen())
        assertEquals(HomeActivity::class.java.name, nextScreen())
        assertTrue(login.isFinishing)
    }

    @Test
    fun facebookSignInOfAnAccountWithABabyStoresTheBabyAndOpensHomeOnly() {
        val code = "fb-known-" + server.state.newId()
        val account = server.state.newUser(anonymous = false)
        // Mapping the token in state.logins makes the sign-in land on this existing account
        // instead of a new one.
        server.state.logins["facebook:$code"] = account["id"].asString
        val baby = serverBaby(account, "Lina")

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        signInWithFacebook(login, R.id.ivLoginFb, code)

        assertEquals("Lina", RealmHelper.queryFirst(Baby()) { it.equalTo("id", baby["id"].asString) }!!.name)
        assertEquals(HomeActivity::class.java.name, nextScreen())
        // No add-baby screen is started here; after Home the next start recorded is the Facebook
        // login request.
        assertEquals(LoginManager.ACTION_LOGIN, Launcher.nextStarted()!!.action)
    }

    @Test
    fun tryItOpensTheAddBabyScreenOfAFirstStart() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btnTtyIt).performClick()
        val next = Launcher.nextStarted()!!
        assertEquals(SelectIntentActivity::class.java.name, next.component!!.className)
        // The add-baby screen is told this is a first start of the app.
        assertTrue(next.getBooleanExtra("is_first_start_app", false))
    }

    @Test
    fun enteringByInvitationMakesAnAccountJoinsTheBabyAndOpensItsTimeline() {
        val inviter = server.state.newUser(anonymous = false).apply { addProperty("name", "Sara") }
        val baby = serverBaby(inviter, "Omar")
        val code = baby["invitation_code"].asString
        // The invitation data comes from the app's own API call, and is parceled into the intent
        // alongside the code.
        val invitation = App.instance.api.getInvitationsInfo(code, inviter["id"].asString).blockingFirst().body()!!.data
        val intent = Intent(App.instance, LoginByInvitationActivity::class.java)
            .putExtra("code", code).putExtra("invitation_data", Parcels.wrap(invitation))

        val screen = Robolectric.buildActivity(LoginByInvitationActivity::class.java, intent).setup().get()
        assertEquals("Sara", screen.findViewById<TextView>(R.id.tvInviteFromName).text.toString())
        assertEquals("Omar", screen.findViewById<TextView>(R.id.tvInvitationBabyName).text.toString())
        // Entering must make an account, relate it to the baby on the server, store the baby
        // locally and start Home on its timeline.
        screen.findViewById<View>(R.id.tvInvitationEnter).performClick()

        val userId = UserHelper.getInstance().userId!!
        assertTrue(server.state.relations.any { it["baby_id"] == baby["id"] && it["user_id"].asString == userId })
        val home = Launcher.nextStarted()!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(baby["uuid"].asString, home.getStringExtra("timeline_baby_uuid"))
        assertEquals("Omar", RealmHelper.queryFirst(Baby()) { it.equalTo("uuid", baby["uuid"].asString) }!!.name)
    }

    @Test
    fun bindingFacebookToTheAnonymousAccountMarksItBoundAndAnswersOk() {
        val account = signIn()
        val intent = Intent(App.instance, BindAccountTipActivity::class.java)
            .putExtra("tips", "Bind your account first").putExtra("for_result", true)
        val tip = Robolectric.buildActivity(BindAccountTipActivity::class.java, intent).setup().get()
        assertEquals("Bind your account first", tip.findViewById<TextView>(R.id.tvContent).text.toString())
        // The token is built from the account id, so no login maps to it and the bind attaches
        // Facebook to this account.
        signInWithFacebook(tip, R.id.ivBindFacebook, "fb-bind-" + account["id"].asString)

        assertTrue(account["login_bindings"].asJsonObject["facebook"].asBoolean)
        // The local user now has a third-party login, and the tip answers RESULT_OK because
        // for_result was set.
        assertTrue(UserHelper.getInstance().hasThirdPartyLogin())
        assertEquals(Activity.RESULT_OK, shadowOf(tip).resultCode)
        assertTrue(tip.isFinishing)
    }

    @Test
    fun theLoginDialogReportsOnlyABindingThatSucceeded() {
        signIn()
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val results = ArrayList<AccountBinder.BindResult>()
        // the last OK comes once the bind screen has bound the account; an OK without a binding is a failed one
        for ((answer, bound) in listOf(Activity.RESULT_CANCELED to false, Activity.RESULT_OK to false, Activity.RESULT_OK to true)) {
            // Each round shows the dialog, which starts the bind tip for a result, and the answer
            // is then delivered by hand.
            screen.showLoginDialog("Bind first") { results += it }
            val request = shadowOf(screen).nextStartedActivityForResult
            assertEquals(BindAccountTipActivity::class.java.name, request.intent.component!!.className)
            // A binding is simulated by saving the local user with facebook set before the OK is
            // delivered.
            if (bound) RealmHelper.save(UserHelper.getInstance().loadMySelf()!!.apply { loginBindings = LoginBindings().apply { facebook = true } })
            shadowOf(screen).receiveResult(request.intent, answer, null)
        }
        // The list holds a single Success, so the cancel and the OK without a binding reported
        // nothing.
        assertEquals(listOf(AccountBinder.BindResult.Success), results)
    }
}
