/*
 * Shows the stored baby activity messages in a list, newest first, or a placeholder layout when
 * there are none. onCreate opens a Realm instance and queries every BabyActivityMessage sorted by
 * createdAt descending. It hands the live results to MessageListAdapter and chooses once which
 * view is visible. The Realm stays open for the activity's lifetime and onDestroy closes it, so
 * the results are only usable between those two calls.
 */
package com.meltatec.teflylife.ui.message

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.model.BabyActivityMessage
import com.onemenaapp.teflylife.R
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import unnamed.MessageListAdapter

class BabyActivityMessagesActivity : ToolbarActivity() {

    /**
     * Opened in onCreate and closed in onDestroy; messages is a query on this instance, so it must
     * not be read after close.
     */
    private lateinit var realm: Realm
    private lateinit var messages: RealmResults<BabyActivityMessage>
    private lateinit var adapter: MessageListAdapter

    /**
     * Shows exactly one of the list and the empty-state layout; the safe calls skip a view that is
     * absent from the layout instead of crashing.
     */
    private fun setListVisible(isVisible: Boolean) {
        if (isVisible) {
            findViewById<RecyclerView>(ViewIds.rvMsgList)?.visibility = View.VISIBLE
            findViewById<FrameLayout>(ViewIds.layoutDefault)?.visibility = View.GONE
        } else {
            findViewById<RecyclerView>(ViewIds.rvMsgList)?.visibility = View.GONE
            findViewById<FrameLayout>(ViewIds.layoutDefault)?.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_acticity_messages)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.message_baby)

        realm = Realm.getDefaultInstance()
        // Newest createdAt comes first, and findAll runs synchronously on this realm.
        messages = realm.where(BabyActivityMessage::class.java).sort(arrayOf("createdAt"), arrayOf(Sort.DESCENDING)).findAll()
        adapter = MessageListAdapter(messages, this)
        findViewById<RecyclerView>(ViewIds.rvMsgList).adapter = adapter
        findViewById<RecyclerView>(ViewIds.rvMsgList).layoutManager = LinearLayoutManager(this)


        val itemDecorator = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(this, R.drawable.horizontal_divider)?.let { itemDecorator.setDrawable(it) }
        findViewById<RecyclerView>(ViewIds.rvMsgList).addItemDecoration(itemDecorator)

        (findViewById<RecyclerView>(ViewIds.rvMsgList).itemAnimator)?.addDuration = 0

        // Visibility is decided only here from the starting count: 0 messages shows layoutDefault,
        // while 3 shows the list.
        if (messages.size > 0) {
            setListVisible(true)
        } else {
            setListVisible(false)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the realm opened in onCreate; any later access to messages would throw.
        realm.close()
    }
}
