/*
 * Tests each reminder job from end to end. A scheduler plans work, pending finds it by its tag,
 * and runAtPlannedTime runs it as if at its planned time. The test then reads the notification it
 * posted, the system messages it stored and the next work it planned. tap and screenOfTap show
 * where a notification leads: through its redirect URL extra or through the screen it opens.
 * Several jobs form chains, where running one plans the next, and the tests see this in the input
 * data of the new pending work.
 */
package com.meltatec.teflylife

import android.content.Intent
import com.meltatec.teflylife.VaccineTestSupport.baby
import com.meltatec.teflylife.VaccineTestSupport.notifications
import com.meltatec.teflylife.VaccineTestSupport.pending
import com.meltatec.teflylife.VaccineTestSupport.runAtPlannedTime
import com.meltatec.teflylife.VaccineTestSupport.screenOfTap
import com.meltatec.teflylife.VaccineTestSupport.tap
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.PregnancyCheck
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.SystemMessage
import com.meltatec.teflylife.data.model.createAt
import com.meltatec.teflylife.jop.ActivityRemindJob
import com.meltatec.teflylife.jop.BabyFirstTimeRemindJob
import com.meltatec.teflylife.jop.BabyUploadRemindJob
import com.meltatec.teflylife.jop.PregnancyCheckRemindJob
import com.meltatec.teflylife.jop.VaccinesRemindJob
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.antenatal.PregnancyCheckActivity
import com.meltatec.teflylife.ui.vaccine.VaccinesActivity
import com.meltatec.teflylife.ui.vaccine.VaccinesDetailActivity
import com.onemenaapp.teflylife.R
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.MessageManager
import unnamed.RealmHelper
import java.util.Date
import java.util.concurrent.TimeUnit

