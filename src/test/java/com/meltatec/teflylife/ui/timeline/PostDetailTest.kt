/*
 * Tests PostDetailActivity on posts created on the server. open starts the screen the way a
 * timeline row does, with the post tagged with the baby's uuid. contentRow creates and binds the
 * adapter's last item by hand. onServer fetches the current server copy and gives null once the
 * post is gone. The tests cover deleting through the menu followed by a sync, adding a comment
 * through AddCommentActivity and removing it through PostCommentView, and a like toggled by two
 * taps.
 */
package com.meltatec.teflylife.ui.timeline

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.TimelineTestSupport
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.comments
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.tags
import com.meltatec.teflylife.ui.timeline.detail.PostDetailActivity
import com.meltatec.teflylife.ui.timeline.widget.PostCommentView
import com.onemenaapp.teflylife.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.RealmHelper

/** A post's own screen, where it is deleted, commented on and liked. */
@RunWith(RobolectricTestRunner::class)
class PostDetailTest {
    @Before fun setUp() { Launcher.setUp(work = true); TimelineTestSupport.phone() }
    @After fun tearDown() = Launcher.tearDown()

    private fun open(post: Post, baby: Baby): PostDetailActivity {
        val host = TimelineTestSupport.host()
        // as a timeline row hands it on: a post of the baby's timeline
        AppNavigator.startPostDetailWithBaby(host, post.apply { setBabyUUID(baby.uuid) }, baby.uuid)
        return TimelineTestSupport.started(host)
    }

    /** The detail's content row (text, comments, footer), bound by the screen's adapter. */
    private fun contentRow(activity: PostDetailActivity): View {
        val list = activity.findViewById<RecyclerView>(ViewIds.rvPostDetail)
        val adapter = list.adapter!!
        // The content row is the adapter's last item. Its view type is asked for so that the
        // matching holder is created.
        val last = adapter.itemCount - 1
        val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(last))
        adapter.onBindViewHolder(holder, last)
        return holder.itemView
    }

    /**
     * The safe call returns null instead of throwing when the response has no body, which is how a
     * deleted post shows up here.
     */
    private fun onServer(post: Post) = App.api.getApi().getPostDetailSync(post.id!!).execute().body()?.post

    @Test
    fun detailShowsThePostAndItsAuthorDeletesIt() {
        val baby = TimelineTestSupport.baby()
        val post = TimelineTestSupport.postOnServer(baby, "first tooth")
        val activity = open(post, baby)
        assertEquals("first tooth", contentRow(activity).findViewById<TextView>(ViewIds.tvPostDetailContent).text.toString())

        shadowOf(activity).clickMenuItem(R.id.action_delete_post)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper() // the button's tap reaches its listener through the main looper

        // marked on the device, then the posts' sync removes it on the server and here
        assertEquals(true, activity.isFinishing)
        TimelineTestSupport.runSync(shadowOf(activity).nextStartedService)
        assertNull(onServer(post))
        // After the sync, the local row is gone too, looked up by the server id.
        assertNull(RealmHelper.queryFirst(Post()) { it.equalTo("id", post.id) })
    }

    @Test
    fun commentIsSentAndTheAuthorTakesItBack() {
        val baby = TimelineTestSupport.baby()
        val post = TimelineTestSupport.postOnServer(baby, "swimming")
        val detail = open(post, baby)
        detail.findViewById<TextView>(ViewIds.tvPostDetailComment).performClick()
        // Tapping the comment label opens AddCommentActivity from the detail screen.
        val add = TimelineTestSupport.started<AddCommentActivity>(detail)
        add.findViewById<EditText>(R.id.etAddComment).setText("so brave")
        add.findViewById<View>(R.id.btnAddComment).performClick()
        // The send is checked on the server copy, which must hold exactly this one comment.
        assertEquals(listOf("so brave"), onServer(post)!!.comments!!.map { it.content })

        // the comment row of the post: the author's own comment offers to delete it
        val commented = onServer(post)!!
        // A PostCommentView built here and bound to the server copy shows the comment that the
        // detail row would show.
        val comments = PostCommentView(detail)
        comments.bindPost(commented, baby)
        // Tapping the first comment, which is the user's own, opens a list dialog. Item 0 of that
        // dialog is the choice that removes the comment.
        comments.findViewById<LinearLayout>(ViewIds.layoutCommentsContainer).getChildAt(0).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        assertEquals(0, onServer(post)!!.comments!!.size)
    }

    @Test
    fun likeOnTheFooterIsSentAndASecondTapTakesItBack() {
        // The like is recorded under this signed-in user's id, which is compared below.
        val userId = TimelineTestSupport.signedInUserId()
        val baby = TimelineTestSupport.baby(userId)
        val post = TimelineTestSupport.postOnServer(baby, "sleeping")
        val like = contentRow(open(post, baby)).findViewById<View>(ViewIds.ivLike)

        like.performClick()
        assertEquals(listOf(userId), onServer(post)!!.tags!!.likes!!.map { it.id })

        // Waiting 650 ms clears that window with 50 ms to spare.
        Thread.sleep(650) // taps within 600 ms of the last one are ignored
        like.performClick()
        // The second tap removes this user's like. Likes from other users are not part of the
        // check.
        assertFalse(onServer(post)!!.tags!!.likes!!.any { it.id == userId })
    }
}
