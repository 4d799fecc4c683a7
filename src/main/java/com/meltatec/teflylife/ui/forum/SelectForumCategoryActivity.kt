/*
 * Lets the user choose a topic for a forum post passed in through the intent, then stores the post
 * locally and starts a sync. onCreate unwraps the post and the topic list from Parcels extras,
 * shows the topics in a two-column grid, and records the id of the tapped topic. The publish menu
 * action runs tryPublish. It needs a chosen topic, and it goes through the rules dialog while the
 * first-post preference is true. publishPost saves the post off the main thread behind a progress
 * dialog, then posts it on RxBus, starts SyncService and finishes with RESULT_OK.
 */
package com.meltatec.teflylife.ui.forum

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.GridLayoutManager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.dismissSafely
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.ForumTopic
import com.meltatec.teflylife.data.model.localPath
import com.meltatec.teflylife.service.PostImageManager
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.ui.common.NonCancelableDialog
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.PrefsHelper
import com.onemenaapp.teflylife.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_select_forum_category.*
import org.parceler.Parcels
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.TopicAdapter
import unnamed.save
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

class SelectForumCategoryActivity : BaseActivity() {

    /**
     * Unwrapped from the "forum_post" extra in onCreate, and it is mutated in place by tryPublish
     * and publishPost before saving.
     */
    private lateinit var forumPost: ForumPost

    @Inject
    lateinit var sharedPreferencesUtil: PrefsHelper

    @Inject
    lateinit var api: Api

    /**
     * Stays null until a topic is tapped in the grid; while null, tryPublish shows a hint dialog
     * instead of publishing.
     */
    private var selectedTopicId: String? = null

    private val submitting = AtomicBoolean(false)

    private fun publishPost() {
        val progressDialog = NonCancelableDialog(this)
        progressDialog.show()

        val saveObservable = Observable.create<ForumPost> {
            // Each photo's localPath is replaced by the path ensureInCache returns for it; photos
            // whose path is null keep null.
            forumPost.photos?.forEach { image -> image.localPath = image.localPath?.let { path -> PostImageManager.ensureInCache(path) } }

            forumPost.createAt = Date()
            // The post's user comes from the stored profile and is null when loadMySelf returns
            // null.
            forumPost.user = UserHelper.getInstance().loadMySelf()?.toUser()

            forumPost.save()
            it.onNext(forumPost)
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        saveObservable
            .doOnError(DebugLog::printStackTrace)
            .doOnTerminate {dismissSafely(progressDialog) }
            .subscribe({
                // Other screens listening for this RxBus tag receive the saved post before sync
                // starts.
                RxBus.get().post("new_offline_forum_post_added", it)
                progressDialog.dismiss()
                // Sync starts only after save has returned, so the new post is already
                // stored.
                SyncService.startSync(this)
                setResult(Activity.RESULT_OK)
                finish()
            }, { })
    }

    private fun tryPublish(){
        // Only a caller that flips the flag from false to true gets in; the flag is set back to
        // false when this method returns, whichever branch ran.
        if (submitting.compareAndSet(false, true)) {
            // The let block always ends in a Unit value, so the alert after the elvis operator
            // runs only when no topic is selected.
            selectedTopicId?.let {
                forumPost.topicId = it

                // The default of true makes a missing preference count as the first public post,
                // so the rules dialog is shown before publishPost is passed on as its callback.
                if (sharedPreferencesUtil.getBoolean("is_first_public_forum_post", true)) {
                    ForumDialogs.showRulesDialog(this) {
                        publishPost()
                    }
                } else {
                    publishPost()
                }

            } ?: createAlertBuilder(this).run{
                setMessage(R.string.select_category_hint)
                setPositiveButton(R.string.ok, DismissListener)
                show()
            }
        }
        submitting.set(false)
    }

    /**
     * A stateless object, so one instance serves every hint dialog.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_forum_category)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setTitle(R.string.select_category)

        AnalyticsTracker.logEvent(this, AnalyticsEvent.comm_channel)

        // Injection must happen before tryPublish reads sharedPreferencesUtil.
        App.api.inject(this)

        forumPost = Parcels.unwrap(intent.getParcelableExtra("forum_post"))

        val topics: List<ForumTopic> = Parcels.unwrap(intent.getParcelableExtra("topics"))

        rvTopics.layoutManager = GridLayoutManager(this, 2)
        rvTopics.adapter = TopicAdapter(topics){topic ->

            for (topicItem in topics) { topicItem.picked = topicItem.id == topic.id }

            rvTopics.adapter?.notifyDataSetChanged()

            selectedTopicId = topic.id

        }

        tvForumRules.setOnThrottledClick {
            ForumDialogs.showRulesDialog(this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            R.id.action_public_post -> tryPublish()
            android.R.id.home -> { finish() ; return true }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The menu is cleared before inflating because this runs each time the menu is prepared,
        // and otherwise the publish item would be added again.
        menu?.let { it.clear(); menuInflater.inflate(R.menu.menu_add_forum_post, it) }
        return super.onPrepareOptionsMenu(menu)
    }

}
