/*
 * Drives the invitation code screen, with a clock set up by Launcher before each test and torn
 * down after it. A code for another user's baby must sign the user in and store the baby with
 * editor rights and a mother relation. It must also start HomeActivity, flagged as coming from an
 * invite, on that baby's timeline. A code of the wrong length, or one unknown to the server, must
 * leave no user, no started screen and no stored baby.
 */
package com.meltatec.teflylife.ui.invitation

import android.widget.EditText
import com.meltatec.teflylife.BabyTestSupport
import com.meltatec.teflylife.BabyTestSupport.click
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.BabyTestSupport.storedBaby
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.relationShip
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.HomeActivity
import com.onemenaapp.teflylife.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.RealmHelper

/** Joining another user's baby with its invitation code. */
@RunWith(RobolectricTestRunner::class)
class EnterInviCodeTest {
    @Before fun setUp() = Launcher.setUp(clock = true)
    @After fun tearDown() = Launcher.tearDown()

    /**
     * Types the code and presses verify. Results are then read from UserHelper, the stored babies
     * and the started activities, not from the screen.
     */
    private fun verify(screen: EnterInviCodeActivity, code: String) {
        screen.findViewById<EditText>(R.id.etCodeInviBaby).setText(code)
        click(screen, R.id.btnVerifyCode)
    }

    @Test
    fun codeOfAnotherUsersBabyRelatesTheUserAndOpensItsTimeline() {
        val code = BabyTestSupport.othersBabyCode("Omar")
        val screen = open<EnterInviCodeActivity>()
        // the code as the invitation for a mother writes it
        verify(screen, "M$code")

        val home = Launcher.nextStarted()!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("is_from_invite", false))
        val baby = storedBaby(home.getStringExtra("timeline_baby_uuid")!!)!!
        assertEquals("Omar", baby.name)
        assertEquals("editor", baby.privilege)
        assertEquals(Relation.mother, baby.relationShip)
        assertTrue(UserHelper.getInstance().isLoggedIn())
    }

    @Test
    fun codeOfTheWrongLengthIsNotSentAndAnUnknownOneIsRefused() {
        val screen = open<EnterInviCodeActivity>()
        // Six characters is the wrong length and is never sent, so still no user exists. Ten
        // characters does get sent and is refused, so nothing is started or stored.
        verify(screen, "ABC123")
        assertNull(UserHelper.getInstance().loadMySelf())
        verify(screen, "ABCDE12345")
        assertNull(Launcher.nextStarted())
        assertNull(RealmHelper.queryFirst(Baby()))
    }
}
