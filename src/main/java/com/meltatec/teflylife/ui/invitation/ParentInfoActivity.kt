/*
 * Shows one parent's link to a baby and lets the viewer edit or remove it. onCreate reads the
 * extras and, in edit mode, checks the local Realm baby record for admin rights. It then gets the
 * parent either from a parcel or from api.showBabyRelation, and populateViews fills the screen and
 * wires up the edit actions the viewer may use. Picker screens report back through
 * onActivityResult, which changes parentUser or relation and refreshes the menu.
 * onPrepareOptionsMenu shows save only when a value differs from the snapshots taken in
 * populateViews. Save calls updateBabyRelation; delete confirms first, then calls removeRelation
 * and clears local data.
 */
package com.meltatec.teflylife.ui.invitation

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyActivityMessage
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.relationShipWithBaby
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.utils.BabyRepository
import com.meltatec.teflylife.utils.loadUrl
import com.meltatec.teflylife.utils.subscribeInternal
import com.meltatec.teflylife.utils.subscribeWithContext

import com.onemenaapp.teflylife.R

import io.realm.Realm

import javax.inject.Inject

import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import org.parceler.Parcels
import unnamed.RealmHelper
import unnamed.bindLifecycle

class ParentInfoActivity : ToolbarActivity() {
    @Inject
    lateinit var api: Api
    /**
     * Set only from the intent in onCreate; an empty or missing id blocks the privilege editor and
     * the delete dialog, and a null id blocks the server load and save.
     */
    private var babyId: String? = null
    private var parentUser: User? = null

    /**
     * Snapshot of the nickname when the screen was filled, compared with parentUser.nickname to
     * tell whether the user changed it.
     */
    private var nickname: String? = null
    /**
     * Privilege as loaded; edits go into parentUser.privilege, so a difference between the two
     * means a pending change.
     */
    private var originalPrivilege: String? = null
    /**
     * Relation being edited; parentUser.relationShipWithBaby keeps the loaded value so the two can
     * be compared.
     */
    private var relation: Relation? = null

