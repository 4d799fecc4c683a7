/*
 * Shows one baby's pregnancy diary posts, finding the baby in Realm by the uuid passed in the
 * intent. onCreate fills a TimelineAdapter with the posts already stored locally, then fetches
 * page 1 from the API. Pull-to-refresh reloads page 1, and the adapter's paging callback loads
 * later pages. Page 1 merges posts created or edited locally with new server posts, and each
 * fetched page is saved to the store. RxBus events keep the list in step with posts created,
 * updated, deleted or liked elsewhere. The baby and adapter are assigned only when the baby is
 * found, and every later method assumes they were.
 */
package com.meltatec.teflylife.ui.pregnancy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ClickThrottle
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.createAlertBuilderWithTitle
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.base.runWhenLaidOut
import com.meltatec.teflylife.base.setInvisibleWhen
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyActivityMessage
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.babyUUID
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.data.model.babyUUID
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.ui.common.GrowthRecordManager
import com.meltatec.teflylife.ui.timeline.MultiPostCreateEvent
import com.meltatec.teflylife.ui.timeline.TimelineActivity
import com.meltatec.teflylife.ui.timeline.TimelineAdapter
import com.meltatec.teflylife.ui.timeline.TimelineFragment
import com.meltatec.teflylife.ui.timeline.widget.PostCommentView
import com.meltatec.teflylife.ui.timeline.widget.PostItemListener
import com.meltatec.teflylife.ui.timeline.widget.SelectPostDialog
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.subscribeSimple

import com.onemenaapp.teflylife.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_pregnancy_diary.*

import unnamed.ActivityEventListener
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.PostRealmRepository
import unnamed.RealmHelper
import unnamed.ResponseMapper
import unnamed.TimelinePresenter
import unnamed.ToastHost
import unnamed.bindLifecycle
import com.meltatec.teflylife.ui.common.unregisterSafely

class PregnancyDiaryActivity : ToolbarActivity(), ToastHost, PostItemListener {
    /**
     * Filled by App.instance.inject in onCreate, which runs before the first loadPosts call reads
     * it.
     */
    @Inject
    lateinit var api: Api
    private val postStore = PostRealmRepository()

    /**
     * Assigned in onCreate only when the intent's uuid matches a stored baby; all other methods
     * read it without checking.
     */
    private lateinit var baby: Baby

    /**
     * Built on first use and then reused, so dialog, permission, result and saved-state callbacks
     * all reach the same presenter.
     */
    private val presenter : ActivityEventListener by lazy {
        TimelinePresenter(this, true)
    }

