/*
 * Lets the user pick a group for a forum post from a vertical list and then stores the post for
 * syncing. onCreate reads the topics and post from Parcels extras and finishes at once if either
 * is missing. It fills GroupSelectAdapter with the topics. The publish menu action runs
 * submitPost, which copies the chosen topic's id into the post and saves it. It then posts the
 * post on RxBus, starts SyncService and finishes with RESULT_OK.
 */
package com.meltatec.teflylife.ui.forum

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.ForumTopic
import com.meltatec.teflylife.service.SyncService
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_select_group.*
import org.parceler.Parcels
import com.hwangjr.rxbus.RxBus
import unnamed.GroupSelectAdapter
import unnamed.save
import java.util.concurrent.atomic.AtomicBoolean

class SelectGroupActivity : BaseActivity() {

    private val submitting = AtomicBoolean(false)

    private lateinit var adapter: GroupSelectAdapter
    private lateinit var topics: List<ForumTopic>
    private lateinit var post: ForumPost

    @SuppressLint("CheckResult")
    private fun submitPost() {
        if (submitting.compareAndSet(false, true)) {
            // selectedIndex indexes into the same topics list given to the adapter in onCreate, so
            // the position maps directly to a topic.
            post.topicId = topics[adapter.selectedIndex].id

            // The save runs synchronously on the calling thread, so the post is stored before the
            // sync service is started.
            post.save()
            RxBus.get().post("new_offline_forum_post_added", post)
            SyncService.startSync(this)
            submitting.set(false)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_group)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setTitle(R.string.select_group)

        // Both extras are read as nullable, and unwrap runs only when an extra is present, so a
        // missing extra gives null here.
        val tempTopics = intent.getParcelableExtra<Parcelable?>("topics")?.let { Parcels.unwrap<List<ForumTopic>>(it) }
        val tempPost = intent.getParcelableExtra<Parcelable?>("post")?.let { Parcels.unwrap<ForumPost>(it) }

        // Returning early leaves post, topics and adapter unassigned, so nothing below may run in
        // that case.
        if (tempTopics == null || tempPost == null) {
            finish()
            return
        }

        post = tempPost
        topics = tempTopics
        adapter = GroupSelectAdapter()

        rvSelectGroup.layoutManager = LinearLayoutManager(this)
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(this, R.drawable.horizontal_divider)?.let(divider::setDrawable)

        rvSelectGroup.addItemDecoration(divider)
        rvSelectGroup.adapter = adapter
        adapter.setTopics(topics)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.let { menuInflater.inflate(R.menu.menu_add_forum_post, it) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            R.id.action_public_post -> submitPost()
            // Home finishes the screen and returns true without calling super.
            android.R.id.home -> { finish() ; return true }
        }
        return super.onOptionsItemSelected(item)
    }

}
