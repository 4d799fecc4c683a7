/*
 * Lists system messages newest first with fixed padding around each row, or shows a placeholder
 * when there are none. onCreate marks system messages read through MessageManager, then opens a
 * Realm instance. It queries SystemMessage rows by createdAt descending and binds them through
 * SystemMessageAdapter, which also receives the activity. SpacingDecoration sets each row's
 * offsets, giving only the first row top space. The realm lives until onDestroy closes it.
 */
package com.meltatec.teflylife.ui.message

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.model.SystemMessage
import com.onemenaapp.teflylife.R
import io.realm.Realm
import io.realm.Sort
import unnamed.MessageManager
import unnamed.SystemMessageAdapter

class SystemMessageActivity : ToolbarActivity() {

    private lateinit var realm: Realm
    private lateinit var adapter: SystemMessageAdapter

    /**
     * Shows exactly one of the list and layoutDefaultSystem; safe calls skip a view missing from
     * the layout.
     */
    private fun setListVisible(isVisible: Boolean) {
        if (isVisible) {
            findViewById<RecyclerView>(ViewIds.rvSystemMessage)?.visibility = View.VISIBLE
            findViewById<FrameLayout>(ViewIds.layoutDefaultSystem)?.visibility = View.GONE
        } else {
            findViewById<RecyclerView>(ViewIds.rvSystemMessage)?.visibility = View.GONE
            findViewById<FrameLayout>(ViewIds.layoutDefaultSystem)?.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_message)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.message_system)
        // Runs on every creation of the screen, before the query below.
        MessageManager.markSystemMessagesRead()

        realm = Realm.getDefaultInstance()
        // Newest createdAt first; the results stay valid only while realm is open.
        val messages = realm.where(SystemMessage::class.java).sort(arrayOf("createdAt"), arrayOf(Sort.DESCENDING)).findAll()

        adapter = SystemMessageAdapter(messages, this)
        findViewById<RecyclerView>(ViewIds.rvSystemMessage).adapter = adapter
        findViewById<RecyclerView>(ViewIds.rvSystemMessage).layoutManager = LinearLayoutManager(this)
        (findViewById<RecyclerView>(ViewIds.rvSystemMessage).itemAnimator)?.addDuration = 0
        findViewById<RecyclerView>(ViewIds.rvSystemMessage).addItemDecoration(SpacingDecoration())

        // Chosen once from the starting count: 0 messages shows layoutDefaultSystem, 5 shows the
        // list.
        if (messages.size > 0) {
            setListVisible(true)
        } else {
            setListVisible(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    /**
     * Offsets are raw pixels, not dp. Row 0 gets 20 on every side, and later rows get no top but a
     * 20 bottom, so each gap between rows stays 20 rather than 40.
     */
    class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // With no layout manager attached yet, outRect is left as passed in, so the row gets
            // no offset.
            parent.layoutManager?.let {
                // getPosition gives the view's adapter position, so only the row bound to item 0
                // gets top padding.
                when (parent.layoutManager?.getPosition(view)) {
                    0 -> {
                        outRect.set(20, 20, 20, 20)
                    }
                    else -> {
                        outRect.set(20, 0, 20, 20)
                    }
                }
            }
        }
    }
}
