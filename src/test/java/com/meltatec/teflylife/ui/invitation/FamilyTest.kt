/*
 * Covers the family screens around one baby: the relatives group, a relative's detail and the
 * pickers it opens, invitation screens and links, the share banner, and the model that orders
 * relatives. Most tests first set me and baby on the test server with myBaby or joinedBaby, copy
 * the server's babies to the local Realm with fetchBabies, then open a screen. Pickers started for
 * a result are answered through answer(), dialogs through answerDialog. Outcomes are read from
 * server.state, the local Baby and the intents and results the activities hand on.
 */
package com.meltatec.teflylife.ui.invitation

import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.signIn
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.meltatec.teflylife.App
import com.meltatec.teflylife.FamilyTestSupport
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyRelations
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.common.ParentType
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.discovery.SettingActivity
import com.meltatec.teflylife.ui.timeline.TimelineFragment
import com.meltatec.teflylife.ui.timeline.widget.BabySharePopup
import com.onemenaapp.teflylife.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.parceler.Parcels
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import unnamed.InvitationRouter
import unnamed.RealmHelper

/** A baby's family: its relatives, their details and relations, and inviting and joining by code. */
@RunWith(RobolectricTestRunner::class)
class FamilyTest : FamilyTestSupport() {

    /**
     * me and baby are set by myBaby, joinedBaby or the test itself before any helper reads them;
     * lateinit throws if they are read first.
     */
    private lateinit var me: JsonObject
    private lateinit var baby: JsonObject

    /** I sign in and make a baby of mine (its mother and admin) on the server. */
    private fun myBaby() {
        me = signIn()
        baby = serverBaby(me, "Lina")
    }

    /** I sign in and join another mother's baby as [relation]. */
    private fun joinedBaby(relation: String) {
        me = signIn()
        baby = serverBaby(server.state.newUser(anonymous = false), "Omar")
        join(baby, me, relation)
    }

    /**
     * The local copy of baby, found by its server id; null once it is gone from the device.
     */
    private fun localBaby() = RealmHelper.queryFirst(Baby()) { it.equalTo("id", baby["id"].asString) }

    /**
     * The group is opened on baby's id, so baby must be set first.
     */
    private fun group() = open<ParentsGroupActivity> { putExtra("baby_id", baby["id"].asString) }

    /** The rows of the family list below the parents, by the relation each shows. */
    private fun ParentsGroupActivity.joined(): Map<String, View> =
        findViewById<RecyclerView>(R.id.recyclerParentsGroup).rows().drop(1)
            .filter { it.findViewById<View>(R.id.tvInviteParent).visibility != View.VISIBLE }
            .associateBy { it.findViewById<TextView>(R.id.tvNameRelation).text.toString() }

    /**
     * getValue throws NoSuchElementException when no row shows relationName. The detail is built
     * from the intent the group started for a result, so the group can later receive its answer.
     */
    private fun openDetail(group: ParentsGroupActivity, relationName: String): ParentInfoActivity {
        group.joined().getValue(relationName).performClick()
        return open(shadowOf(group).nextStartedActivityForResult.intent)
    }

