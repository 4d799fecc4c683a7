/*
 * Mounts TimelineFragment in a bare BaseActivity host, with the baby's uuid passed under
 * baby_uuid. The test reads the fragment's private adapter and inviteWindow fields by reflection.
 * It then posts a MultiPostCreateEvent on RxBus under the post_uploaded tag and expects the invite
 * popup to exist afterwards.
 */
package com.meltatec.teflylife.ui.timeline

import android.os.Bundle
import com.hwangjr.rxbus.RxBus
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.TimelineTestSupport
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.ui.timeline.widget.BabySharePopup
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The older timeline page (nothing in the app opens it any more; Home shows TimelineFragment2)
 * lists the baby's posts and, once posts are uploaded, offers to invite the family.
 */
@RunWith(RobolectricTestRunner::class)
class TimelineFragmentTest {
    @Before fun setUp() { Launcher.setUp(work = true); TimelineTestSupport.phone() }
    @After fun tearDown() = Launcher.tearDown()

    /** A screen of the app to show the page in. */
    class Host : BaseActivity()

    /**
     * The field is looked up by its declared name. Renaming adapter or inviteWindow in
     * TimelineFragment breaks this test at run time, not at compile time.
     */
    private fun field(page: TimelineFragment, name: String) =
        TimelineFragment::class.java.getDeclaredField(name).apply { isAccessible = true }.get(page)

    @Test
    fun pageListsThePostsAndOffersTheInviteAfterAnUpload() {
        val baby = TimelineTestSupport.baby()
        val post = TimelineTestSupport.postOnServer(baby, "new shoes")
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val page = TimelineFragment().apply { arguments = Bundle().apply { putString("baby_uuid", baby.uuid) } }
        // commitNow attaches the page at once, so its adapter already holds the baby's posts when
        // it is read below.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()

        val adapter = field(page, "adapter") as TimelineAdapter
        assertTrue(adapter.items.any { it.content == "new shoes" })

        // The event goes to subscribers of the post_uploaded tag. It carries the baby's uuid and
        // the uploaded post, and inviteWindow is expected to be set after it.
        RxBus.get().post("post_uploaded", MultiPostCreateEvent(baby.uuid, listOf(post)))
        assertNotNull(field(page, "inviteWindow") as BabySharePopup?)
    }
}
