/*
 * Shows the people linked to one baby in two lists: a group list and a cover list that copies its
 * scrolling. onCreate needs a "baby_id" extra and a stored self user, and finishes early without
 * them; otherwise it opens a Realm, watches the baby record, registers on RxBus and fetches the
 * relations. Each fetched list first passes through markParentsNew, which reads or creates a
 * ParentState per user. Only then are both adapters updated, the baby's privilege saved and a
 * one-time guide shown. Bus events clear "new" flags in the cover list, and menu actions share an
 * invite link or reset the invite code.
 */
package com.meltatec.teflylife.ui.invitation

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppConstants
import com.meltatec.teflylife.base.DelegateToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.safeDismiss
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.ParentState
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.UserListResult
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.ui.common.NonCancelableDialog
import com.meltatec.teflylife.ui.share.ShareHelper
import com.meltatec.teflylife.ui.timeline.TimelineFragment
import com.meltatec.teflylife.ui.widget.HackFrameLayout
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.subscribeInternal
import com.meltatec.teflylife.utils.subscribeWithProgress
import com.onemenaapp.teflylife.R
import io.realm.Realm
import io.realm.RealmChangeListener
import javax.inject.Inject
import unnamed.AnalyticsTracker
import unnamed.AnalyticsEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.ParentCoverAdapter
import unnamed.ParentsAdapter
import unnamed.RealmHelper
import unnamed.RxTransformers
import unnamed.ResponseMapper
import unnamed.bindLifecycle
import kotlin.properties.Delegates

class ParentsGroupActivity : DelegateToolbarActivity() {

    companion object {
        /**
         * Compared in onActivityResult. The setter is private and the shown code never assigns it,
         * so it stays 20.
         */
        var REQUEST_CODE: Int = 20
            private set

        /**
         * Lets other code read the same request code through a plain function call.
         */
        fun getRequestCode() = REQUEST_CODE
    }

    private var babyId: String? = null
    /**
     * Reading this before onCreate assigns it throws. onDestroy therefore closes it only when
     * parentsCoverAdapter is initialized, which happens only after both early-finish checks pass.
     */
    private var realm: Realm by Delegates.notNull()
    /**
     * Null when Realm has no record with this id; the invite menu action then shares nothing.
     */
    private var baby: Baby? = null

    private lateinit var parentGroupAdapter: ParentsAdapter
    private lateinit var parentsCoverAdapter: ParentCoverAdapter
    @Inject
    lateinit var api: Api

    private class SpacingItemDecoration : RecyclerView.ItemDecoration() {

