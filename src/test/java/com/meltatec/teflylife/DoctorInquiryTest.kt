/*
 * Robolectric tests that drive the doctor inquiry feature through its screens and check the
 * results in the server records held in `state`: the gate, the bottom sheet, the question form,
 * the chat, the inquiry lists and the push filter. Before each test, the remote config defaults
 * turn the feature on. Afterwards they turn it off again, and the Joda clock that `at` may have
 * fixed goes back to system time. `ask` posts an inquiry over HTTP as a chosen user. `push` builds
 * an in-focus notification for a deep link. `pull` fires the chat's refresh listener directly. The
 * snackbar helper lets a tip appear before the screen's text is searched.
 */
package com.meltatec.teflylife

import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.texts
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import com.hwangjr.rxbus.RxBus
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.server.addInquiryMessage
import com.meltatec.teflylife.ui.common.NonCancelableDialog
import com.meltatec.teflylife.ui.doctorinquiry.CreateDoctorInquiryActivity
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryBottomPopup
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryDetailActivity
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryGate
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryListActivity
import com.meltatec.teflylife.ui.doctorinquiry.InquiryPreferences
import com.meltatec.teflylife.utils.DoctorInquiryCounter
import com.meltatec.teflylife.utils.onesignal.NotificationFilter
import com.onemenaapp.teflylife.R
import com.onesignal.OSNotificationPayload
import com.onesignal.OSNotificationReceivedResult
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.joda.time.DateTimeUtils
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.InquiryMessageAdapter
import unnamed.MessageManager

/** The doctor inquiry entry, the form, the chat, the lists and the pushes of the open chat. */
@RunWith(RobolectricTestRunner::class)
class DoctorInquiryTest : MessageTestSupport() {
    /**
     * Built on first use only, so tests that never touch the doctor create no extra user on the
     * server.
     */
    private val doctor by lazy { otherUser("Dr. Hana", doctor = true) }

    /**
     * With enable = 1 and ratio = 1 the gate lets a parent post, which the later screen tests rely
     * on.
     */
    @Before
    fun inquiriesOn() = remoteConfig(enable = 1, ratio = 1)

    @After
    fun reset() {
        // Both keys drop back to 0 so an open gate cannot leak into the next test, and the fixed
        // clock is released.
        remoteConfig(enable = 0, ratio = 0)
        DateTimeUtils.setCurrentMillisSystem()
    }

    /**
     * Only the defaults of the two keys are set, and the first test shows the gate's answer
     * following them.
     */
    private fun remoteConfig(enable: Int, ratio: Int) = FirebaseRemoteConfig.getInstance()
        .setDefaults(mapOf("activity_doctor_inquiry_enable" to enable, "post_doctor_inquiry_ratio" to ratio))

    /**
     * Fixes Joda's clock at today's date and the given hour on the hour, in local time. For
     * example, at(10) gives today 10:00 and at(20) gives today 20:00, until reset() restores
     * system time.
     */
    private fun at(hour: Int) = DateTimeUtils.setCurrentMillisFixed(LocalDate.now().toLocalDateTime(LocalTime(hour, 0)).toDate().time)

    /** [user] asks through the server's route, as the app of that user does; returns the inquiry's id. */
    private fun ask(user: JsonObject, question: String): String {
        // The body is the JSON object {"content": question}, sent as application/json.
        val body = RequestBody.create(MediaType.parse("application/json"), JsonObject().apply { addProperty("content", question) }.toString())
        // The header carries a token made by `state` for that user, so the server takes the
        // request as theirs.
        val request = Request.Builder().url(server.url + "api/v1/patient_inquiries/add_patient_inquiry.json")
            .header("reserved-user-token", state.newToken(user)).post(body).build()
        // The call is synchronous, so the inquiry is stored by the time it returns; closing the
        // response releases the connection.
        OkHttpClient().newCall(request).execute().close()
        // The last entry of `state.inquiries` is taken as the new inquiry, so this relies on that
        // map iterating in insertion order.
        return state.inquiries.values.last()["id"].asString
    }

