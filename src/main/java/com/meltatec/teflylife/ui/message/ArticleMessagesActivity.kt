/*
 * Lists every ArticleMessage from the default Realm, newest createdAt first, and shows a
 * placeholder layout instead when there are none. Opening the screen first marks article messages
 * as read through MessageManager. The Realm is opened in onCreate and closed in onDestroy, so the
 * results handed to the adapter can only be used during that span.
 */
package com.meltatec.teflylife.ui.message

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.model.ArticleMessage
import com.onemenaapp.teflylife.R
import io.realm.Realm
import io.realm.Sort
import kotlinx.android.synthetic.main.activity_article_messages.*
import unnamed.MessageAdapter
import unnamed.MessageManager

class ArticleMessagesActivity : ToolbarActivity() {

    private lateinit var articleAdapter: MessageAdapter

    private lateinit var realm: Realm

    /**
     * Exactly one of the list and the placeholder layout is visible at a time.
     */
    private fun updateListVisibility(isMessagesNotEmpty: Boolean) {
        if (isMessagesNotEmpty) {
            rvArticleMessage?.visibility = View.VISIBLE
            layoutDefaultArticle?.visibility = View.GONE
        } else {
            rvArticleMessage?.visibility = View.GONE
            layoutDefaultArticle?.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_messages)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.message_article)
        // Runs on every onCreate, so recreating the activity marks the messages read again.
        MessageManager.markArticleMessagesRead()
        realm = Realm.getDefaultInstance()

        /* message loading */
        val messages = realm.where(ArticleMessage::class.java)
            .sort(arrayOf("createdAt"), arrayOf(Sort.DESCENDING))
            .findAll()
        // The adapter receives the query results directly, and they stay bound to this activity's
        // Realm instance.
        articleAdapter = MessageAdapter(messages, this)
        rvArticleMessage.adapter = articleAdapter
        rvArticleMessage.layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        val drawable = ContextCompat.getDrawable(this, R.drawable.horizontal_divider)
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable)
        }
        rvArticleMessage.addItemDecoration(dividerItemDecoration)
        // A zero add duration makes inserted rows appear at once, without the add animation.
        rvArticleMessage.itemAnimator?.addDuration = 0

        // Visibility is decided only once, from the count at creation; nothing here updates it if
        // the results change later.
        if (messages.size > 0) {
            updateListVisibility(true)
        } else {
            updateListVisibility(false)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Closed after super.onDestroy; once it is closed, the results held by the adapter are no
        // longer usable.
        realm.close()
    }

}