/** Each reminder as its scheduler plans it, run at its time, and the tap on it. */
@RunWith(RobolectricTestRunner::class)
class ReminderJobsTest {
    /**
     * The application context, used to build intents and read strings.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Launcher.setUp(work = true)
        Launcher.signIn(anonymous = false)
    }

    @After
    fun tearDown() = Launcher.tearDown()

    @Test
    fun campaignReminderPostsItsMessageAndOpensItsLink() {
        val link = "teflylife://com.meltatec.teflylife/home?tab=articles"
        // Planned twice under the same key, two days out. The single() below requires the second
        // plan to replace the first instead of adding another work item.
        ActivityRemindJob.schedule("summer", "Summer fair today", Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2)), link)
        ActivityRemindJob.schedule("summer", "Summer fair today", Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2)), link)
        runAtPlannedTime(pending("ActivityRemind_summer").single())

        val shown = notifications().single()
        // Each reminder kind posts on its own notification channel.
        assertEquals("channel_activity", shown.channelId)
        assertEquals("Summer fair today", shadowOf(shown).contentText)
        // The tap carries the campaign link as its redirect URL.
        assertEquals(link, tap(shown).getStringExtra("teflylife_redirect_url"))
    }

    @Test
    fun campaignReminderForAPastDateIsDropped() {
        // A time one second in the past plans nothing.
        ActivityRemindJob.schedule("old", "Gone", Date(System.currentTimeMillis() - 1000), "teflylife://com.meltatec.teflylife/home")
        assertTrue(pending("ActivityRemind_old").isEmpty())
    }

    @Test
    fun vaccineReminderPostsWritesASystemMessageChainsTheNextAndOpensTheVaccine() {
        val baby = baby(ageDays = 30)
        // Opening this baby's vaccine screen is what plans its reminder chain.
        Robolectric.buildActivity(VaccinesActivity::class.java, Intent(app, VaccinesActivity::class.java).putExtra("baby_id", baby.id)).setup()
        runAtPlannedTime(pending("VaccinesRemindJob_${baby.id}").single())

        val shown = notifications().single()
        assertEquals("channel_vaccines", shown.channelId)
        // The content names the first vaccine due at 30 days old.
        assertEquals(app.getString(R.string.vaccines_notification_remind_content, "DTaP-IPV-Hib (1)"), shadowOf(shown).contentText)
        // Besides the notification, the job stores one unread system message of type vaccine.
        assertEquals(1, MessageManager.getUnreadCount())
        assertEquals("vaccine", RealmHelper.queryAll(SystemMessage()).single().type)
        // Running the job plans the next vaccine under the same per-baby tag, so one pending entry
        // remains.
        assertEquals("dtap2", pending("VaccinesRemindJob_${baby.id}").single().input.getString("vaccine_id"))
        assertEquals(VaccinesDetailActivity::class.java.name, screenOfTap(shown))
    }

    @Test
    fun vaccineReminderRunningLateIsDroppedButItsChainGoesOn() {
        val baby = baby(ageDays = 30)
        Robolectric.buildActivity(VaccinesActivity::class.java, Intent(app, VaccinesActivity::class.java).putExtra("baby_id", baby.id)).setup()
        // Running 16 minutes late, the job posts nothing but still plans the next vaccine.
        runAtPlannedTime(pending("VaccinesRemindJob_${baby.id}").single(), lateMinutes = 16)
        assertTrue(notifications().isEmpty())
        assertEquals("dtap2", pending("VaccinesRemindJob_${baby.id}").single().input.getString("vaccine_id"))
    }

    @Test
    fun vaccineRemindersAreOnePendingPerBabyHoweverOftenPlanned() {
        val baby = baby(ageDays = 30)
        // Opening the screen twice plans twice, yet the per-baby tag keeps a single pending entry.
        repeat(2) {
            Robolectric.buildActivity(VaccinesActivity::class.java, Intent(app, VaccinesActivity::class.java).putExtra("baby_id", baby.id)).setup()
        }
        assertEquals(1, pending("VaccinesRemindJob_${baby.id}").size)
    }

    @Test
    fun reschedulingAllDropsTheChainsOfARemovedBabyAndOfABornOne() {
        val removed = baby(ageDays = 30)
        Robolectric.buildActivity(VaccinesActivity::class.java, Intent(app, VaccinesActivity::class.java).putExtra("baby_id", removed.id)).setup()
        // After the baby is deleted locally, rescheduling every chain drops its pending work.
        RealmHelper.delete(Baby()) { it.equalTo("id", removed.id) }
        VaccinesRemindJob.schedule()
        assertTrue(pending("VaccinesRemindJob_${removed.id}").isEmpty())

        val born = baby(ageDays = -90)
        RealmHelper.save(PregnancyCheck().apply {
            id = "c1"; babyId = born.id; name = "Glucose test"
            checkAt = DateTime.now().plusDays(3).withTimeAtStartOfDay().toDate()
        })
        // A check three days out gives this baby a planned check reminder.
        PregnancyCheckRemindJob.schedule(born.id!!)
        // Once the baby is marked born with today's birthday, rescheduling all babies drops its
        // check reminder.
        RealmHelper.save(born.apply { isBorn = true; setBirthdayLocalDate(LocalDate.now()) })
        PregnancyCheckRemindJob.scheduleAllBabies()
        assertTrue(pending("PregnancyCheckRemindJob_${born.id}").isEmpty())
    }

    @Test
    fun checkReminderPostsOnTheCheckDayMarksItAndOpensTheCheckList() {
        val baby = baby(ageDays = -90)
        RealmHelper.save(PregnancyCheck().apply {
            id = "c1"; babyId = baby.id; name = "Glucose test"
            checkAt = DateTime.now().plusDays(3).withTimeAtStartOfDay().toDate()
        })
        PregnancyCheckRemindJob.schedule(baby.id!!)
        // The reminder runs on the check day, set here to the start of the day three days out.
        runAtPlannedTime(pending("PregnancyCheckRemindJob_${baby.id}").single())

        val shown = notifications().single()
        assertEquals("channel_pregnancy_check", shown.channelId)
        // The check is flagged as reminded in the store.
        assertTrue(RealmHelper.queryFirst(PregnancyCheck()) { it.equalTo("id", "c1") }!!.isReminded)
        assertEquals("pregnancy_check", RealmHelper.queryAll(SystemMessage()).single().type)
        assertEquals(PregnancyCheckActivity::class.java.name, screenOfTap(shown))
    }

    @Test
    fun weeklyPregnancyReminderPostsAndPlansTheNextWeek() {
        val baby = baby(ageDays = -100)
        // Home's launch sync plans it
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Home's setup starts services. The loop reads every started service and keeps the last
        // SyncService, and last() throws if there was none.
        val sync = generateSequence { shadowOf(app).nextStartedService }.last { it.component!!.className == SyncService::class.java.name }
        // Running the service by hand performs the sync that plans the weekly reminder.
        Robolectric.buildIntentService(SyncService::class.java, sync).create().handleIntent()
        val work = pending("PregnancyWeeklyRemindJob").single()
        // The work is tied to the unborn baby by its uuid.
        assertEquals(baby.uuid, work.input.getString("baby_uuid"))
        runAtPlannedTime(work)

        val shown = notifications().single()
        assertEquals("channel_pregnancy_weekly", shown.channelId)
        assertTrue(tap(shown).getStringExtra("teflylife_redirect_url")!!.contains("pregnancy_weekly?baby_uuid=${baby.uuid}"))
        // Running the work plans the next week's reminder with a later remind time.
        assertTrue(pending("PregnancyWeeklyRemindJob").single().input.getLong("remind_date_time", 0) > work.input.getLong("remind_date_time", 0))
    }

    @Test
    fun firstWeekMilestoneIsStoredAndShownWhilePushIsOn() {
        val baby = baby(ageDays = 3, name = "Noor")
        BabyFirstTimeRemindJob.schedule()
        val work = pending("BabyFirstTimeRemindJob").single()
        // A 3-day-old baby gets the seven-day milestone as its next first-time reminder.
        assertEquals("baby_7_days", work.input.getString("remind_type"))
        runAtPlannedTime(work)

        val message = RealmHelper.queryAll(SystemMessage()).single()
        // The stored message's title is formatted with the baby's name.
        assertEquals(app.getString(R.string.baby_first_seven_title, "Noor"), message.title)
        val shown = notifications(wait = true).single()
        assertEquals("channel_baby_first", shown.channelId)
        // The tap leads to the baby's timeline by uuid.
        assertTrue(tap(shown).getStringExtra("teflylife_redirect_url")!!.contains("baby_timeline_by_uuid?baby_uuid=${baby.uuid}"))
    }

    @Test
    fun birthdayReminderOfABabyPastOneComesOnItsNextBirthday() {
        val baby = baby(ageDays = 700)
        BabyFirstTimeRemindJob.schedule()
        val work = pending("BabyFirstTimeRemindJob").single()
        // 700 days is past the first birthday, so the next one is the second, birthday plus two
        // years.
        assertEquals("baby_birthday", work.input.getString("remind_type"))
        assertEquals(baby.birthDayAsLocalDate!!.plusYears(2), LocalDate(work.input.getLong("remind_date_time", 0)))
    }

    @Test
    fun uploadReminderComesOnTheNextWholeWeekSinceTheLastPost() {
        val baby = baby(ageDays = 200)
        // The baby's last post was 10 days ago.
        RealmHelper.save(Post().apply { setBabyUUID(baby.uuid); createAt = DateTime.now().minusDays(10) })
        BabyUploadRemindJob.schedule()
        val work = pending("BabyUploadRemindJob").single()
        // The next whole week since that post is day 14, which is 4 days away. The extra minute
        // covers the time spent between planning and this check, which leaves the delay just under
        // 4 days.
        assertEquals(4, TimeUnit.MILLISECONDS.toDays(work.initialDelay + 60_000))
        runAtPlannedTime(work)

        val shown = notifications(wait = true).single()
        assertEquals("channel_baby_upload_remind", shown.channelId)
        // The title is the 14-day variant, matching two whole weeks since the post.
        assertEquals(app.getString(R.string.remind_baby_upload_title_14days), shadowOf(shown).contentTitle)
        assertTrue(tap(shown).getStringExtra("teflylife_redirect_url")!!.contains("baby_uuid=${baby.uuid}"))
    }

    @Test
    fun noUploadReminderAfterFourWeeksWithoutPosts() {
        val baby = baby(ageDays = 200)
        // 29 days is past four weeks, or 28 days, so nothing is planned.
        RealmHelper.save(Post().apply { setBabyUUID(baby.uuid); createAt = DateTime.now().minusDays(29) })
        BabyUploadRemindJob.schedule()
        assertTrue(pending("BabyUploadRemindJob").isEmpty())
    }
}
