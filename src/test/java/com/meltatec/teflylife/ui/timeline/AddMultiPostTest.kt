/*
 * Drives the multi-photo editor from start to finish. The test picks 23 image files taken on two
 * days, opens AddMultiPostActivity through AppNavigator.startAddImagePost, saves from its menu,
 * and reads the resulting posts back from Realm by the baby's uuid. It then checks how the photos
 * were grouped into posts, that every post waits with needCreate, that SyncService was started and
 * that the screen is closing.
 */
package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.TimelineTestSupport
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.usableImages
import com.meltatec.teflylife.service.SyncService
import com.onemenaapp.teflylife.R
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.RealmHelper

/** Photos of several days make one post a day, each saved to upload. */
@RunWith(RobolectricTestRunner::class)
class AddMultiPostTest {
    @Before fun setUp() { Launcher.setUp(work = true); TimelineTestSupport.phone() }
    @After fun tearDown() = Launcher.tearDown()

    @Test
    fun photosOfTwoDaysMakeTwoPostsAndADayOfMoreThanTwentyIsSplit() {
        val baby = TimelineTestSupport.baby()
        // An hour after the start of the day keeps the photo's time inside that day instead of on
        // its edge.
        val monday = LocalDate(2024, 3, 4).toDateTimeAtStartOfDay().millis + 3600_000
        val tuesday = monday + 24 * 3600_000
        // 22 Monday photos and one Tuesday photo. Tuesday gives a post of 1. Monday's 22 is over
        // the limit of 20, so it is expected to split into 20 and 2, which gives the sorted sizes
        // 1, 2, 20.
        val files = List(22) { TimelineTestSupport.imageFile("m$it.jpg", monday) } +
            TimelineTestSupport.imageFile("t.jpg", tuesday)
        val host = TimelineTestSupport.host()

        AppNavigator.startAddImagePost(host, baby.uuid, files.toTypedArray())
        val activity = TimelineTestSupport.started<AddMultiPostActivity>(host)
        shadowOf(activity).clickMenuItem(R.id.action_save_multi_post)

        val posts = RealmHelper.query(Post()) { it.equalTo("babyUUID", baby.uuid) }
        assertEquals(listOf(1, 2, 20), posts.map { it.usableImages.size }.sorted())
        assertEquals(setOf(SyncStatus.needCreate), posts.map { it.getSyncStatus() }.toSet())
        assertEquals(SyncService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        assertEquals(true, activity.isFinishing)
    }
}