    private lateinit var adapter: TimelineAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pregnancy_diary)
        App.instance.inject(this)
        setTitle(R.string.pregnancy_diary)

        // The baby is looked up by uuid only; its server id may still be blank, which loadPosts
        // handles.
        val uuid = intent.getStringExtra("baby_uuid")
        val baby = RealmHelper.queryFirst(Baby()) {
            query -> query.equalTo("uuid", uuid)
        }

        if (baby != null) {
            this.baby = baby

            adapter = TimelineAdapter(this.baby, 20, TimelineAdapter.PS_PREGNANCY_DIARY)
            adapter.setPostListener(this)
            // The adapter passes the page number it wants, and loadPosts appends that page.
            adapter.setOnLoadPageListener {
                loadPosts(it)
            }

            rvPregnancyDiary.layoutManager = LinearLayoutManager(this)
            rvPregnancyDiary.adapter = adapter

            // Posts already in the store are shown at once, before the network call, so the screen
            // is not empty while page 1 loads.
            val list = ArrayList<Post>()
            list.addAll(postStore.getPosts(this.baby.uuid))
            adapter.appendData(0, list)
            updateEmptyViews()

            srlPregnancyDiary.setColorSchemeResources(R.color.colorAccentPast)
            // Refreshing reloads page 1, which replaces the whole list rather than appending to
            // it.
            srlPregnancyDiary.setOnRefreshListener {
                loadPosts(1)
            }
            // From the empty-state view, refreshing opens the same post selection popup as the
            // add-post menu item.
            reloadView.setOnRefresh {
                reloadView.showRetryButton()
                showSelectPopup()
            }

            // Registration happens after baby and adapter are ready, because every subscriber
            // below reads both.
            RxBus.get().register(this)

            loadPosts(1)

            AnalyticsTracker.logEvent(this, AnalyticsEvent.pregnancy_diary_enter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen that closed before registering is not registered; unregisterSafely allows that.
        RxBus.get().unregisterSafely(this)
    }

    /**
     * The popup is wrapped in ClickThrottle under the key "select_pop", and both the menu item and
     * the empty-state view use it.
     */
    private fun showSelectPopup() {
        ClickThrottle.throttle({
            val bundle = Bundle()
            // The request code must match the branch in onActivityResult that opens the image post
            // screen.
            bundle.putInt("select_photos_request_code", TimelineActivity.REQ_CODE_SELECT_POSTS)
            SelectPostDialog(this, bundle, baby.uuid, {
                presenter.onBabySelected(baby)
            }, true).show()
        }, "select_pop")
    }

    /**
     * Both views depend only on whether the adapter has no items, so this is called again after
     * each change to the list's size.
     */
    private fun updateEmptyViews() {
        ivPregnancyItemLine.setInvisibleWhen{
            adapter.items.isEmpty()
        }
        reloadView.setVisibleOrGone {
            adapter.items.isEmpty()
        }
    }

    /**
     * A baby with no server id has nothing to fetch, so paging is marked complete and no request
     * is made.
     */
    private fun loadPosts(page: Int) {
        if (baby.id.isNullOrBlank()) {
            adapter.markComplete()
            return
        }
        api.getPosts(baby.id!!, page, TimelineFragment.pageSize, 0)
                .bindLifecycle(this)
                .compose(ResponseMapper())
                .map { result ->
                    val list: MutableList<Post>
                    // Page 1 rebuilds the list: locally created posts first, then locally edited
                    // ones, then server posts that filterNewPosts keeps. Only the server posts are
                    // saved. The synced posts are cleared from the store before that save.
                    if (page == 1) {
                        postStore.clearSyncedPosts(baby.uuid)
                        list = ArrayList()
                        list.addAll(postStore.getAllLocalCreatedPost(baby.uuid))
                        list.addAll(postStore.getAllLocalEditPost(baby.uuid))

                        val serverPosts = postStore.filterNewPosts(baby.uuid, result.post)
                        list.addAll(serverPosts)
                        postStore.saveBabyPosts(baby.uuid, serverPosts)
                        list.forEach {
                            it.pregnancy = true
                        }
                    } else {
                        // Later pages contain only the new server posts and are saved the same
                        // way.
                        list = postStore.filterNewPosts(baby.uuid, result.post).toMutableList()
                        postStore.saveBabyPosts(baby.uuid, list)
                        list.forEach {
                            it.pregnancy = true
                        }
                    }
                    list
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeSimple({
                    srlPregnancyDiary.isRefreshing = false
                    if (page == 1) {
                        adapter.setData(page, it)
                        // The count includes local posts. With a page size of 10, 3 local posts
                        // plus 7 server posts give 10, so the idle footer shows and page 2 can be
                        // requested. A total of 8 marks the list complete.
                        if (it.size < TimelineFragment.pageSize) {
                            adapter.markComplete()
                        } else {
                            adapter.showIdleFooter()
                        }
                        updateEmptyViews()
                    } else {
                        // Later pages are appended without changing the footer or the empty views.
                        adapter.appendData(page, it)
                    }
                }, { errorCode, _ ->
                    srlPregnancyDiary.isRefreshing = false
                    // Every error stops the refresh spinner and shows the error footer; only error
                    // code 6 does more.
                    adapter.showErrorFooter()
                    // No authority for this baby any more: drop it locally and resync
                    if (errorCode == 6) {
                        runSafely {
                            val dlg = createAlertBuilderWithTitle(this, ResourceUtils.getString(R.string.no_authority_contact_admin))
                            // Because the dialog cannot be cancelled, it closes only through its
                            // OK button.
                            dlg.setCancelable(false)
                            // The cleanup sits in the dismiss listener, so it runs however the
                            // dialog closes, and the OK button needs no handler of its own. Sync
                            // starts only after both local deletions.
                            dlg.setOnDismissListener {
                                RealmHelper.delete(Baby()) { query ->
                                    query.equalTo("uuid", baby.uuid)
                                }
                                RealmHelper.delete(BabyActivityMessage()) {
                                    query ->
                                    query.equalTo("bid", baby.id)
                                }
                                SyncService.startSync(this)
                            }
                            dlg.setPositiveButton(R.string.ok, NoOpClickListener)
                            dlg.show()
                        }
                    }
                })
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("multi_post_created")])
    fun multiPostCreated(event: MultiPostCreateEvent) {
        // Posts for another baby are skipped, but the empty views are still recomputed.
        if (event.babyUUID == baby.uuid) {
            adapter.appendPosts(event.posts)
        }
        updateEmptyViews()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("post_created")])
    fun newPostCreated(post: Post) {
        // Posts for other babies are ignored. Matching posts are marked as pregnancy posts, like
        // those loaded by loadPosts.
        if (post.babyUUID != baby.uuid) {
            return
        }
        post.pregnancy = true
        adapter.addPost(post)
        updateEmptyViews()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_create_post_pregnancy, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Both branches still fall through to the superclass call, and its result is returned.
        when(item?.itemId) {
            R.id.action_add_post -> {
                showSelectPopup()
            }

            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(reqCode: Int, respCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, respCode, data)
        // The presenter receives every result, whatever the response code, before this screen's
        // own handling.
        presenter.onActivityResult(reqCode, respCode, data)
        if (respCode == Activity.RESULT_OK) {
            when (reqCode) {
                TimelineActivity.REQ_CODE_SELECT_POSTS -> {
                    if (data == null) {
                        return
                    }
                    val images =
                            data.getStringArrayExtra("images")
                    // The add-image-post screen opens only for an OK result that carries a
                    // non-empty images array; a missing or empty array does nothing.
                    if (images != null && images.isNotEmpty()) {
                        AppNavigator.startAddImagePost(
                                this,
                                baby.uuid,
                                images,
                                null,
                                true
                        )
                    }
                }
                else -> {
                    return
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveInstanceState(outState)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("post_delete")])
    fun postDelete(post: Post) {
        // Only the first item that isSameOne matches is removed. If nothing matches, only the
        // empty views are refreshed.
        val index = adapter.items.indexOfFirst {
            it.isSameOne(post)
        }
        if (index >= 0) {
            adapter.removeItemAt(index)
        }
        updateEmptyViews()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("post_update")])
    fun postUpdate(post: Post) {
        val index = adapter.items.indexOfFirst {
            it.isSameOne(post)
        }
        // The post is replaced in place, so the item count and empty views stay unchanged.
        if (index >= 0) {
            adapter.setPost(index, post)
        }
    }

    override fun getContext(): Context? =
        this

    override fun showToast(url: String) {

    }

    override fun showWarning(url: String) {

    }

    override fun onCommentClick(itemView: View, position: Int) {
        // Once layout is done, the item is placed so its bottom sits at the list's bottom, shifted
        // down by the comment hint height and bottom padding. For example, a 1000 px list, a 300
        // px item and an extra of 60 give an offset of 760.
        rvPregnancyDiary.runWhenLaidOut {
            val extra = itemView.findViewById<PostCommentView>(ViewIds.layoutCommentAndLike).inputHintHeight +
                    itemView.findViewById<PostCommentView>(ViewIds.layoutCommentAndLike).paddingBottom
            (rvPregnancyDiary.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(position, rvPregnancyDiary.height - itemView.height + extra)
        }
    }

    override fun onLikeChanged(itemView: View, position: Int, newToggleState: Boolean) {
        // Only turning a like off scrolls, and then the item's bottom is aligned with the list's
        // bottom.
        if (!newToggleState) {
            rvPregnancyDiary.runWhenLaidOut {
                (rvPregnancyDiary.layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(position, rvPregnancyDiary.height - itemView.height)
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("timeline_user_like")])
    fun onPostLikeClick(post: Post) {
        // The first item whose id or uuid matches is used, so a post not yet given a server id can
        // still match by uuid.
        var oldPost: Post? = null
        for(p in adapter.items) {
            if (p.id == post.id || p.uuid == post.uuid) {
                oldPost = p
                break
            }
        }
        if (oldPost != null) {
            // The like is toggled on the adapter's own copy of the post, not the event's, and the
            // whole adapter is refreshed afterwards.
            GrowthRecordManager.toggleLike(oldPost) {
                adapter.refresh()
            }
        }
    }

    companion object {
    }
}

/**
 * Private to this file, it gives the Java-style isPregnancy and setPregnancy accessors property
 * syntax.
 */
private var Post.pregnancy: Boolean
    get() = isPregnancy()
    set(value) = setPregnancy(value)
