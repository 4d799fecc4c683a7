/*
 * Lists forum messages newest first, or shows a placeholder when there are none. onCreate sets up
 * the toolbar, calls MessageManager to mark forum messages read and adds a divider only when its
 * drawable loads. It then opens a Realm instance, queries ForumMessage rows by createdAt
 * descending and binds them through ForumMessageAdapter. The realm is kept in a field so that
 * onDestroy can close it, while the results and adapter stay local to onCreate.
 */
package com.meltatec.teflylife.ui.message

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.model.ForumMessage
import com.meltatec.teflylife.ui.widget.DividerDecoration
import com.onemenaapp.teflylife.R
import io.realm.Realm
import io.realm.Sort
import unnamed.ForumMessageAdapter
import unnamed.MessageManager

class ForumMessagesActivity : ToolbarActivity() {

    private lateinit var realm: Realm

    /**
     * Toggles between the list and this screen's placeholder, layoutDefaultArticle; safe calls
     * tolerate either view being missing.
     */
    private fun setListVisible(isVisible: Boolean) {
        if (isVisible) {
            findViewById<RecyclerView>(ViewIds.rvForumMessages)?.visibility = View.VISIBLE
            findViewById<FrameLayout>(ViewIds.layoutDefaultArticle)?.visibility = View.GONE
        } else {
            findViewById<RecyclerView>(ViewIds.rvForumMessages)?.visibility = View.GONE
            findViewById<FrameLayout>(ViewIds.layoutDefaultArticle)?.visibility = View.VISIBLE
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forum_messages)
        initToolbar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.message_forum)
        // Runs on every creation of the screen, before the messages are queried below.
        MessageManager.markForumMessagesRead()
        // If the drawable cannot be loaded, no decoration is added and rows show without
        // separators.
        ContextCompat.getDrawable(this, R.drawable.horizontal_divider)?.let {
            val itemDecorator = DividerDecoration(this, LinearLayout.VERTICAL)
            itemDecorator.setDivider(it)
            findViewById<RecyclerView>(ViewIds.rvForumMessages).addItemDecoration(itemDecorator)
        }


        realm = Realm.getDefaultInstance()
        // Newest createdAt first; these results stay valid only while realm is open.
        val messages = realm.where(ForumMessage::class.java).sort(arrayOf("createdAt"), arrayOf(Sort.DESCENDING)).findAll()

        val adapter = ForumMessageAdapter(messages)
        findViewById<RecyclerView>(ViewIds.rvForumMessages).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvForumMessages).adapter = adapter

        // Decided once from the starting count: 0 messages shows layoutDefaultArticle, anything
        // more shows the list.
        if (messages.size > 0) {
            setListVisible(true)
        } else {
            setListVisible(false)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the realm opened in onCreate, ending the life of the results bound to the
        // adapter.
        realm.close()
    }
}
