/*
 * Shows a paged list of one baby's activities and keeps it in step with post, comment and like
 * events on RxBus. onCreate finds the baby from the intent parcel, then from Realm by id, and only
 * then from the API. setupBaby builds the adapter and pull-to-refresh, then starts the first load.
 * loadActivities fetches 10 items per page; page 1 replaces the list and later pages append to it.
 * finish sets this baby's unread activity count to zero in Realm and announces the change on
 * RxBus.
 */
package com.meltatec.teflylife.ui.message

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.runWhenLaidOut
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyActivityBean
import com.meltatec.teflylife.data.model.BabyActivityMessage
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.comments
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.ui.common.GrowthRecordManager
import com.meltatec.teflylife.ui.common.unregisterSafely
import com.meltatec.teflylife.ui.message.widget.OnItemActionListener
import com.meltatec.teflylife.ui.timeline.widget.PostCommentView
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.subscribeInternal
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R

import io.realm.Realm

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_baby_activities.*

import unnamed.ActivityType
import unnamed.RealmHelper
import org.parceler.Parcels
import unnamed.bindLifecycle

/**
 * The adapter calls back into onItemClick and onItemSelected through OnItemActionListener.
 */
class BabyActivitiesActivity : ToolbarActivity(), OnItemActionListener {

    /**
     * Filled by App.api.inject in onCreate, so it is unusable before that call.
     */
    @Inject
    lateinit var api: Api

    /**
     * Assigned only in setupBaby, which may run later, after the API callback when the baby is not
     * cached.
     */
    private lateinit var adapter: ActivityType