    private fun becomeDoctor() {
        // The role changes both in the server's record and in the locally saved user, so the app
        // and the server agree that this user is a doctor.
        me.addProperty("role_group", "doctor")
        UserHelper.getInstance().saveMySelf(UserHelper.getInstance().loadMySelf()!!.apply { setRoleGroup("doctor") })
    }

    /**
     * Each chat row becomes one string of its texts joined by spaces, so a message can be found
     * with `contains`.
     */
    private fun chatTexts(chat: Activity) = rows(chat.findViewById(R.id.rvInquiryDetail)).map { texts(it).joinToString(" ") }

    private fun push(path: String) = OSNotificationReceivedResult().apply {
        isAppInFocus = true
        payload = OSNotificationPayload().apply { launchURL = "teflylife://com.meltatec.teflylife/$path" }
    }

    /**
     * Whether the screen shows the text [id] (the app's screens tell their tips in a snackbar). The
     * clock first runs on for less than a short snackbar stays, so a snackbar still leaving, from
     * an earlier step or test, has made way for the new one.
     */
    private fun snackbarShows(screen: Activity, id: Int): Boolean {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        // The whole window's text is searched, so the tip is found wherever the snackbar is drawn.
        return texts(screen.window.decorView).joinToString(" ").contains(app.getString(id))
    }

    private fun pull(chat: Activity) {
        // `SwipeRefreshLayout` exposes no getter for its listener, so reflection reads the private
        // `mListener` and calls `onRefresh`, as a finished swipe would, without any touch events.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(chat.findViewById(R.id.refreshInquiryDetail)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun gateOpensWithTheFeatureStaysOpenOnceShownAndLeavesDoctorsOut() {
        // Test flow: with enable = 0 the gate is shut despite ratio 1, and with ratio 0 it is shut
        // despite enable 1.
        remoteConfig(enable = 0, ratio = 1)
        assertFalse(DoctorInquiryGate.canPostInquiry())
        remoteConfig(enable = 1, ratio = 0)
        assertFalse(DoctorInquiryGate.canPostInquiry())
        remoteConfig(enable = 1, ratio = 1)
        assertTrue(DoctorInquiryGate.canPostInquiry())
        // After one open answer, a ratio of 0 no longer shuts the gate, so the earlier open answer
        // is kept.
        remoteConfig(enable = 1, ratio = 0)
        assertTrue(DoctorInquiryGate.canPostInquiry())
        // A doctor cannot post an inquiry but is still allowed into the inquiry screens.
        becomeDoctor()
        assertFalse(DoctorInquiryGate.canPostInquiry())
        assertTrue(DoctorInquiryGate.isDoctorInquiryAllowed())
    }

    @Test
    fun bottomSheetOpensTheFormInOfficeHoursUntilFiveQuestionsADay() {
        // A bare Activity hosts the popup, and the args name the current user by `id`.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val args = Bundle().apply { putString("id", myId) }
        // A fresh popup is built on every call, so each one reads the clock and the day's count as
        // they are then.
        fun sheet() = DoctorInquiryBottomPopup(host, args).apply { show() }.contentView

        // At 10:00, within office hours, Send is enabled and starts the question form.
        at(10)
        val open = sheet()
        assertTrue(open.findViewById<TextView>(R.id.tvSend).isEnabled)
        open.findViewById<View>(R.id.tvSend).performClick()
        assertEquals(CreateDoctorInquiryActivity::class.java.name, Launcher.nextStarted()!!.component!!.className)

        // At 20:00 the note shows the office-hours tip instead.
        at(20)
        assertEquals(app.getString(R.string.doctor_inquiry_time_tip), sheet().findViewById<TextView>(R.id.tvNote).text.toString())
        at(10)
        // Five questions are counted for the day, which reaches the limit: Send is disabled and
        // the note shows the daily-maximum tip.
        repeat(5) { DoctorInquiryCounter.incrementDoctorInquiryCount() }
        val full = sheet()
        assertFalse(full.findViewById<TextView>(R.id.tvSend).isEnabled)
        assertEquals(app.getString(R.string.doctor_inquiry_count_max_tip), full.findViewById<TextView>(R.id.tvNote).text.toString())

        // Opening the inquiry list from the sheet clears the pending inquiry count, here 2 back to
        // 0.
        MessageManager.addDoctorInquiryCount(2)
        full.findViewById<View>(R.id.tvInquiryMessage).performClick()
        assertEquals(DoctorInquiryListActivity::class.java.name, Launcher.nextStarted()!!.component!!.className)
        assertEquals(0, MessageManager.getDoctorInquiryCount())
    }

