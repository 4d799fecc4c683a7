/*
 * Covers a forum post from the editor to the server. First the editor and group picker save a post
 * locally. Then the sync service uploads it, and Home shows a popup that links to it. The photo
 * and draft helpers build a post the way the editor stores it. sync takes the queued service start
 * and runs the service's work on the test thread. The server state, the signed-in user and dialog
 * handling come from ForumTestSupport.
 */
package com.meltatec.teflylife.ui.forum

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ForumTestSupport
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.ForumTopic
import com.meltatec.teflylife.data.model.ForumVoteItem
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.data.model.localPath
import com.meltatec.teflylife.data.model.originalPath
import com.meltatec.teflylife.data.model.voteItems
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.timeline.AddPostImageGridAdapter
import com.onemenaapp.teflylife.R
import io.realm.RealmList
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import unnamed.RealmHelper

/** Writing a post, its upload by the sync service and the popup on Home when it is up. */
@RunWith(RobolectricTestRunner::class)
class CreatePostTest : ForumTestSupport() {

    /** A photo in the app's cache, as the image selector leaves one. */
    private fun photo(): File = File(app.cacheDir, "image/photo-${state.newId()}.jpg").apply {
        parentFile!!.mkdirs()
        // An 8×8 ARGB bitmap compressed as JPEG at quality 80 gives a real image file for the
        // picker result and for the upload.
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
    }

    /** A post written and kept here until the sync service uploads it, as the editor saves one. */
    private fun draft(content: String, group: JsonObject): ForumPost = ForumPost().apply {
        this.content = content
        topicId = group["id"].asString
        kind = ForumPost.KIND_PHOTO
        // The original and local paths both point to the same cached file, so the file exists
        // whichever path the upload reads.
        photos = RealmList(NashImage().apply { photo().path.let { originalPath = it; localPath = it } })
        setVoteItems(RealmList(ForumVoteItem().apply { title = "Yes" }, ForumVoteItem().apply { title = "No" }))
        isVote = true
        // The draft is saved to the local database, where the sync test later finds it uploaded
        // and removed.
        RealmHelper.save(this)
    }