    /**
     * True when the shown parent is the logged-in user; set in populateViews and read by the menu,
     * the delete button and the delete flow.
     */
    private var isSelf: Boolean = false
    private var isEdit = false
    private var isBabyAdmin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_info)
        App.api.inject(this)
        setTitle(R.string.check_parent_info)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        babyId = intent.getStringExtra(EXTRA_BABY_ID)
        isEdit = intent.getBooleanExtra(EXTRA_IS_EDIT, false)

        // Admin rights are only checked in edit mode, so outside it only the user's own entry can
        // be edited.
        if (isEdit) {
            val baby = RealmHelper.queryFirst(Baby()) { where ->
                where.equalTo("id", babyId)
            }
            if (baby != null && baby.isUserAdmin == true) {
                isBabyAdmin = true
            }
        }

        val parentId = intent.getStringExtra(EXTRA_PARENT_ID)
        // With no parent id the parent must arrive as a parcel; with an id it is fetched, and
        // nothing loads if babyId is null, leaving the root layout hidden.
        if (parentId.isNullOrEmpty()) {
            val parcel: Parcelable? = intent.getParcelableExtra<Parcelable>(EXTRA_PARENT)
            if (parcel != null) {
                parentUser = Parcels.unwrap<User>(parcel)
                populateViews()
            }
        } else {
            if (babyId != null) {
                api.showBabyRelation(babyId!!, parentId)
                    .subscribeWithContext(
                        this,
                        {
                            parentUser = it.user
                            populateViews()
                        },
                        { code, message ->
                            showError(message)
                        })
            }
        }
    }

    private fun populateViews() {
        // Called only once a parent exists; until then the root layout keeps its layout-defined
        // visibility.
        val parentUser = parentUser ?: return
        findViewById<LinearLayout>(ViewIds.layoutParentInfoRoot).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.tvRelation).text = parentUser.relationShipWithBaby?.getName()

        // A null nickname or privilege leaves the snapshot null, which also keeps the save item's
        // visibility unchanged in onPrepareOptionsMenu.
        if (parentUser.nickname != null) {
            nickname = parentUser.nickname
            findViewById<TextView>(ViewIds.tvNicknameParent).text = nickname
        }

        if (parentUser.privilege != null) {
            originalPrivilege = parentUser.privilege
        }

        relation = parentUser.relationShipWithBaby
        findViewById<TextView>(ViewIds.tvRelation).text =
            relation?.getName()

        val avatar = parentUser.avatar
        if (avatar.isNullOrEmpty()) {
            findViewById<SimpleDraweeView>(ViewIds.sdwAvatarParent).setActualImageResource(R.drawable.ic_user_avatar_default)
        } else {
            findViewById<SimpleDraweeView>(ViewIds.sdwAvatarParent).loadUrl(avatar)
        }

        // The entry is the user's own when its id matches the locally stored self; a null self
        // never matches.
        val mine = UserHelper.getInstance().loadMySelf()
        if (parentUser.id == mine?.id) {
            //自己的信息
            isSelf = true
            findViewById<ImageView>(ViewIds.ivEditNick).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.layoutEditNickname).setOnClickListener {
                AppNavigator.startEditNick(this@ParentInfoActivity, REQUEST_NICKNAME_CODE)
            }

            findViewById<ImageView>(ViewIds.ivEditRelation).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.layoutEditRelation).setOnClickListener {
                AppNavigator.startPickRelation(this@ParentInfoActivity, REQUEST_RELATION_CODE, true)
            }
           // May run again below if the user is also admin; the second call just reapplies the
           // same text and listener.
           setupDeleteButton()
        }

        // Admins can change relation and privilege for any parent shown, including themselves.
        if (isBabyAdmin){
            findViewById<ImageView>(ViewIds.ivEditRelation).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.layoutEditRelation).setOnClickListener {
                AppNavigator.startPickRelation(this@ParentInfoActivity, REQUEST_RELATION_CODE, true)
            }

            findViewById<LinearLayout>(ViewIds.layoutEditPrivilege).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.layoutEditPrivilege).setOnClickListener {
                val user = this@ParentInfoActivity.parentUser
                val babyId = babyId
                // The privilege editor needs both a user and a non-empty baby id; otherwise the
                // tap is ignored.
                if (user == null || babyId.isNullOrEmpty()) {
                    return@setOnClickListener
                }
                AppNavigator.startEditPrivilege(this@ParentInfoActivity, user, babyId, REQUEST_PRIVILEGE_CODE)
            }
            setupDeleteButton()
        }

        // Rebuilds the menu so onPrepareOptionsMenu can apply the new flags.
        invalidateOptionsMenu()

    }

    private fun setupDeleteButton() {
        // Looks up the baby locally by babyId to read its creator flag.
        val baby = RealmHelper.queryFirst(Baby()) { where ->
            where.equalTo("id", babyId)
        }
        val isCreator = baby?.isCreator == 1
        // The creator viewing their own entry gets no button, so a creator cannot leave their own
        // baby here.
        if (isSelf && isCreator) {
            return
        }

        findViewById<AppCompatButton>(ViewIds.btnDeleteParent).visibility = View.VISIBLE
        // The same button means "stop following" for yourself and "remove this parent" for others.
        if (isSelf) {
            findViewById<AppCompatButton>(ViewIds.btnDeleteParent).setText(R.string.cancel_follow_baby)
        } else {
            findViewById<AppCompatButton>(ViewIds.btnDeleteParent).setText(R.string.delete_parent)
        }
        findViewById<AppCompatButton>(ViewIds.btnDeleteParent).setOnClickListener(DeleteButtonListener())
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save_relation, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_save_relation -> {
                AnalyticsTracker.logEvent(this@ParentInfoActivity, AnalyticsEvent.relation_out)
                var privilege: String? = null
                // Privilege is sent only when it changed; otherwise null goes to the server.
                if (originalPrivilege != parentUser?.privilege) {
                    privilege = parentUser?.privilege
                }
                // Without a baby id nothing is sent, but the tap is still reported as handled.
                if (babyId != null)
                    api.updateBabyRelation(
                        parentUser?.id, babyId!!,
                        relation?.name, parentUser?.nickname, privilege
                    )
                        .bindLifecycle(this)
                        .subscribeInternal(
                            block = true,
                            context = this@ParentInfoActivity,
                            onSuccess = { _ ->
                                parentUser?.let {
                                    // Moves the snapshot to the saved nickname, then stores the
                                    // edited user in Realm.
                                    nickname = it.nickname
                                    RealmHelper.save(it)
                                }
                                setResult(Activity.RESULT_OK, Intent())
                                finish()
                            },
                            onError = { code, _ ->
                                showMessage(R.string.no_privilege)
                            }
                        )
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // For other viewers the save item is always hidden.
        if (isBabyAdmin || isSelf) {
            // If the nickname or privilege is null, the item keeps whatever visibility it already
            // had.
            if (parentUser?.nickname != null && parentUser?.privilege != null) {
                menu?.findItem(R.id.action_save_relation)?.let {
                    // Visible when any field changed; e.g. picking a new relation makes the names
                    // differ, and picking the old one back hides it again.
                    var visible = parentUser?.nickname != nickname
                            || parentUser?.relationShipWithBaby?.name != relation?.name
                            || parentUser?.privilege != originalPrivilege

                    it.isVisible = visible
                }
            }
        } else {
            menu?.findItem(R.id.action_save_relation)?.let {
                it.isVisible = false
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * resultCode is not checked; each branch acts only when the expected string extra is present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_NICKNAME_CODE -> {
                data?.getStringExtra("nickname")?.let {
                    parentUser?.nickname = it
                    findViewById<TextView>(ViewIds.tvNicknameParent).text = parentUser?.nickname
                    invalidateOptionsMenu()
                }
            }
            REQUEST_RELATION_CODE -> {
                data?.getStringExtra("relation")?.let {
                    // valueOf throws IllegalArgumentException if the returned string names no
                    // Relation constant.
                    relation = Relation.valueOf(it)
                    findViewById<TextView>(ViewIds.tvRelation).text = relation?.getName()
                    invalidateOptionsMenu()
                }

            }
            REQUEST_PRIVILEGE_CODE -> {
                data?.getStringExtra("privilege")?.let {
                    // Privilege has no visible field here; the change only affects the save item
                    // and the save request.
                    parentUser?.privilege = it
                    invalidateOptionsMenu()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Opens a confirmation dialog; without a baby id the tap does nothing.
     */
    private inner class DeleteButtonListener : View.OnClickListener {
        override fun onClick(p0: View?) {
            val id = babyId ?: return
            AlertDialog.Builder(this@ParentInfoActivity).setMessage(R.string.confirm_delete_parent)
                .setPositiveButton(R.string.ok, ConfirmDeleteListener(id))
                .setNegativeButton(R.string.cancel,
                    CancelDeleteListener
                ).show()
        }

    }

    /**
     * Stateless, so a single object serves every dialog.
     */
    private object CancelDeleteListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
        }
    }

    /**
     * Takes the baby id read when the dialog opened for the request, while the cleanup below reads
     * the babyId field.
     */
    private inner class ConfirmDeleteListener(private val id: String) :
        DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            api.removeRelation(parentUser?.id, id)
                .subscribeInternal(
                    block = true,
                    context = this@ParentInfoActivity,
                    onSuccess = {
                        Realm.getDefaultInstance().use { realm ->
                            realm.executeTransaction {
                                // Removes locally cached activity messages for this baby inside
                                // one transaction.
                                it.where(BabyActivityMessage::class.java)
                                    .equalTo("bid", babyId)
                                    .findAll()?.deleteAllFromRealm()
                            }
                        }

                        if (isSelf) {
                            if (babyId != null)
                                // Leaving the baby yourself also deletes the baby and its records
                                // locally.
                                BabyRepository.deleteBabyAndRecords(babyId!!)
                        }

                        setResult(Activity.RESULT_OK, Intent().apply {
                            // Tells the caller whether the current user left, so it can react to
                            // losing the baby.
                            putExtra("is_myself_delete", isSelf)
                        })

                        finish()
                    },
                    onError = { _, _ ->
                        showMessage(R.string.no_privilege)
                    }
                )
        }

    }

    companion object {
        private const val EXTRA_PARENT = "parent"
        private const val EXTRA_PARENT_ID = "parent_id"
        private const val EXTRA_BABY_ID = "baby_id"
        private const val EXTRA_IS_EDIT = "is_edit"
        /**
         * Request codes for the nickname (17), relation (18) and privilege (19) pickers;
         * onActivityResult routes results by these values.
         */
        private var REQUEST_NICKNAME_CODE = 17
        private var REQUEST_RELATION_CODE = 18
        private var REQUEST_PRIVILEGE_CODE = 19

        /**
         * Exposed so other screens can start the same pickers with matching request codes.
         */
        fun getRelationRequest() = REQUEST_RELATION_CODE
        fun getNicknameRequest() = REQUEST_NICKNAME_CODE
        fun getPrivilegeRequest() = REQUEST_PRIVILEGE_CODE
    }

}
