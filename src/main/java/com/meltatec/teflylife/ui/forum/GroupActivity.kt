/*
 * Shows one forum group: a header with the group's details and a join or quit control, a two-tab
 * pager of the group's posts, and a post button whose state follows server checks and upload
 * progress. The group arrives either as a parcelled topic in the intent or as an id that loadGroup
 * fetches. The shared topic field feeds setupPager and bindHeader, and the join and quit callbacks
 * change it and rebind the header. RxBus registration happens at the end of onCreate, so
 * upload-progress events reach onSyncProgressUpdate only after the views are set up.
 */
package com.meltatec.teflylife.ui.forum

import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppBaseActivity
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.ForumTopic
import com.meltatec.teflylife.service.ForumPostSyncStatusInfo
import com.meltatec.teflylife.service.UploadStatus
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.utils.RequestUtils
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.loadResizedWithDecoder
import com.meltatec.teflylife.utils.setOnPageSelected
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_group.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import org.parceler.Parcels
import unnamed.bindLifecycle
import com.meltatec.teflylife.ui.common.unregisterSafely

class GroupActivity : AppBaseActivity() {

    @Inject
    lateinit var api: Api

    /**
     * Null until the intent parcel is unwrapped or loadGroup succeeds, so the callbacks that use
     * topic!! assume one of those has happened.
     */
    private var topic: ForumTopic? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group)
        // On Lollipop and later, content is drawn under a translucent status bar. KitKat only gets
        // the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // Must run before checkUploadStatus and loadGroup, which both use the injected api.
        App.api.inject(this)

        val topic1 = intent.getParcelableExtra<Parcelable>("topic")
        val topicId = intent.getStringExtra("topic_id")
        // A parcelled topic takes priority over the id. When neither extra is present, the screen
        // closes before any view setup.
        if (topic1 != null) {
            this.topic = Parcels.unwrap(topic1)
        } else if (topicId == null) {
            finish()
            return
        }
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        toolbar.setNavigationOnClickListener { finish() }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Push the toolbar below the translucent status bar
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            // getIdentifier returns 0 when the dimen is absent, and in that case the toolbar
            // margin is left unchanged.
            if (id > 0) {
                val statusBarHeight = resources.getDimension(id)
                val params = toolbar.layoutParams as CollapsingToolbarLayout.LayoutParams
                params.topMargin = statusBarHeight.toInt()
                toolbar.layoutParams = params
            }
        }


        // Show the scrim and hide the group info once the app bar is nearly collapsed
        appbarGroup.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // Records the last state applied, so the scrim and visibility changes run only on a
            // transition and not on every scroll step.
            private var collapsed = false
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                val offset = Math.abs(verticalOffset)
                // verticalOffset is negative while collapsing. For example, with totalScrollRange
                // 300, the bar counts as collapsed past 290 and expanded below 290. Exactly 290
                // changes nothing.
                if (offset > appbarGroup.totalScrollRange - 10) {
                    if (!collapsed) {
                        ctlGroup.setScrimAnimationDuration(200)
                        ctlGroup.setContentScrimResource(R.color.white)
                        ctlGroup.setScrimsShown(true, true)
                        layoutGroupInfo.visibility = View.INVISIBLE
                        collapsed = true
                    }
                } else if (offset < appbarGroup.totalScrollRange - 10) {
                    if (collapsed) {
                        ctlGroup.setContentScrim(null)
                        ctlGroup.setScrimsShown(false, true)
                        layoutGroupInfo.visibility = View.VISIBLE
                        collapsed = false
                    }
                }
            }
        })

        // The tabs take their titles from the pager adapter, which setupPager may assign only
        // after an asynchronous load. TabLayout follows adapter changes made through this link.
        tabGroup.setupWithViewPager(vpGroup)

        // When posting is allowed, account binding must succeed before the create-post screen
        // opens. If the topic has not loaded yet, nothing opens.
        fpbPost.setClickCallback {
            AnalyticsTracker.logEvent(this, AnalyticsEvent.comm_upload_click)
            if (ForumState.isEnabled()) {
                AccountBinder.startActivityForSuccess(this) {
                    topic?.let { AppNavigator.startCreateForumPost(this, it) }
                }
            } else {
                // Shows the server's message if ForumState holds one and the default limit text
                // otherwise. The status is then checked again.
                ForumState.text?.apply(::showSnackbar) ?: showSnackbar(R.string.today_post_num_reached_limit_tips)
                checkUploadStatus()
            }
        }
        // topicId!! cannot fail here, because onCreate has already returned when both extras were
        // missing.
        topic?.apply {
            setupPager(this)
        } ?: loadGroup(topicId!!)
        checkUploadStatus()
        RxBus.get().register(this)
    }

    private fun checkUploadStatus() {
        // A success enables posting. An error still shows the button but disables posting only for
        // code 10. For example, code 10 gives enabled false, while code 5 keeps posting enabled
        // with the server message.
        RequestUtils.subscribe(api.checkForumUploadStatus(), {
            fpbPost.visibility = View.VISIBLE
            ForumState.update(true)
        }, { code, msg ->
            fpbPost.visibility = View.VISIBLE
            ForumState.update(enabled = code != 10, text = msg)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen that closed before registering is not registered; unregisterSafely allows that.
        RxBus.get().unregisterSafely(this)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun onSyncProgressUpdate(syncStatusInfo: ForumPostSyncStatusInfo) {
        // Ignores events for any group other than the topic currently shown.
        if (syncStatusInfo.topicId == topic?.id) {
            if (syncStatusInfo.status == UploadStatus.Complete) {
                fpbPost.setCompletedState()
                // On completion the pager jumps without animation to position 1, the new-posts
                // tab, where the upload should appear.
                vpGroup.setCurrentItem(1, false)
            } else if (syncStatusInfo.status == UploadStatus.Error) {
                fpbPost.resetState()
            } else {
                fpbPost.setProgress(syncStatusInfo.progress)
            }
        }
    }

    /**
     * The header is always bound, but the pager and the tab-click logging are set up only when the
     * topic has an id.
     */
    private fun setupPager(forumTopic: ForumTopic) {
        bindHeader(forumTopic)
        forumTopic.id?.let {
            vpGroup.adapter = GroupPagerAdapter(supportFragmentManager, it)
            // Position 0 is logged as the hot tab, and any other position as the new tab.
            vpGroup.setOnPageSelected { pos ->
                AnalyticsTracker.logEvent(this, if (pos == 0) AnalyticsEvent.comm_group_hot_tab_click else AnalyticsEvent.comm_group_new_tab_click)
            }
        }
    }

    private fun bindHeader(forumTopic: ForumTopic) {
        tvGroupName.text = forumTopic.title
        tvGroupDesc.text = forumTopic.description
        tvPostCount.text = forumTopic.postCount.toString()
        tvMemberCount.text = forumTopic.userCount.toString()
        tvJoinGroup.isSelected = forumTopic.isJoin
        tvJoinGroup.setText(
            if (forumTopic.isJoin) {
                R.string.joined
            } else {
                R.string.join_now
            }
        )
        // Join and quit both call bindHeader again, which replaces this listener, so its isJoin
        // check reads the updated flag.
        tvJoinGroup.setOnThrottledClick {
            if (forumTopic.isJoin) {
                showQuitDialog()
            } else {
                joinGroup()
            }
        }
        // With a thumbnail, the same URI fills the thumbnail and a resized background. Without
        // one, only the thumbnail gets a placeholder drawable.
        forumTopic.thumb?.let {
            ivGroupThumb.setImageURI(it)
            ivGroupBg.loadResizedWithDecoder(Uri.parse(it), 100, 3)
        } ?: ivGroupThumb.setActualImageResource(R.drawable.drawable_d8)
    }

    private fun loadGroup(topicId: String) {
        // Bound to the activity's lifecycle. On failure only a snackbar appears, and the pager
        // stays empty.
        RequestUtils.subscribeWithContext(api.getGroupDetail(topicId).bindLifecycle(this), this, { result ->
            topic = result.data
            // Assumes the response always carries the group data.
            setupPager(topic!!)
        }, { _, message ->
            showSnackbar(message)
        })
    }

    private fun joinGroup() {
        AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.group_join, Argument("join_place", "1"))
        // The join request is sent only from inside the showLoginDialog callback.
        showLoginDialog(ResourceUtils.getString(R.string.bind_account_to_join_group_tips)) {
            topic?.apply {
                id?.let { id ->
                    RequestUtils.subscribeInternal(api.joinCommunityGroup(id).bindLifecycle(this@GroupActivity), true, this@GroupActivity, {
                        // After the server confirms, the local topic is marked joined and its
                        // member count goes up by one. The header is then rebound, and the id is
                        // posted under "join_community_group" for other RxBus subscribers.
                        this@GroupActivity.topic!!.isJoin = true
                        this@GroupActivity.topic!!.loading = false
                        this@GroupActivity.topic!!.userCount += 1
                        bindHeader(this@GroupActivity.topic!!)
                        RxBus.get().post("join_community_group", id)
                        showSnackbar(R.string.join_group_succeed)
                    })
                }
            }
        }
    }

    private fun showQuitDialog() {
        createAlertBuilder(this).apply {
            setMessage(R.string.sure_to_quit_group)
            setPositiveButton(R.string.sure) { _, _ ->
                AnalyticsTracker.logEvent(this@GroupActivity, AnalyticsEvent.group_leave)
                topic?.id?.let { id ->
                    RequestUtils.subscribeWithContext(api.quitCommunityGroup(id).bindLifecycle(this@GroupActivity), this@GroupActivity, {
                        // Mirrors the join path: clears isJoin, lowers the member count by one,
                        // rebinds the header and posts the id under "quit_community_group".
                        this@GroupActivity.topic?.isJoin = false
                        this@GroupActivity.topic!!.userCount = this@GroupActivity.topic!!.userCount - 1
                        bindHeader(this@GroupActivity.topic!!)
                        RxBus.get().post("quit_community_group", id)
                    })
                }
            }
            // The stateless DismissClickListener object is reused for every quit dialog.
            setNegativeButton(R.string.cancel, DismissClickListener)
            show()
        }
    }

    /**
     * Two fixed pages share one group id. Position 0 is the hot list and position 1 the new list,
     * and the pair stays in step with the hot/new logging in setupPager.
     */
    class GroupPagerAdapter(fragmentManager: FragmentManager, private val groupId: String) : FragmentPagerAdapter(fragmentManager) {
        override fun getPageTitle(position: Int) = if (position == 0) {
            ResourceUtils.getString(R.string.hot)
        } else {
            ResourceUtils.getString(R.string.new_post)
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment yet for the position. The
         * boolean selects the hot list.
         */
        override fun getItem(position: Int) = GroupPostListFragment.newInstance(groupId, position == 0)

        override fun getCount() = 2
    }

    /**
     * Holds no state, so a single instance can dismiss any dialog.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }
}
