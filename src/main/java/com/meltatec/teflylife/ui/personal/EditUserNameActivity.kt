/*
 * Lets the user change the display name stored on the MySelf record. onCreate loads the record
 * through accountHelper and fills the text field with the current name. The save menu item calls
 * saveUserName, which rejects blank or over-long input with a dialog; otherwise it writes the name
 * and needSync, saves through RealmHelper and finishes. finish is overridden so that leaving with
 * text that differs from the stored name asks for confirmation first.
 */
package com.meltatec.teflylife.ui.personal

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.createConfirmDialog
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.name
import com.meltatec.teflylife.data.model.needSync
import com.meltatec.teflylife.utils.AppUtils
import com.onemenaapp.teflylife.R
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_edit_user_name.*
import kotlin.properties.Delegates
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.RealmHelper

class EditUserNameActivity : ToolbarActivity() {

    lateinit var accountHelper: UserHelper
    private var realm: Realm by Delegates.notNull()

    private lateinit var mySelf: MySelf

    /**
     * After a successful save the record's name equals the field text, so the finish call at the
     * end of saveUserName closes the screen without the dialog.
     */
    override fun finish() {
        val etUserName = findViewById<EditText>(ViewIds.etUserName)
        val userName = etUserName.text.toString()
        if(userName != mySelf.name){
            // Confirming hides the keyboard and calls super.finish, which skips this check.
            // Dismissing the dialog keeps the screen open with the edit intact.
            val tipDialog = createConfirmDialog(this, {
                AppUtils.hideKeyboard(etUserName)
                super.finish()
            })
            tipDialog.setMessage(R.string.edit_name_exit_query)
            tipDialog.show()
        }else{
            AppUtils.hideKeyboard(etUserName)
            super.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_name)

        App.api.inject(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        realm = Realm.getDefaultInstance()

        // A stored MySelf is required: on null the lateinit stays unset and the read on the next
        // line throws.
        accountHelper.loadMySelf()?.let { mySelf = it }
        val myName = mySelf.name
        if (myName != null) {
            etUserName.setText(myName)
            // Puts the cursor after the last character, e.g. at 5 for a five-character name.
            etUserName.setSelection(myName.length)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu is inflated only when the framework passes a non-null menu.
        menu?.let { menuInflater.inflate(R.menu.menu_edit_user_name, menu) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_save_user_name -> {
                saveUserName()
                return true
            }
            else -> return super.onOptionsItemSelected(item)

        }
    }

    fun saveUserName(){
        val etUserName = findViewById<EditText>(ViewIds.etUserName)
        val userName = etUserName.text.toString()
        // isBlank rejects both an empty field and one holding only whitespace.
        if (userName.isBlank()) {
            val dialog = createAlertBuilder()
            dialog.setMessage(R.string.username_cant_be_blank)
            dialog.setPositiveButton(R.string.ok, null)
            dialog.show()
            return
        }

        // length counts UTF-16 chars, so 30 is accepted and 31 is rejected.
        if (userName.length > 30) {
            val dialog = createAlertBuilder()
            dialog.setMessage(R.string.name_length_too_long)
            dialog.setPositiveButton(R.string.ok, null)
            dialog.show()
            return
        }
        mySelf.name = userName
        // needSync marks the record for the next sync, and RealmHelper.save then persists the
        // change.
        mySelf.needSync = true
        RealmHelper.save(mySelf)

        //记录记录修改
        AnalyticsTracker.logEvent(this,AnalyticsEvent.profile_name_s)
        finish()
    }
}
