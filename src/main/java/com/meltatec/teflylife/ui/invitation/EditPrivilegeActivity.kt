/*
 * Lets the user switch a parent's privilege between admin and editor and returns the choice to the
 * calling screen. onCreate unwraps the parent User from the "parent" extra and starts privilege at
 * its stored value. Each row click updates both radio buttons and privilege, then invalidates the
 * menu so onPrepareOptionsMenu can show Save only when the choice differs from the stored value.
 * Save finishes with RESULT_OK and a "privilege" extra, while Up finishes without setting a
 * result.
 */
package com.meltatec.teflylife.ui.invitation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.User
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_edit_privilege.*
import org.parceler.Parcels

class EditPrivilegeActivity : ToolbarActivity() {
    @Inject
    lateinit var api: Api

    private var parentUser: User? = null
    /**
     * Holds the stored value until a row is clicked, after which it is only ever "admin" or
     * "editor".
     */
    private var privilege: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_privilege)
        setTitle(R.string.privilege)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        App.api.inject(this)
        parentUser = Parcels.unwrap(intent.getParcelableExtra("parent"))
        privilege = parentUser?.privilege

        layoutPrivilegeAdmin.setOnClickListener {
            rbPrivilegeAdmin.isChecked = true
            rbPrivilegeOther.isChecked = false
            privilege = "admin"
            invalidateOptionsMenu()
        }
        
        layoutPrivilegeOther.setOnClickListener {
            rbPrivilegeOther.isChecked = true
            rbPrivilegeAdmin.isChecked = false
            privilege = "editor"
            invalidateOptionsMenu()
        }

        // Any stored value other than "admin", including null, checks Other without changing
        // privilege, so a later click on Other sets "editor" and can reveal Save.
        if ("admin" == privilege) {
            rbPrivilegeAdmin.isChecked = true
        } else {
            rbPrivilegeOther.isChecked = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save_relation, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_save_relation -> {
                val data = Intent()
                data.putExtra("privilege", privilege)
                setResult(Activity.RESULT_OK, data)
                finish()
                return true
            }
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Case-sensitive comparison where two nulls count as equal: a stored "editor" followed by
        // a click on Admin gives "admin", so Save shows, and clicking Other again hides it.
        menu?.findItem(R.id.action_save_relation)?.isVisible =
                !parentUser?.privilege.equals(privilege, false)
        return super.onPrepareOptionsMenu(menu)
    }

}