    /**
     * Taken from the "baby_id" extra; used for every page request and for the Realm lookup in
     * finish.
     */
    private lateinit var babyId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_activities)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        App.api.inject(this)

        babyId = intent.getStringExtra("baby_id")
        // A parcel in the intent wins; Realm is queried only when the parcel unwraps to null.
        val uninitializedBaby = Parcels.unwrap<Baby>(intent.getParcelableExtra("baby"))
                ?: RealmHelper.queryFirst(Baby()) { query -> query.equalTo("id", babyId) }
        if (uninitializedBaby == null) {
            api.getBaby(babyId)
                    .subscribeWithContext(this, { setupBaby(it.baby) }, { _, errorMessage -> showSnackbar(errorMessage) })
        } else {
            setupBaby(uninitializedBaby)
        }

        RxBus.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregisterSafely(this)
    }

    private fun setupBaby(baby: Baby) {
        title = baby.name
        adapter = ActivityType(20, this, baby)
        // The adapter supplies the page number to load when the item is clicked.
        adapter.setOnItemClick { nextPage -> loadActivities(babyId, nextPage, false) }
        adapter.setOnItemActionListener(this)
        rvBabyActivities.adapter = adapter
        rvBabyActivities.layoutManager = LinearLayoutManager(this)
        val divider = DividerItemDecoration(this, RecyclerView.VERTICAL)
        ContextCompat.getDrawable(this, R.drawable.horizontal_divider)?.let { divider.setDrawable(it) }
        rvBabyActivities.addItemDecoration(divider)

        srlBabyActivities.setColorSchemeResources(R.color.colorAccentPast)
        // Pull-to-refresh always reloads page 1, which clears the list before refilling it.
        srlBabyActivities.setOnRefreshListener { loadActivities(babyId, 1, false) }
        // The loading footer and the first request are posted 100 ms later on the main thread
        // rather than run inline.
        Handler().postDelayed({
            adapter.showLoadingFooter()
            loadActivities(babyId, 1, false)
        }, 100)
    }

    private fun loadActivities(babyId: String, page: Int, refresh: Boolean) {
        // bindLifecycle ties the request to this activity; refresh is passed to subscribeInternal
        // unchanged.
        api.getBabyActivities(babyId, 10, page).bindLifecycle(this)
                .subscribeInternal(refresh, this, {
                    // Both the success and error paths stop the spinner, so it never stays on
                    // after a finished request.
                    srlBabyActivities.isRefreshing = false
                    // For example, a swipe loads page 1 and empties the list first, while a
                    // request for page 3 only appends through insertItems.
                    if (page == 1) {
                        adapter.clearItems()
                    }
                    adapter.insertItems(page, it.babyActivities)
                }, { _, message ->
                    srlBabyActivities.isRefreshing = false
                    showSnackbar(message)
                })
    }

    override fun onItemClick(itemView: View, position: Int) {
        // Deferred until layout so the heights read below are measured values.
        rvBabyActivities.runWhenLaidOut {
            // The offset places the item's bottom at the list's bottom, shifted by the comment
            // hint height minus the view's vertical margins; with a list 1000 high, an item 300
            // high, a hint of 120 and margins of 10 and 10, the shift is 100 and the offset is
            // 800.
            val inputAreaDiffY = itemView.findViewById<PostCommentView>(ViewIds.pcvBaPost).inputHintHeight -
                    (itemView.findViewById<PostCommentView>(ViewIds.pcvBaPost).layoutParams as LinearLayout.LayoutParams).bottomMargin -
                    (itemView.findViewById<PostCommentView>(ViewIds.pcvBaPost).layoutParams as LinearLayout.LayoutParams).topMargin
            (rvBabyActivities.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(position, rvBabyActivities.height - itemView.height + inputAreaDiffY)
        }
    }

    override fun onItemSelected(itemView: View, position: Int, select: Boolean) {
        // Only a deselection scrolls, aligning the item's bottom with the list's bottom (1000 -
        // 300 = offset 700).
        if (select) return
        rvBabyActivities.runWhenLaidOut {
            (rvBabyActivities.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(position, rvBabyActivities.height - itemView.height)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("post_update")])
    fun postUpdated(post: Post) {
        adapter.items.forEachIndexed { index, baseBean ->
            baseBean as BabyActivityBean
            // A row matches only when its type is "post" and it holds the same post.
            if (baseBean.post?.isSameOne(post) == true && baseBean.type == "post") {
                val comments = (adapter.items[index] as BabyActivityBean).post?.comments
                val postComments = post.comments
                if (comments != null && postComments != null) {
                    if (comments.size >= 1) {
                        // Appends the first incoming comment whose id differs from an existing one
                        loop@ for (comment in comments) {
                            for (i in 0 until postComments.size) {
                                if (postComments[i]?.id != comment.id) {
                                    comments.add(postComments[i])
                                    adapter.notifyItemChanged(index)
                                    break@loop
                                }
                            }
                        }
                    } else {
                        // With no local comments, every incoming comment is copied and the row is
                        // redrawn.
                        comments.addAll(postComments)
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    /**
     * Runs on every path that finishes this activity. Realm or bus errors are logged and do not
     * stop the finish.
     */
    override fun finish() {
        try {
            // Mark this baby's activity messages as read
            Realm.getDefaultInstance().use {
                it.executeTransaction { realm ->
                    val msg = realm.where(BabyActivityMessage::class.java).equalTo("bid", babyId).findFirst()
                    msg?.notReadCount = 0
                }
            }
            // Other screens listening on "update_message_count" can then recount unread messages.
            RxBus.get().post("update_message_count", "")
        } catch (e: Throwable) {
            DebugLog.logException(e)
        }
        super.finish()
    }

    /**
     * Uses the same tag as postUpdated, so both handlers run for each event; this one only redraws
     * the matching rows.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("post_update")])
    fun likeUpdated(post: Post) {
        adapter.items.forEachIndexed { index, baseBean ->
            baseBean as BabyActivityBean
            if (baseBean.post?.isSameOne(post) == true && baseBean.type == "post") {
                adapter.notifyItemChanged(index)
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("timeline_user_like")])
    fun onPostLikeClick(p: Post) {
        adapter.items.forEach { baseBean ->
            baseBean as BabyActivityBean
            val post = baseBean.post
            // Rows are matched by post id only, whatever their type; the adapter refreshes in full
            // once each like toggle completes.
            if (post != null && baseBean.post?.id == p.id) {
                GrowthRecordManager.toggleLike(post) { adapter.refresh() }
            }
        }
    }
}
