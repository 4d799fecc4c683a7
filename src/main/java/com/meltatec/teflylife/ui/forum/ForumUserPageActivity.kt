/*
 * Shows one user's forum posts by hosting a ForumListFragment built for the user id from the
 * intent, and lets other people report that user. The id is read once in onCreate and shared by
 * the event handler and the menu code. A "forum_user_loaded" event for the same id replaces the
 * toolbar title with the user name row. A confirmed report passes through a login check before
 * reportUser calls the API and shows the outcome in a snackbar.
 */
package com.meltatec.teflylife.ui.forum

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.DelegateActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.BaseResult
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.ui.common.unregisterSafely
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.utils.StringUtils
import unnamed.bindLifecycle
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import javax.inject.Inject

class ForumUserPageActivity : DelegateActivity() {
    @Inject
    lateinit var api: Api

    @Inject
    lateinit var accountHelper: UserHelper

    /**
     * Set in onCreate from the "user_id" extra, and every other method reads it, so none of them
     * may run before that assignment.
     */
    private lateinit var userId: String

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
            setNavigationOnClickListener {
                finish()
            }
        }
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("forum_user_loaded")]
    )
    fun onCommentReplyAdded(user: User) {
        // Only events whose user id matches this page change the header, and all others are
        // ignored.
        if (user.id != userId) return
        findViewById<Toolbar>(R.id.toolbar).setTitle("")
        findViewById<LinearLayout>(R.id.layoutUserTitle).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tvUserName).setText(user.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forum_user_page)
        setToolbar(findViewById(R.id.toolbar))
        App.api.inject(this)
        setupToolbar()

        // The launcher must supply "user_id", because without it the !! throws and the activity
        // fails to start.
        userId = intent.getStringExtra("user_id")!!
        val fl: ForumListFragment? = findFragment(ForumListFragment::class.java)
        // After a configuration change the system restores the fragment, so a new one is added
        // only when none is found.
        if (fl == null) {
            replaceFragment(
                R.id.layoutForumUserPage, ForumListFragment.newUserInstance(
                    userId
                )
            )
        }
        // Registered last, after userId is set, because onCommentReplyAdded compares against it.
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregisterSafely(this)
    }

    override fun onCreateMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.action_report)
        if (item != null) {
            val userId = userId
            val self: MySelf? = accountHelper.loadMySelf()
            // Users cannot report their own page
            item.isVisible = userId != self?.id
            return true
        }
        return true
    }

    override fun shouldShowMenu(menu: Menu): Boolean {
        val userId = userId
        val self: MySelf? = accountHelper.loadMySelf()
        // A null self, meaning no one is signed in, leaves show true, so signed-out visitors still
        // get the report menu.
        val show = userId != self?.id
        if (show) {
            menuInflater.inflate(R.menu.menu_forum_user_page, menu)
        }
        return show
    }

    override fun getMenuAnchorView(): View {
        return findViewById(R.id.anchor)!!
    }

    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_report) {
            // Starts at 0 to match the item preselected below. The chosen position indexes
            // ReportReason.values(), so report_type must list reasons in the enum's order.
            var selectedIndex = 0
            createAlertBuilder(this).apply {
                setTitle(R.string.report_this_forum_post)
                setSingleChoiceItems(R.array.report_type, 0) { dialog, which ->
                    selectedIndex = which
                }
                setPositiveButton(R.string.ok) { dialog, which ->
                    dialog.dismiss()
                    // The report is sent from the callback passed to AccountBinder.checkLogin.
                    AccountBinder.checkLogin(this@ForumUserPageActivity) {
                        with(this@ForumUserPageActivity) {
                            val fl: ForumListFragment? = findFragment(ForumListFragment::class.java)
                            // Uses the id held by the fragment's adapterUser, and if the fragment
                            // or that user is missing, nothing is sent.
                            fl?.adapterUser?.id?.let { userId ->
                                reportUser(
                                    userId,
                                    ReportReason.values()[selectedIndex].name
                                )
                            }
                        }
                    }
                }
                setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
                show()
            }
            return true
        }
        return false
    }

    fun reportUser(userId: String, type: String) {
        val o = api.reportUser(userId, type)
            .bindLifecycle(this)
        subscribeWithContext(o, this, { _: BaseResult ->
            showSnackbar(StringUtils.getString(R.string.report_succeed))
        }) { _: Int, message: String ->
            showSnackbar(
                message
            )
        }
    }
}
