/*
 * Screen for editing the user's address, with an up button and the address title in the toolbar.
 * Back navigation is guarded: it leaves at once when the address field is empty or equals
 * originalAddress, and otherwise asks for confirmation first.
 */
package com.meltatec.teflylife.ui.personal

import android.os.Bundle
import android.widget.EditText
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.data.model.MySelf
import com.onemenaapp.teflylife.R

class EditUserAddressActivity : ToolbarActivity() {

    /**
     * Loaded only on first access. The non-null assertion throws at that point if UserHelper
     * returns no stored user.
     */
    private val mySelf: MySelf by lazy { UserHelper.instance.loadMySelf()!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_address)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.address)
    }

    private var originalAddress: String? = null
    override fun onBackPressed() {
        if (findViewById<EditText>(ViewIds.etAddress).text.isNullOrEmpty() || originalAddress == findViewById<EditText>(ViewIds.etAddress).text.toString()) {
            super.onBackPressed()
        } else {
            createAlertBuilder(this).also {
                it.setMessage(R.string.address_modified_tips)
                // Confirming calls the superclass back handling directly, which skips this
                // override's check so the dialog does not appear again.
                it.setPositiveButton(R.string.sure) { dialog, _ -> dialog.dismiss();super@EditUserAddressActivity.onBackPressed() }
                it.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            }.show()
        }
    }
}