        /**
         * The first item gets no offset; every later item gets 1 px at its bottom. For example,
         * position 0 gets 0 px and position 3 gets 1 px.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Without a layout manager the position is unknown, so the offset stays zero.
            val lm = parent.layoutManager ?: return
            if (lm.getPosition(view) > 0) {
                // 1px bottom offset for every item but the first
                outRect.set(0, 0, 0, 1)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parents_group)
        App.api.inject(this)
        setTitle(R.string.friends_in_relation)

        babyId = intent.getStringExtra("baby_id")
        // Both a missing and an empty id close the screen before any view or Realm work.
        if(babyId.isNullOrEmpty()) {
            finish()
            return
        }
        // Safe after the check above. The adapter and the Realm query both use this local copy.
        val id = babyId!!
        parentGroupAdapter = ParentsAdapter(this, id)
        val recyclerViewParentsGroup = findViewById<RecyclerView>(ViewIds.recyclerParentsGroup)
        recyclerViewParentsGroup.adapter = parentGroupAdapter
        recyclerViewParentsGroup.layoutManager = LinearLayoutManager(this)
        recyclerViewParentsGroup.addItemDecoration(SpacingItemDecoration())

        // A second precondition. parentsCoverAdapter is assigned only on the else branch, and
        // onDestroy treats that as the sign that setup completed.
        val mySelf = UserHelper.instance.loadMySelf()
        if(mySelf == null) {
            finish()
            return
        }
        else {
            parentsCoverAdapter = ParentCoverAdapter(mySelf)
        }
        val recyclerViewParentsGroupCover = findViewById<RecyclerView>(ViewIds.recyclerParentsGroupCover)
        recyclerViewParentsGroupCover.adapter = parentsCoverAdapter
        recyclerViewParentsGroupCover.layoutManager = LinearLayoutManager(this)

        // forward touches on the parent layout to the group list
        val layout = findViewById<HackFrameLayout>(ViewIds.layoutParent)
        // Returning true consumes the event on the layout, and the group list receives it instead.
        // The list is looked up again on every touch.
        layout.setOnTouchListener { v, event ->
            val childView = findViewById<RecyclerView>(ViewIds.recyclerParentsGroup)
            childView.dispatchTouchEvent(event)
            true
        }

        // keep the cover list scrolled in step with the group list
        findViewById<RecyclerView>(ViewIds.recyclerParentsGroup).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only the deltas are copied. The two lists stay aligned only as long as they
                // start from the same scroll offset.
                findViewById<RecyclerView>(ViewIds.recyclerParentsGroupCover).scrollBy(dx, dy)
            }
        })

        realm = Realm.getDefaultInstance()
        // findFirst yields null when no record matches, so the listener below is then never
        // attached.
        baby = realm.where(Baby::class.java).equalTo("id", id).findFirst()

        // realm obj listener
        baby?.addChangeListener(RealmChangeListener<Baby> {
            // Any change to the stored baby record makes the group adapter reload it.
            parentGroupAdapter.reloadBaby()
        })

        // Registered last, after both adapters exist, because bus handlers touch
        // parentsCoverAdapter.
        RxBus.get().register(this)
        loadRelations(true)
    }

    override fun onDestroy() {
        // Skips all cleanup when onCreate finished early, because realm would still be unassigned
        // then.
        if (::parentsCoverAdapter.isInitialized) {
            baby?.removeAllChangeListeners()
            realm.close()
            RxBus.get().unregister(this)
        }
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Starts the sync service every time the activity is created, after onCreate has run.
        SyncService.start(this)
    }

    @Subscribe(tags = arrayOf(Tag("refresh_parent_state_in_group")), thread = EventThread.MAIN_THREAD)
    /**
     * Positions -1 and 0 stand for mother and father, and both refresh cover row 0. Any other
     * position indexes parents at position-1 and refreshes that row. For example, position 3
     * clears the flag on parents[2] and redraws row 3.
     */
    fun refreshParentState(parentStateEvent: ParentStateEvent)
    {
        val position = parentStateEvent.position
        if(position == -1 ) {
            parentsCoverAdapter.relations.mother?.isNew = false
            parentsCoverAdapter.notifyItemChanged(0)
        }
        else if(position == 0 ) {
            parentsCoverAdapter.relations.father?.isNew = false
            parentsCoverAdapter.notifyItemChanged(0)
        }
        else {
            val user = parentsCoverAdapter.relations.parents?.get(position-1)
            if (user != null) {
                user.isNew = false
                parentsCoverAdapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * When showLoading is true, a non-cancelable dialog covers the screen until the request ends.
     */
    private fun loadRelations(showLoading:Boolean) {
        var dialog : NonCancelableDialog? = null
        if(showLoading) {
            dialog = NonCancelableDialog(this)
            dialog.show()
        }
        // Responses pass through ResponseMapper and are tied to the activity lifecycle. The
        // network work runs on the io scheduler and results are delivered on the main thread.
        api.showBabyRelations(babyId!!)
                .flatMap(ResponseMapper())
                .bindLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {markParentsNew(it.users)}
                .compose(RxTransformers.defaultErrorHandler<UserListResult>())
                .doFinally {dialog?.safeDismiss()}
                .subscribeInternal(
                        onReceive = {
                            parentGroupAdapter.updateParents(it.users)
                            parentsCoverAdapter.updateRelations(it.users)
                            applyBabyPrivilege(it.users)
                            showInviteGuide()
                        }
                )
    }

    private fun showInviteGuide() {
        // The guide flag is cleared right after showing, so the guide appears once. It also
        // requires a non-null babyId.
        if (GuideConfig.shouldShowParentsGroupGuide()) {
            babyId?.let {
                AnalyticsTracker.logEvent(this, AnalyticsEvent.invite_guide)
                ParentsGroupGuideDialog(this, it).show()
                GuideConfig.setParentsGroupGuide(false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for this screen's request code, and only one carrying data, is
        // handled.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null ) {
                // When the current user removed themself, the deleted result is passed back and
                // the screen closes. Otherwise the relations reload without a dialog.
                if(data.getBooleanExtra("is_myself_delete", false)) {
                    setResult(TimelineFragment.resultCodeDeleted)
                    finish()
                }
                else {
                    loadRelations(false)
                }
            }
        }
    }

    private class MarkParentNewAction {
        companion object {
            /**
             * Sets the flag on the user object and saves ParentState(id, true) for it. The caller
             * has already checked that the id is not null.
             */
            fun markUserAsNew(user:User) {
                user.isNew = true
                RealmHelper.save(ParentState(user.id!!,true))
            }
        }
    }

    /**
     * For each user with an id, a stored ParentState supplies isNew. Without one, the user is
     * marked new and a state is saved, so later loads read the stored value. Users without an id
     * are skipped, and a null list does nothing.
     */
    private fun markParentsNew(users:List<User>?) {
        if(users != null) {
            for(user in users) {
                val id = user.id
                if(id != null) {
                    val state = RealmHelper.queryFirst(ParentState()){
                        it.equalTo("userId",id)
                    }
                    if(state != null) {
                        user.isNew = state.isNew
                    }
                    else {
                        MarkParentNewAction.markUserAsNew(user)
                    }
                }
            }
            // The group event is logged for more than two users; for example, three users log it
            // and two do not.
            if(users.size>2) {
                AnalyticsTracker.logEvent(this, AnalyticsEvent.invite_group)
            }
        }
    }

    override fun shouldShowMenu(menu: Menu) = true

    override fun onCreateMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_parent_group, menu)
        return true
    }

    /**
     * Finds the current user's own entry by id and copies its privilege onto the stored baby
     * record. Nothing is saved when the self user, the baby or the privilege is missing.
     */
    private fun applyBabyPrivilege(users: List<User>) {
        val mySelf = UserHelper.instance.loadMySelf()
        val baby = RealmHelper.queryFirst(Baby()) { it.equalTo("id", babyId) }
        if(mySelf != null && baby != null) {
            val userLocal = users.find { it.id == mySelf.id }
            val privilege = userLocal?.privilege
            if (privilege != null) {
                baby.privilege = privilege
                RealmHelper.save(baby)
            }
        }
    }

    /**
     * Returns true for every item, including ids it does not handle.
     */
    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        val itemId = item?.itemId
        when (itemId) {
            R.id.action_ab_invite -> {
                // A null baby or a null code gives no URL, and then nothing is shared.
                val inviteUrl = buildInviteUrl(baby?.invitationCode)
                if (inviteUrl != null) {
                    val template = StringUtils.getString(R.string.share_sms_format)
                    // baby is non-null here because a URL exists only when baby?.invitationCode
                    // was non-null. The URL is appended directly after the formatted text.
                    val text = String.format(template, baby!!.name)
                    ShareHelper.shareToSms(this, text + inviteUrl)
                }
            }
            R.id.action_reset_code -> {
                // The code is reset only after confirmation. A new non-null code is pushed to the
                // group adapter, and errors show their message in a snackbar.
                AlertDialog.Builder(this)
                        .setMessage(R.string.confirm_reset_invite_code)
                        .setPositiveButton(R.string.ok) { dialog, which ->
                            api.refreshInviteCode(babyId!!)
                                    .subscribeWithProgress(true, this,
                                            onReceive = {
                                                val code = it.baby.invitationCode
                                                if(code != null) {
                                                    parentGroupAdapter.updateInvitationCode(code)
                                                }
                                            },
                                            onError = { code, message ->
                                                showSnackbar(message)
                                            }
                                    )
                        }
                        .setNegativeButton(R.string.cancel, DismissClickListener)
                        .show()
            }
        }
        return true
    }

    /**
     * Builds the invitation link: {server}/invitation?c={invitation_code}&t={timestamp}
     */

    private fun buildInviteUrl(code: String?): String? {
        // A null code returns null, and the caller then skips sharing.
        if (code == null) {
            return null
        }

        // Builds from the server base URL and appends the "invitation" path segment. The current
        // time in milliseconds goes into "t", so each shared link is different.
        val builder = AppConstants.SERVER_URL.newBuilder()
        builder.addPathSegment("invitation")
        builder.addQueryParameter("c", code)
        builder.addQueryParameter("t", System.currentTimeMillis().toString())
        val url = builder.build().toString()
        DebugLog.verbose(SendInvitationActivity.TAG, "share url: $url")
        return url
    }

    /**
     * A stateless shared listener that only dismisses the dialog it is attached to.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