    @Test
    fun questionWithAPhotoIsPostedAndOpensItsChat() {
        // The form is opened with the user's id, the way the bottom sheet starts it.
        val form = Robolectric.buildActivity(CreateDoctorInquiryActivity::class.java,
            Intent(app, CreateDoctorInquiryActivity::class.java).putExtra("id", myId)).setup().get()
        // On first use the form shows a terms dialog, and agreeing records that the agreement was
        // shown.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAgree).performClick()
        assertTrue(InquiryPreferences().isAgreementShown())
        // The padding spaces are trimmed before posting, as the `content` assertion below shows.
        form.findViewById<EditText>(R.id.etPost).setText("  Lina has had a fever since last night  ")

        // The photo slot opens a choice dialog, and item 1 leads to an activity started for a
        // result. That result is answered with an `images` array holding one file path.
        form.findViewById<View>(R.id.pic1).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val pick = shadowOf(form).nextStartedActivityForResult
        // A three-byte file, so the bytes the server stored under the last path segment of
        // `cover_big_url` can be compared exactly.
        val photo = File(app.cacheDir, "image/rash.jpg").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("images", arrayOf(photo.path)))
        // The post menu item sends the question, its photo upload included.
        shadowOf(form).clickMenuItem(R.id.action_public_post)

        val inquiry = state.inquiries.values.single { it["patient"].asJsonObject["id"].asString == myId }
        assertEquals("Lina has had a fever since last night", inquiry["content"].asString)
        val photoUrl = inquiry["medias"].asJsonArray.single().asJsonObject["cover_big_url"].asString
        assertTrue(state.files.getValue(photoUrl.substringAfterLast('/')).bytes.contentEquals(byteArrayOf(1, 2, 3)))
        // A successful post adds one to the day's question count.
        assertEquals(1, DoctorInquiryCounter.getDoctorInquiryCount())
        // Posting opens the new inquiry's chat by its id and closes the form.
        val chat = Launcher.nextStarted()!!
        assertEquals(DoctorInquiryDetailActivity::class.java.name, chat.component!!.className)
        assertEquals(inquiry["id"].asString, chat.getStringExtra("id"))
        assertTrue(form.isFinishing)
    }

    @Test
    fun formClosesWhenTermsAreDeclinedAndSendsNoBlankOrOverlongQuestion() {
        // Opened without an id; declining the terms finishes the form at once.
        val declined = Robolectric.buildActivity(CreateDoctorInquiryActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDisAgree).performClick()
        assertTrue(declined.isFinishing)

        // With the agreement already recorded, the second form is not held up by the terms dialog.
        InquiryPreferences().markAgreementShown()
        val form = Robolectric.buildActivity(CreateDoctorInquiryActivity::class.java).setup().get()
        // Three spaces count as empty, so the minimum-length tip shows and nothing is sent.
        form.findViewById<EditText>(R.id.etPost).setText("   ")
        shadowOf(form).clickMenuItem(R.id.action_public_post)
        assertTrue(snackbarShows(form, R.string.doctor_inquiry_min_content_tip))
        // 2001 characters is one over the limit of 2000: the counter reads "2001/2000" and posting
        // shows the maximum-length tip.
        form.findViewById<EditText>(R.id.etPost).setText("a".repeat(2001))
        assertEquals("2001/2000", form.findViewById<TextView>(R.id.tvFontNumber).text.toString())
        shadowOf(form).clickMenuItem(R.id.action_public_post)
        assertTrue(snackbarShows(form, R.string.doctor_inquiry_max_content_tip))
        // Neither attempt reached the server: no inquiry of this user exists.
        assertTrue(state.inquiries.values.none { it["patient"].asJsonObject["id"].asString == myId })
    }

    @Test
    fun chatSendsTheParentsMessageAndShowsTheDoctorsReplyOnItsRefreshEvent() {
        // The inquiry is created over HTTP first, so the chat opens on an inquiry that already
        // exists on the server, and its question is the first row.
        val id = ask(me, "Fever since last night")
        val chat = Robolectric.buildActivity(DoctorInquiryDetailActivity::class.java,
            Intent(app, DoctorInquiryDetailActivity::class.java).putExtra("id", id)).setup().get()
        assertTrue(chatTexts(chat).first().contains("Fever since last night"))

        chat.findViewById<EditText>(R.id.etMessage).setText("She is two")
        // Sending stores exactly one message on the inquiry and clears the input field.
        chat.findViewById<View>(R.id.ivSend).performClick()
        val sent = state.inquiries.getValue(id)["messages"].asJsonArray.single().asJsonObject
        assertEquals("She is two", sent["content"].asString)
        assertEquals("", chat.findViewById<EditText>(R.id.etMessage).text.toString())

        // The reply is added on the server only; the chat picks it up after the RxBus event that
        // names this inquiry's id.
        state.addInquiryMessage(id, doctor, "text", "Give her plenty of fluids")
        RxBus.get().post("need_refresh_doctor_reply", id)
        val rows = rows(chat.findViewById(R.id.rvInquiryDetail))
        // The parent's own message is drawn on the right and the doctor's reply on the left, one
        // of each.
        assertEquals("She is two", rows.mapNotNull { it.findViewById<TextView>(R.id.tvRightContent) }.single().text.toString())
        assertEquals("Give her plenty of fluids", rows.mapNotNull { it.findViewById<TextView>(R.id.tvLeftContent) }.single().text.toString())
        // the reply waits as an unread inquiry message in the parent's inbox
        assertEquals(1, state.inboxOf(myId)["patient_inquiry"].asJsonObject["unread_count"].asInt)
    }

    @Test
    fun aChatPhotoThatCannotBeUploadedEndsInTheSendFailedTip() {
        val id = ask(me, "Rash on the legs")
        val chat = Robolectric.buildActivity(DoctorInquiryDetailActivity::class.java,
            Intent(app, DoctorInquiryDetailActivity::class.java).putExtra("id", id)).setup().get()
        // A photo is picked through the same choice dialog as in the form, but the file is empty,
        // so its upload cannot succeed.
        chat.findViewById<View>(R.id.ivTakePic).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val pick = shadowOf(chat).nextStartedActivityForResult
        val empty = File(app.cacheDir, "image/rash.jpg").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf()) }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("images", arrayOf(empty.path)))

        // Exactly one progress dialog was shown for the send; it is closed again, the failure tip
        // shows, and no message is stored.
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<NonCancelableDialog>().single()
        assertFalse(progress.isShowing)
        assertTrue(snackbarShows(chat, R.string.send_doctor_inquiry_message_fail))
        assertEquals(0, state.inquiries.getValue(id)["messages"].asJsonArray.size())
    }

    @Test
    fun pullingTheChatDownLoadsTheMessagesBeforeTheOldestShown() {
        val id = ask(me, "Rash on the arms")
        // Seventy messages, "message 0" to "message 69": even indexes come from the doctor and odd
        // ones from the user.
        repeat(70) { state.addInquiryMessage(id, if (it % 2 == 0) doctor else me, "text", "message $it") }
        val chat = Robolectric.buildActivity(DoctorInquiryDetailActivity::class.java,
            Intent(app, DoctorInquiryDetailActivity::class.java).putExtra("id", id)).setup().get()
        val adapter = chat.findViewById<RecyclerView>(R.id.rvInquiryDetail).adapter as InquiryMessageAdapter
        // The first page holds the newest 50, so the oldest one shown is 70 - 50 = 20, "message
        // 20".
        assertEquals(50, adapter.dataCount())
        assertEquals("message 20", adapter.items.first().content)

        // One pull loads the 20 older messages ahead of the rest, giving all 70 in order from 0 to
        // 69. A second pull finds none, shows the no-more tip and changes nothing.
        pull(chat)
        assertEquals(70, adapter.dataCount())
        assertEquals((0 until 70).map { "message $it" }, adapter.items.map { it.content })
        pull(chat)
        assertTrue(snackbarShows(chat, R.string.no_more_doctor_inquiry_message))
        assertEquals(70, adapter.dataCount())
    }

    @Test
    fun parentsListShowsTheirInquiriesNewestFirstAndOpensOne() {
        // Omar's inquiry belongs to another parent, so only this user's two appear.
        val fever = ask(me, "Fever")
        ask(me, "Cough")
        ask(otherUser("Omar"), "Teething")
        state.addInquiryMessage(fever, doctor, "text", "How high is it?")

        val list = open<DoctorInquiryListActivity>()
        // Only rows with a status view are inquiries, so any other rows are left out.
        val rows = rows(list.findViewById(R.id.rvInquiry)).filter { it.findViewById<View>(R.id.tvStatus) != null }
        assertEquals(2, rows.size)
        // Fever was asked before Cough yet comes first once the doctor replies, and its row shows
        // the doctor's name, the reply and the answered status.
        assertTrue(texts(rows[0]).joinToString(" ").contains("Dr. Hana"))
        assertTrue(texts(rows[0]).joinToString(" ").contains("How high is it?"))
        assertEquals(app.getString(R.string.doctor_inquiry_is_answered), rows[0].findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals(app.getString(R.string.doctor_inquiry_not_answered), rows[1].findViewById<TextView>(R.id.tvStatus).text.toString())

        // Tapping a row opens its chat with that inquiry's id.
        rows[0].performClick()
        val chat = Launcher.nextStarted()!!
        assertEquals(DoctorInquiryDetailActivity::class.java.name, chat.component!!.className)
        assertEquals(fever, chat.getStringExtra("id"))
    }

    @Test
    fun doctorsListShowsTheOpenInquiriesAndTheirOwnButNotAnotherDoctors() {
        // Omar's inquiry stays unanswered, and Rana's is answered by the other doctor while this
        // user is still a parent.
        ask(otherUser("Omar Open"), "Teething")
        val taken = ask(otherUser("Rana Taken"), "Cough")
        state.addInquiryMessage(taken, doctor, "text", "Since when?")
        val mine = ask(otherUser("Lea Mine"), "Rash")
        // The user becomes a doctor before replying, so the reply on Lea's inquiry counts as this
        // doctor's own.
        becomeDoctor()
        state.addInquiryMessage(mine, me, "text", "Send a photo please")

        val list = open<DoctorInquiryListActivity>()
        // other tests' open inquiries may follow; the server is shared
        val shown = rows(list.findViewById(R.id.rvInquiry)).filter { it.findViewById<View>(R.id.tvStatus) != null }.map { texts(it).joinToString(" ") }
        // Lea's inquiry, with this doctor's reply, comes first; Omar's open one is listed and
        // Rana's, taken by another doctor, is not.
        assertTrue(shown[0].contains("Lea Mine") && shown[0].contains("Send a photo please"))
        assertTrue(shown.any { it.contains("Omar Open") })
        assertFalse(shown.any { it.contains("Rana Taken") })
    }

    @Test
    fun pushForTheOpenChatOnlyRefreshesIt() {
        // Two inquiries are made and only the first one's chat is opened.
        val id = ask(me, "Fever")
        val other = ask(me, "Cough")
        val controller = Robolectric.buildActivity(DoctorInquiryDetailActivity::class.java,
            Intent(app, DoctorInquiryDetailActivity::class.java).putExtra("id", id)).setup()
        // The new message is added on the server only, with no RxBus event.
        state.addInquiryMessage(id, doctor, "text", "Any rash?")

        // A push for the open chat is held back, and the chat shows the new message afterwards, so
        // the filter refreshes that chat itself.
        assertFalse(NotificationFilter.isAllowed(push("patient_inquiry/$id")))
        assertTrue(chatTexts(controller.get()).any { it.contains("Any rash?") })
        // A push for a different inquiry passes. A plain message-tab link is held back, but one
        // with type=forum passes.
        assertTrue(NotificationFilter.isAllowed(push("patient_inquiry/$other")))
        assertFalse(NotificationFilter.isAllowed(push("home?tab=message")))
        assertTrue(NotificationFilter.isAllowed(push("home?tab=message&type=forum")))

        // Once the chat is destroyed, a push for its inquiry passes again.
        controller.pause().stop().destroy()
        assertTrue(NotificationFilter.isAllowed(push("patient_inquiry/$id")))
    }
}
