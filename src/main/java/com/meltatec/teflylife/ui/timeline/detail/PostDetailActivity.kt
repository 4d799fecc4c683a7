/*
 * Shows one timeline post of a baby with its comments, and offers edit and delete actions to users
 * allowed to change it. onCreate starts a performance trace, injects the API, registers on RxBus
 * and runs getData on the IO scheduler. Results are delivered on the main thread, where the list,
 * the comment input and the title are set up. Bus handlers then keep the shown post in step with
 * comment, update, like and delete events. onDestroy unregisters from the bus and stops the trace
 * if loading never finished.
 */
package com.meltatec.teflylife.ui.timeline.detail

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.data.model.user
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.ui.common.GrowthRecordManager
import com.meltatec.teflylife.ui.timeline.AddCommentActivity
import com.meltatec.teflylife.ui.timeline.CommentCreateEvent
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.getDataOrNull
import com.onemenaapp.teflylife.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import org.parceler.Parcels
import unnamed.RealmHelper
import com.hwangjr.rxbus.RxBus
import io.reactivex.schedulers.Schedulers
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import unnamed.bindLifecycle

class PostDetailActivity : ToolbarActivity() {

    /**
     * Filled by App.api.inject in onCreate, which runs before getData is subscribed, since getData
     * calls the API when the intent lacks a parcelled post or a stored baby.
     */
    lateinit var api: Api

    private var adapter: PostDetailAdapter? = null

    /**
     * Stays null until loading succeeds, so until then the menu hides its actions and the bus
     * handlers do nothing.
     */
    private var post: Post? = null

    private var baby: Baby? = null

    /**
     * Set to null after its first stop, so a later stop call does nothing.
     */
    private var trace: Trace? = null

    data class PostDetailData(val baby: Baby, val post: Post)

    // Takes the post and baby from the intent, falling back to the local database and the API by id.
    private fun getData(): Observable<PostDetailData> {
        return Observable.create { it ->
            try {
                var post: Post? = null
                // A parcelled "post" extra wins; "post_id" is read only without it, and a blank id
                // skips the network call.
                val intentPost: Post? = Parcels.unwrap(intent.getParcelableExtra("post"))
                if (intentPost != null) {
                    post = intentPost
                } else {
                    intent.getStringExtra("post_id")?.let { postId ->
                        if (postId.isNotBlank()) {
                            // A blocking call, allowed here only because onCreate subscribes on
                            // Schedulers.io().
                            val dataOrNull = api.getPostDetailSync(postId).getDataOrNull()
                            post = dataOrNull?.post
                        }
                    }
                }

                // A post that can't be found ends the stream with an error; the onComplete after
                // it does nothing once the emitter has errored.
                if (post == null) {
                    it.onError(IllegalStateException())
                    it.onComplete()
                    return@create
                }
                var baby: Baby? = null
                // The "baby_uuid" lookup in Realm comes first, and "baby_id" goes to the API only
                // when Realm finds nothing.
                intent.getStringExtra("baby_uuid")?.let { uuid ->
                    baby = RealmHelper.queryFirst(Baby()) { query ->
                        query.equalTo("uuid", uuid)
                    }
                }

                if (baby == null) {
                    intent.getStringExtra("baby_id")?.let { babyId ->
                        if (babyId.isNotBlank()) {
                            val dataOrNull = api.getBabySync(babyId).getDataOrNull()
                            dataOrNull?.baby?.let { baby = it }
                        }
                    }
                }

                if (baby == null) {
                    it.onError(IllegalStateException())
                    it.onComplete()
                    return@create
                }
                // Both values are checked for null above, so the two !! here can't fail; one item
                // is emitted, then the stream completes.
                it.onNext(PostDetailData(baby!!, post!!))
            } catch (throwable: Throwable) {
                it.onError(throwable)
            }
            it.onComplete()
        }
    }

    /**
     * True only if the post's syncStatus is none and either the post author's id is not blank and
     * equals the signed-in user's id, or the baby's isUserAdmin is true. For example, a synced
     * post by "u1" viewed by "u2" who is not admin gives false; with no post loaded it also gives
     * false.
     */
    private val isEditable: Boolean
        get() = post?.syncStatus == SyncStatus.none && (!post?.user?.id.isNullOrBlank() && post?.user?.id == UserHelper.getInstance().loadMySelf()?.id || baby?.isUserAdmin ?: false)

