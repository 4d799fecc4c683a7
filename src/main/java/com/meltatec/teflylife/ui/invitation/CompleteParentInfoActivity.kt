/*
 * Lets a user view and change their nickname and their relation to one baby. onCreate loads the
 * Baby from local storage by the baby_id extra and fills the fields. Taps on a row open an editor
 * screen with a request code, and onActivityResult writes the answer back into the fields and
 * views. Saving from the menu, the up button or onSaveRequested sends both values to the server,
 * copies privilege and relation onto the stored Baby and finishes.
 */
package com.meltatec.teflylife.ui.invitation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.relationShip
import com.meltatec.teflylife.data.model.relationShipWithBaby
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.login.FirstStartAware
import com.meltatec.teflylife.utils.subscribeInternal
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_relation_select.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.bindLifecycle
import unnamed.queryFirst
import unnamed.save
import javax.inject.Inject

/**
 * 家长(宝贝关联)资料完善
 */
class CompleteParentInfoActivity : ToolbarActivity(), FirstStartAware {

    companion object {
        /**
         * Request codes tell onActivityResult which editor answered; the getters below expose
         * them.
         */
        private const val RELATION_REQUEST_CODE = 35
        private const val NICKNAME_REQUEST_CODE = 50

        val nicknameRequestCode: Int
            get() = NICKNAME_REQUEST_CODE

        val relationRequestCode: Int
            get() = RELATION_REQUEST_CODE
    }

    @Inject
    lateinit var api: Api

    /**
     * Null when no stored Baby has the given id, and then no row listeners are set.
     */
    private var baby: Baby? = null
    private var relation: Relation? = null

    private var babyId: String? = null
    private var nickname: String = ""

    /**
     * Does nothing without a baby id, so the screen then stays open. On success the local Baby
     * takes the server's privilege, or blank when absent, and keeps its old relation when the
     * server sends none.
     */
    private fun saveRelation() {
        if (babyId != null) {
            // Sends the relation enum's constant name, or null when none is chosen, with the
            // current nickname.
            api.updateBabyRelation(null, babyId!!, relation?.name, nickname, null)
                    .bindLifecycle(this)
                    .subscribeInternal(true, this, onSuccess = { userResult ->
                        baby?.let {
                            it.privilege = userResult.user.privilege ?: ""
                            it.relationShip = userResult.user.relationShipWithBaby ?: it.relationShip
                            it.save()
                        }
                        finish()
                    }, onError = { _, msg -> showSnackbar(msg) })
        }
    }

    private fun refreshInfoViews() {
        findViewById<TextView>(ViewIds.tvNickname).text = nickname
        // The relation text is cleared when no relation is set.
        findViewById<TextView>(ViewIds.tvRelation).text = relation?.getName()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored. EditNickActivity sets no result for a blank nickname, so
        // the old nickname stays.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == relationRequestCode) {
            data?.getStringExtra("relation")?.also {
                // enumValueOf throws if the extra is not the exact name of a Relation constant.
                relation = enumValueOf<Relation>(it)
                refreshInfoViews()
                invalidateOptionsMenu()
            }
        } else if (requestCode == nicknameRequestCode) {
            nickname = data?.getStringExtra("nickname") ?: ""
            refreshInfoViews()
            invalidateOptionsMenu()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_relation_select)
        setTitle(R.string.relations_info)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Injection must run before saveRelation touches the lateinit api.
        App.api().inject(this)
        babyId = intent.getStringExtra("baby_id")
        baby = Baby().queryFirst {
            it.equalTo("id", babyId)
        }
        baby?.let {
            relation = it.relationShip

            nickname = it.nickname
            layoutNickName.setOnClickListener {
                AppNavigator.startEditNick(this, nicknameRequestCode)
            }
            // Admins get no way to change the relation here: the arrow is hidden, the text is
            // greyed and the row's click listener is removed.
            if (it.privilege == "admin") {
                ivArrowRelation.visibility = View.GONE
                tvRelation.setTextColor(ContextCompat.getColor(this, R.color.color_99))
                layoutBabyReleation.setOnClickListener(null)
            } else {
                ivArrowRelation.visibility = View.VISIBLE
                layoutBabyReleation.setOnClickListener {
                    AppNavigator.startPickRelation(this, relationRequestCode, false)
                }
            }
        }
        refreshInfoViews()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.apply {
            menuInflater.inflate(R.menu.menu_save_relation, this)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_save_relation -> {
                // Only the save action logs the analytics event; the up button saves without
                // logging.
                AnalyticsTracker.logEvent(this, AnalyticsEvent.relation_out)
                saveRelation()
                return true
            }
            android.R.id.home -> {
                saveRelation()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Public way to run the same save as the menu actions.
     */
    fun onSaveRequested() {
        saveRelation()
    }
}