    /** Runs the sync service for the start request the app sent. */
    private fun sync() {
        // Reading nextStartedService consumes the queued start, so each call handles one request,
        // and the assertion fails if that request is not for SyncService.
        val request = shadowOf(app).nextStartedService
        assertEquals(SyncService::class.java.name, request.component!!.className)
        // buildIntentService only creates the service. Its onHandleIntent is reached through
        // reflection with isAccessible set, so the work runs on the test thread, and idle() then
        // lets posted follow-up work finish.
        val service = Robolectric.buildIntentService(SyncService::class.java, request).create().get()
        SyncService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, request)
        idle()
    }

    @Test
    fun aPostWithAPhotoAndAVoteIsKeptForUploadAfterTheRulesAreRead() {
        val group = group("Sleep")
        val topic = ForumTopic().apply { id = group["id"].asString; title = "Sleep" }
        val screen = open<CreateForumPostActivity> { AppNavigator.startCreateForumPost(it, topic) }
        screen.findViewById<EditText>(R.id.etForumPostContent).setText("First night in the cot")

        (screen.findViewById<GridView>(R.id.forumPostGridImages).adapter as AddPostImageGridAdapter).onEmptyClick!!()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
        // Choosing position 1 in the photo dialog starts the image selector for a result. The test
        // answers it with one cached photo path under "images".
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("images", arrayOf(photo().path)))

        screen.findViewById<View>(R.id.layoutVote).performClick()
        val voting = shadowOf(screen).nextStartedActivityForResult
        // The vote editor is built directly from the intent the editor started. Its first two
        // option rows get their texts by index, and the result it sets after saving is passed back
        // to the editor.
        val editor = Robolectric.buildActivity(AddVoteActivity::class.java, voting.intent).setup().get()
        val options = editor.findViewById<LinearLayout>(R.id.containerVotes)
        listOf("Swaddle", "Sleeping bag").forEachIndexed { i, text ->
            options.getChildAt(i).findViewById<EditText>(R.id.etVoteDesc).setText(text)
        }
        editor.findViewById<View>(R.id.btnSaveVote).performClick()
        idle()
        shadowOf(screen).receiveResult(voting.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)

        // Publishing opens a dialog before anything is saved, and clickDialog answers it.
        // Afterwards there must be exactly one local post with the text, group, photo and vote
        // options.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_public_post))
        clickDialog()
        val saved = RealmHelper.queryAll(ForumPost()).single()
        assertEquals("First night in the cot", saved.content)
        assertEquals(group["id"].asString, saved.topicId)
        assertEquals(1, saved.photos!!.size)
        assertEquals(listOf("Swaddle", "Sleeping bag"), saved.voteItems!!.map { it.title })
        // The first-post flag reads as true when it is missing, so false shows that publishing
        // recorded it.
        assertFalse(App.api.prefStore.getBoolean("is_first_public_forum_post", true))
        assertTrue(screen.isFinishing)
        // peekNextStartedService leaves the start in the queue, so only the request for
        // SyncService is checked here, not run.
        assertEquals(SyncService::class.java.name, shadowOf(app).peekNextStartedService().component!!.className)
    }

    @Test
    fun aPostWrittenOutsideAGroupIsKeptInTheGroupChosenNext() {
        val group = group("Twins")
        val topics = arrayListOf(ForumTopic().apply { id = group["id"].asString; title = "Twins" })
        val screen = open<CreateForumPostActivity> { AppNavigator.startCreateForumPostWithTopics(it, topics) }
        screen.findViewById<EditText>(R.id.etForumPostContent).setText("Two cots or one?")
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_public_post))
        clickDialog()

        // the post, without a group yet, reaches the group list as another process reads it
        val choose = Launcher.parceled(shadowOf(screen).nextStartedActivityForResult.intent)
        // The group picker is built from the parceled intent, and its publish action saves the
        // post with the id of the only group offered.
        val groups = Robolectric.buildActivity(SelectGroupActivity::class.java, choose).setup().get()
        groups.onOptionsItemSelected(RoboMenuItem(R.id.action_public_post))
        val saved = RealmHelper.queryAll(ForumPost()).single()
        assertEquals("Two cots or one?", saved.content)
        assertEquals(group["id"].asString, saved.topicId)
        assertTrue(groups.isFinishing)
    }

    @Test
    fun theSyncServiceUploadsAKeptPostWithItsPhotoAndVoteAndDropsTheCopy() {
        val group = group()
        // The family's baby: a full sync with no baby left clears the stored images, the post's too.
        RealmHelper.save(Baby())
        draft("Blackout blinds", group)
        // startSync queues the service start that sync() then takes and runs.
        SyncService.startSync(app)
        sync()

        val post = state.forumPosts.values.single { it["content"].asString == "Blackout blinds" }
        assertEquals(group["id"].asString, post["topic_id"].asString)
        // The uploaded photo now has a URL on the test server instead of the local file path.
        assertTrue(post["photos"].asJsonArray.single().asJsonObject["url"].asString.startsWith(server.url))
        assertEquals(listOf("Yes", "No"), post["vote_items"].asJsonArray.map { it.asJsonObject["title"].asString })
        // After the upload, the local copy of the post is deleted and the author's forum post
        // count on the server is 1.
        assertTrue(RealmHelper.queryAll(ForumPost()).isEmpty())
        assertEquals(1, me["forum_post_count"].asInt)
    }

    @Test
    fun homeShowsThePublishedPostWhoseShareOpensIt() {
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = screen.get()
        idle()
        // Every service start that Home queued on launch is drained here, so the next one sync()
        // reads is the one startSync sends.
        while (shadowOf(app).nextStartedService != null) Unit
        draft("Lullabies", group())
        SyncService.startSync(app)
        sync()

        // Screens that earlier tests left open are on the bus too: this Home's popup is the one.
        val shown = Shadow.extract<ShadowWindowManagerImpl>(home.windowManager).views
            .filter { view -> generateSequence(view.context) { (it as? ContextWrapper)?.baseContext }.any { it === home } }
        // Each remaining window view is checked for the upload-succeeded text. Views where find
        // fails are skipped, and first throws if none shows the text.
        val popup = shown.first { view -> runCatching { find(view, home.getString(R.string.forum_post_upload_succeed)) }.isSuccess }
        popup.findViewById<View>(R.id.btnShare).performClick()
        val postId = state.forumPosts.values.single { it["content"].asString == "Lullabies" }["id"].asString
        // Every queued activity start is drained and the last one kept. It must be the post's
        // detail, carrying the id the server gave the post.
        val detail = generateSequence { Launcher.nextStarted() }.last()
        assertEquals(ForumPostDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(postId, detail.getStringExtra("forum_post_id"))
        // Closed, so that it leaves the bus before the next test.
        screen.pause().stop().destroy()
    }
}