    private fun deletePost() {
        val post = post ?: return

        // The activity closes only when the manager invokes the callback.
        GrowthRecordManager.instance.confirmDeletePost(this, post) {
            finish()
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_detail)
        trace = FirebasePerformance.startTrace("app_post_start")
        App.api.inject(this)
        // Registered before loading, so events that arrive early reach handlers that skip them
        // while post is null.
        RxBus.get().register(this)

        getData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(this)
                .doOnNext {
                    // Hidden only on success; on an error the spinner stays and the error is only
                    // logged.
                    findViewById<ProgressBar>(ViewIds.pbPostDetailLoading).visibility = View.GONE
                }
                .subscribe(Consumer {
                    baby = it.baby
                    post = it.post
                    if (post != null && baby != null) {
                        findViewById<FrameLayout>(ViewIds.layoutInputComment).visibility = View.VISIBLE
                        findViewById<RecyclerView>(ViewIds.rvPostDetail).visibility = View.VISIBLE
                        // The baby's name is used as the title, with the pregnancy diary string
                        // when the name is null.
                        baby?.name?.let { name ->
                            title = name
                        } ?: run {
                            setTitle(R.string.pregnancy_diary)
                        }

                        adapter = PostDetailAdapter(post!!, baby!!)
                        findViewById<RecyclerView>(ViewIds.rvPostDetail).layoutManager = LinearLayoutManager(this)
                        findViewById<RecyclerView>(ViewIds.rvPostDetail).adapter = adapter
                        findViewById<TextView>(ViewIds.tvPostDetailComment).setOnClickListener {
                            AddCommentActivity.start(this, baby!!.uuid!!, post!!, null)
                        }
                    }

                    // Re-runs onPrepareOptionsMenu so isEditable is checked against the loaded
                    // post.
                    invalidateOptionsMenu()
                    stopTraceWithOrientation(true)
                }, Consumer(DebugLog::printStackTrace))

    }

    private fun stopTraceWithOrientation(landscape: Boolean) {
        trace?.let {
            it.putAttribute("land", if(landscape) "1" else "0")
            it.stop()
        }
        trace = null
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Both actions share the same visibility rule.
        menu?.findItem(R.id.action_delete_post)?.isVisible = isEditable
        menu?.findItem(R.id.action_edit)?.isVisible = isEditable
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_post_details, menu)
        return super.onCreateOptionsMenu(menu)
    }

    @Subscribe(tags = [(Tag("comment_created"))], thread = EventThread.MAIN_THREAD)
    fun postCommentCreated(commentCreateEvent: CommentCreateEvent) {
        // The snackbar is shown only for the post on screen.
        if (post?.isSameOne(commentCreateEvent.post) == true) {
            showSnackbar(R.string.add_comment_success)
        }
    }

    @Subscribe(tags = [(Tag("post_update"))], thread = EventThread.MAIN_THREAD)
    fun postUpdate(post: Post) {
        // Both the activity and the adapter take the new copy, and the menu is refreshed because
        // syncStatus or author may have changed.
        if (this.post?.isSameOne(post) == true) {
            this.post = post
            adapter?.post = post
            invalidateOptionsMenu()
        }
    }

    @Subscribe(tags = [(Tag("post_delete"))], thread = EventThread.MAIN_THREAD)
    /**
     * Finishes whichever post was deleted, without comparing it to the one shown.
     */
    fun postDelete(post: Post) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
        // Reached with a live trace only when loading never succeeded, and then "land" is recorded
        // as "0".
        stopTraceWithOrientation(false)
    }

    @Subscribe(tags = [(Tag("timeline_user_like"))], thread = EventThread.MAIN_THREAD)
    fun onPostLikeClick(p: Post) {
        val post = post ?: return
        if (!p.isSameOne(post)) {
            return
        }
        // After the like toggles, the whole list is redrawn.
        GrowthRecordManager.instance.toggleLike(post) {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            R.id.action_delete_post -> deletePost()
            R.id.action_edit -> post?.let { AppNavigator.startAddPost(this, it) }
        }
        // The super result is returned for every item, whether or not it was handled above.
        return super.onOptionsItemSelected(item)
    }
}
