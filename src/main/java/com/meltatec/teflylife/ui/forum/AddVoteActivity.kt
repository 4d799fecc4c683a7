/*
 * Lets the user build a poll of up to five options. A new poll starts with two blank rows; a poll
 * passed in under "vote_items" starts prefilled and also shows a delete menu. Rows are inflated
 * into one container, and itemCount both counts them and indexes optionLabels; adding and removing
 * rows keep the labels and close icons in step. Saving reads every row, shows a dialog if any row
 * is blank, and otherwise returns the titles as a wrapped list with RESULT_OK. Deleting returns
 * RESULT_OK with no data.
 */
package com.meltatec.teflylife.ui.forum

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.createMessageDialog
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ForumVoteItem
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import org.parceler.Parcels
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.bindLifecycle
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.atomic.AtomicBoolean

class AddVoteActivity : ToolbarActivity() {
    /**
     * Number of option rows in the container. It is also the next row's label index, so it must
     * stay within optionLabels' five entries.
     */
    private var itemCount = 0
    private var editMode = false
    private val optionLabels = arrayOf("A", "B", "C", "D", "E")
    /**
     * Set on the first save tap and reset only when validation fails, so repeated taps cannot
     * start a second save while one is pending.
     */
    private val saving = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_vote)
        setTitle(R.string.add_vote)

        // A non-null extra means an existing poll is being edited: rows are prefilled from it and
        // onCreateOptionsMenu adds delete.
        val parcelable = intent.getParcelableExtra<Parcelable>("vote_items")
        if (parcelable != null) {
            editMode = true
            val unwrapped = Parcels.unwrap<List<ForumVoteItem>>(parcelable)
            val voteItems: List<ForumVoteItem> = unwrapped
            for (item in voteItems) {
                addVoteItem(itemCount, item.title)
            }
        } else {
            addVoteItem(itemCount, null)
            addVoteItem(itemCount, null)
        }

        val tvAdd = findViewById<TextView>(ViewIds.tvAddVoteItem)
        tvAdd.setOnThrottledClick {
            // The limit matches optionLabels' size; a sixth row would index past the last label.
            if (itemCount < 5) {
                addVoteItem(itemCount, null)
            } else {
                val message = StringUtils.getString(R.string.add_vote_item_limit_tips)
                val dialog = createMessageDialog(message)
                dialog.show()
            }
        }

        val btnSave = findViewById<Button>(ViewIds.btnSaveVote)
        btnSave.setOnThrottledClick {
            // compareAndSet lets only one tap through until saving is cleared again.
            if (saving.compareAndSet(false, true)) {
                // Emits an empty list when any option is left blank
                val observable = Observable.create(ObservableOnSubscribe<List<ForumVoteItem>> { emitter ->
                    val list = mutableListOf<ForumVoteItem>()
                    var error = false
                    val container = findViewById<LinearLayout>(ViewIds.containerVotes)
                    // The first itemCount children are the option rows, because addVoteItem
                    // inserts each row at index itemCount.
                    val views = List(itemCount) { idx -> container.getChildAt(idx) }
                    for (view in views) {
                        val content = view.findViewById<AppCompatEditText>(ViewIds.etVoteDesc).text
                        // A blank row does not stop the loop; it only flags the whole save as
                        // failed, so later rows are still read.
                        if (content.isNullOrEmpty()) {
                            error = true
                        } else {
                            val item = ForumVoteItem()
                            item.title = view.findViewById<AppCompatEditText>(ViewIds.etVoteDesc).text.toString()
                            list.add(item)
                        }
                    }
                    if (error) {
                        emitter.onNext(emptyList())
                    } else {
                        emitter.onNext(list)
                    }
                    emitter.onComplete()
                })

                observable
                    .bindLifecycle(this)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<List<ForumVoteItem>> { items ->
                        if (items.isEmpty()) {
                            // Cleared so the user can fill in the blank option and tap save again.
                            saving.set(false)
                            val builder = createAlertBuilder(this)
                            builder.setMessage(R.string.vote_item_no_content_tips)
                            builder.setPositiveButton(R.string.ok, DismissClickListener)
                            builder.show()
                        } else {
                            AnalyticsTracker.logEvent(this@AddVoteActivity, AnalyticsEvent.comm_vote_save)
                            val result = Intent()
                            // Returned under the same "vote_items" key that onCreate reads, so the
                            // result can be passed back in for editing.
                            result.putExtra("vote_items", Parcels.wrap(items))
                            setResult(RESULT_OK, result)
                            finish()
                        }
                    })
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Delete is offered only in edit mode; a new poll has nothing to remove.
        return if (editMode && menu != null) {
            menuInflater.inflate(R.menu.menu_delete, menu)
            true
        } else {
            super.onCreateOptionsMenu(menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_delete) {
            val builder = createAlertBuilder(this)
            builder.setMessage(R.string.delete_vote_alert)
            builder.setPositiveButton(R.string.sure, DialogInterface.OnClickListener { dialog, _ ->
                setResult(RESULT_OK)
                finish()
                dialog.dismiss()
            })
            builder.setNegativeButton(R.string.cancel, CancelClickListener)
            builder.show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Inflates one row, labels it optionLabels[index], prefills its text when message is non-null,
     * and inserts it at position itemCount; every caller passes itemCount as index.
     */
    private fun addVoteItem(index: Int, message: String?) {
        val container = findViewById<LinearLayout>(ViewIds.containerVotes)
        val view = layoutInflater.inflate(R.layout.item_post_vote, container, false)
        val tvOrder = view.findViewById<TextView>(ViewIds.tvVoteOrder)
        tvOrder.text = optionLabels[index]
        val ivClose = view.findViewById<android.widget.ImageView>(ViewIds.ivClose)
        ivClose.setOnThrottledClick {
            val containerView = findViewById<LinearLayout>(ViewIds.containerVotes)
            containerView.removeView(view)
            // The count drops before relabeling, so labels are reassigned by position. For
            // example, removing B from A, B, C relabels the remaining rows A and B.
            itemCount--
            // Relabel the remaining options; with two left they can no longer be removed
            for (idx in 0 until itemCount) {
                val itemView = findViewById<LinearLayout>(ViewIds.containerVotes).getChildAt(idx)
                itemView.findViewById<TextView>(ViewIds.tvVoteOrder).text = optionLabels[idx]
                if (itemCount == 2) {
                    val itemClose = itemView.findViewById<android.widget.ImageView>(ViewIds.ivClose)
                    itemClose.visibility = View.INVISIBLE
                }
            }
        }
        if (message != null) {
            view.findViewById<AppCompatEditText>(ViewIds.etVoteDesc).setText(message)
        }
        // Inserting at itemCount keeps the option rows at the front of the container, in the order
        // they were added.
        findViewById<LinearLayout>(ViewIds.containerVotes)
            .addView(view, itemCount)
        itemCount++
        if (itemCount >= 3) {
            val views = List(itemCount) { idx -> findViewById<LinearLayout>(ViewIds.containerVotes).getChildAt(idx) }
            for (child in views) {
                child.findViewById<android.widget.ImageView>(ViewIds.ivClose).visibility = View.VISIBLE
            }
        }
    }
}