    @Test
    fun theRelativesGroupShowsTheFamilyAndRenewsAndTextsTheInvitation() {
        myBaby()
        relative(baby, "Hala", "grandma")
        fetchBabies()
        val group = group()
        // Row 0 holds the parents: my logo on the left and, since the baby has no father yet, an
        // invite slot for one.
        val top = group.findViewById<RecyclerView>(R.id.recyclerParentsGroup).rows()[0]
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.tvMeLogoLeft).visibility)
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.tvInviteDad).visibility)
        // joined() drops the parents row and any invite slots, so only Hala remains, keyed by the
        // shown relation Grandma.
        assertEquals(setOf("Grandma"), group.joined().keys)

        val oldCode = baby["invitation_code"].asString
        // The reset needs a positive answer. The new code must differ from the old and be saved on
        // both the server and the local Baby.
        group.onMenuItemSelected(RoboMenuItem(R.id.action_reset_code))
        answerDialog(positive)
        val code = server.state.babies.getValue(baby["id"].asString)["invitation_code"].asString
        assertNotEquals(oldCode, code)
        assertEquals(code, localBaby()!!.invitationCode)

        // The SMS must carry the baby's name and a link with the new code, not the old one.
        group.onMenuItemSelected(RoboMenuItem(R.id.action_ab_invite))
        val sms = Launcher.nextStarted()!!.getStringExtra("sms_body")!!
        assertTrue(sms, sms.startsWith("Follow Lina on Tefly Life: ") && sms.contains("/invitation?c=$code"))
    }

    @Test
    fun anAdminMakesARelativeAnAdminFromTheirDetail() {
        myBaby()
        val hala = relative(baby, "Hala", "grandma")
        fetchBabies()
        val detail = openDetail(group(), "Grandma")
        assertEquals("Grandma", detail.findViewById<TextView>(R.id.tvRelation).text.toString())

        detail.findViewById<View>(R.id.layoutEditPrivilege).performClick()
        // The privilege editor is answered with admin, and the intent it was started with is
        // returned for the check below.
        val editor = answer(detail, Activity.RESULT_OK, Intent().putExtra("privilege", "admin"))
        assertEquals(EditPrivilegeActivity::class.java.name, editor.component!!.className)
        // Saving writes the privilege on the server, then the detail finishes with RESULT_OK.
        detail.onOptionsItemSelected(RoboMenuItem(R.id.action_save_relation))

        assertEquals("admin", relationOf(baby, hala)!!["privilege"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        assertTrue(detail.isFinishing)
    }

    @Test
    fun leavingABabyFromMyOwnDetailTakesMeOffItAndClosesTheGroup() {
        joinedBaby("uncle")
        fetchBabies()
        val group = group()
        val detail = openDetail(group, "Uncle")
        val leave = detail.findViewById<Button>(R.id.btnDeleteParent)
        assertEquals(View.VISIBLE, leave.visibility)
        leave.performClick()
        answerDialog(positive)

        assertNull(relationOf(baby, me))
        assertNull(localBaby())
        // Robolectric does not hand a finished activity's result back by itself, so it is
        // delivered to the group here. The group then ends with resultCodeDeleted.
        shadowOf(group).receiveResult(detail.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        assertEquals(TimelineFragment.resultCodeDeleted, shadowOf(group).resultCode)
        assertTrue(group.isFinishing)
    }

    @Test
    fun onlyAdminsEditPrivilegesTheCreatorCannotLeaveAndARefusedSaveKeepsTheScreen() {
        myBaby()
        relative(baby, "Hala", "grandma")
        fetchBabies()
        val group = group()
        val mine = Robolectric.buildActivity(ParentInfoActivity::class.java, Intent(App.instance, ParentInfoActivity::class.java)
            .putExtra("parent_id", me["id"].asString).putExtra("baby_id", baby["id"].asString).putExtra("is_edit", true)).setup().get()
        idleMainLooper()
        assertEquals(View.GONE, mine.findViewById<View>(R.id.btnDeleteParent).visibility)

        // the server took my admin rights meanwhile: my change of Hala's privilege is refused
        relationOf(baby, me)!!.addProperty("privilege", "editor")
        val detail = openDetail(group, "Grandma")
        detail.findViewById<View>(R.id.layoutEditPrivilege).performClick()
        answer(detail, Activity.RESULT_OK, Intent().putExtra("privilege", "admin"))
        detail.onOptionsItemSelected(RoboMenuItem(R.id.action_save_relation))
        // A refused save leaves the detail open.
        assertFalse(detail.isFinishing)

        fetchBabies()
        val again = openDetail(group, "Grandma")
        assertEquals(View.GONE, again.findViewById<View>(R.id.layoutEditPrivilege).visibility)
    }

    @Test
    fun completingMyRelativeInfoSendsMyNicknameAndRelation() {
        joinedBaby("other")
        fetchBabies()
        // Nickname and relation pickers are answered in turn; the relation is shown capitalized
        // before anything is saved.
        val screen = open<CompleteParentInfoActivity> { putExtra("baby_id", baby["id"].asString) }
        screen.findViewById<View>(R.id.layoutNickName).performClick()
        answer(screen, Activity.RESULT_OK, Intent().putExtra("nickname", "Auntie Sue"))
        screen.findViewById<View>(R.id.layoutBabyReleation).performClick()
        answer(screen, Activity.RESULT_OK, Intent().putExtra("relation", "aunt"))
        assertEquals("Aunt", screen.findViewById<TextView>(R.id.tvRelation).text.toString())
        // Saving sends both values to the server and updates the local Baby's relation.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_save_relation))

        val relation = relationOf(baby, me)!!
        assertEquals("aunt", relation["person_relation"].asString)
        assertEquals("Auntie Sue", relation["nickname"].asString)
        assertEquals(Relation.aunt, localBaby()!!.getRelationShip())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun thePickersReturnTheRelationNicknameAndPrivilegeChosen() {
        signIn()
        val pick = open<PickRelationActivity>()
        // The list position is the Relation ordinal, so clicking aunt's ordinal returns the string
        // aunt.
        pick.findViewById<ListView>(R.id.lvPicRelation).performItemClick(null, Relation.aunt.ordinal, 0)
        assertEquals("aunt", shadowOf(pick).resultIntent.getStringExtra("relation"))

        val blank = open<EditNickActivity>()
        // A nickname of only spaces counts as blank, so finishing returns RESULT_CANCELED.
        blank.findViewById<EditText>(R.id.etNickname).setText("  ")
        blank.finish()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(blank).resultCode)
        val nick = open<EditNickActivity>()
        nick.findViewById<EditText>(R.id.etNickname).setText("Nana")
        nick.onOptionsItemSelected(RoboMenuItem(R.id.action_save_relation))
        assertEquals("Nana", shadowOf(nick).resultIntent.getStringExtra("nickname"))

        // An editor is shown under the other privilege; clicking the admin layout changes the
        // choice that gets saved.
        val parent = User().apply { privilege = "editor" }
        val privilege = open<EditPrivilegeActivity> { putExtra("parent", Parcels.wrap(parent)) }
        assertTrue(privilege.findViewById<CompoundButton>(R.id.rbPrivilegeOther).isChecked)
        privilege.findViewById<View>(R.id.layoutPrivilegeAdmin).performClick()
        privilege.onOptionsItemSelected(RoboMenuItem(R.id.action_save_relation))
        assertEquals("admin", shadowOf(privilege).resultIntent.getStringExtra("privilege"))
    }

    @Test
    fun anInvitationForTheMotherCarriesHerCodeAndGoesOutBySms() {
        myBaby()
        fetchBabies()
        val code = baby["invitation_code"].asString
        val screen = open<SendInvitationActivity> {
            putExtra("baby_id", baby["id"].asString)
            putExtra("invitation_type", ParentType.mother.value)
        }
        // For a mother the code shown is the baby's code with M in front, and the SMS link carries
        // the same string.
        assertEquals("M$code", screen.findViewById<TextView>(R.id.tvInviteCode).text.toString())
        screen.findViewById<View>(R.id.layoutInviteSms).performClick()
        val sms = Launcher.nextStarted()!!.getStringExtra("sms_body")!!
        assertTrue(sms, sms.startsWith("Follow Lina") && sms.contains("invitation?c=M$code"))
    }

    @Test
    fun anInvitationLinkAcceptedOnHomeJoinsTheBabyAndMakesItTheLastVisited() {
        me = signIn()
        val inviter = server.state.newUser(anonymous = false).apply { addProperty("name", "Sara") }
        baby = serverBaby(inviter, "Omar")
        // A bare activity serves only as the context the invitation is started from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppNavigator.startInvitation(host, baby["invitation_code"].asString, inviter["id"].asString)
        // Home is built from the intent the invitation started, and asks a question naming both
        // the inviter and the baby.
        Robolectric.buildActivity(HomeActivity::class.java, Launcher.nextStarted()).setup()
        idleMainLooper()
        val question = latestAlert().findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(question, question.contains("Sara") && question.contains("Omar"))
        answerDialog(positive)

        // A positive answer joins me as other, and the joined baby's uuid becomes the last visited
        // timeline.
        assertEquals("other", relationOf(baby, me)!!["person_relation"].asString)
        assertEquals(localBaby()!!.uuid, App.api.settings.getString("timeline_last_visit_uuid"))
    }

    @Test
    fun aLinkOpensItsTargetThroughHomeOnlyForASignedInUser() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val article = hashMapOf("~feature" to "article", "article_id" to "a1")
        // Handling needs both a signed-in user and a true first argument; either one missing
        // returns false.
        assertFalse(InvitationRouter.handleInvitationResult(host, true, article))
        signIn()
        assertFalse(InvitationRouter.handleInvitationResult(host, false, article))
        // An article link starts Home with the feature and the article id as extras.
        assertTrue(InvitationRouter.handleInvitationResult(host, true, article))
        val home = Launcher.nextStarted()!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals("article", home.getStringExtra("branch_feature"))
        assertEquals("a1", home.getStringExtra("article_id"))

        // open_type tool_share passes its tool_id on, while a plain tool returns false.
        assertTrue(InvitationRouter.handleInvitationResult(host, true, hashMapOf("open_type" to "tool_share", "tool_id" to "t7")))
        assertEquals("t7", Launcher.nextStarted()!!.getStringExtra("tool_id"))
        assertFalse(InvitationRouter.handleInvitationResult(host, true, hashMapOf("open_type" to "tool")))
    }

    @Test
    fun theInviteBannerTurnsThroughTheRelativesToInviteUntilClosed() {
        myBaby()
        fetchBabies()
        val clock = TestScheduler()
        // Rx computation timers now run on the test scheduler, so the banner's text only moves
        // when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val host = open<SettingActivity>()
        val banner = BabySharePopup(host, localBaby()!!, listOf(Post().apply { setKind(Post.KIND_PHOTO) }))
        banner.show()
        val share = banner.contentView.findViewById<Button>(R.id.btnShare)
        assertEquals("Share with Father's", share.text.toString())
        // Three seconds on, the button text moves from Father's to Aunt's.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        assertEquals("Share with Aunt's", share.text.toString())

        banner.contentView.findViewById<View>(R.id.ivClose).performClick()
        assertFalse(banner.isVisible())
    }

    @Test
    fun theFamilyKeepsTheFirstMotherAndEachRelativeOnceBesideThePlacesLeftToInvite() {
        // Users are built through the app's Gson from JSON, so relation_created_at goes through
        // the same date parsing the app uses.
        fun user(id: String, relation: String, since: String) = App.instance.getGson().fromJson(
            """{"id":"$id","person_relation":"$relation","relation_created_at":"$since 10:00:00 +0000"}""", User::class.java)
        val family = BabyRelations()
        // Two mothers are given, and user 1's relation is older although it is listed second. Only
        // the older one is kept as mother.
        family.refreshRelations(listOf(user("2", "mother", "2021-05-01"), user("1", "mother", "2020-05-01"),
            user("3", "grandma", "2020-06-01")))

        assertEquals("1", family.mother!!.id)
        assertNull(family.father)
        val parents = family.parents!!
        // The other mother and the grandma come first, in that order. After them come the five
        // relations still to invite, none marked invited.
        assertEquals(listOf("2", "3"), parents.take(2).map { it.id })
        assertEquals(listOf(Relation.uncle, Relation.aunt, Relation.grandpa, Relation.mother_brother, Relation.mother_sister),
            parents.drop(2).map { it.getRelationShipWithBaby() })
        assertTrue(parents.drop(2).none { it.isInvited })
    }
}
