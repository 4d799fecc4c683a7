/*
 * Lets the user edit a baby's name, given by baby_name and baby_id intent extras, and saves it
 * through api.modifyBabyName. onCreate fills the field and a length counter shown against 30.
 * Every text change refreshes that counter and invalidates the options menu, so
 * onPrepareOptionsMenu shows the save item only while the text is not blank. The overridden finish
 * asks for confirmation whenever the text differs from the original name. A successful save
 * returns the server's name as baby_name with RESULT_OK and calls super.finish, which skips that
 * confirmation.
 */
package com.meltatec.teflylife.ui.baby

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.utils.KeyboardUtils
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.setOnTextChanged
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import unnamed.AnalyticsEvent
import unnamed.logEvent

class EditBabyNameActivity : ToolbarActivity() {
    /**
     * Original name from the intent; finish compares the field against it to decide whether to ask
     * before closing.
     */
    private var babyName: String? = null
    private var babyId: String? = null

    @Inject
    lateinit var api: Api

    override fun finish() {
        val etBabyNameEdit = findViewById<EditText>(ViewIds.etBabyNameEdit)
        // Ask for confirmation before discarding an edited name
        if (etBabyNameEdit.text.toString() != babyName) {
            val builder = createAlertBuilder(this)
            builder.setMessage(R.string.confirm_quit_edit)
            builder.setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                // The call is qualified with super@ because a plain finish() would run this
                // override again and show the dialog a second time.
                super@EditBabyNameActivity.finish()
            }
            builder.setNegativeButton(R.string.cancel, DismissClickListener)
            builder.show()
        } else super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_baby_name)
        App.api.inject(this)
        setTitle(R.string.name)
        babyName = intent.getStringExtra("baby_name")
        babyId = intent.getStringExtra("baby_id")
        // Without an id there is nothing to save, so the screen closes; the babyId!! used when
        // saving depends on this check.
        if (babyId.isNullOrEmpty()) {
            finish()
            return
        }
        findViewById<EditText>(ViewIds.etBabyNameEdit).setText(babyName)
        // The counter formats the current length with the constant 30, so a prefilled "Sam" gives
        // 3 and 30.
        findViewById<TextView>(ViewIds.tvNameCount).text =
            String.format(StringUtils.getString(R.string.article_count_format), findViewById<EditText>(ViewIds.etBabyNameEdit).text.length, 30)
        findViewById<EditText>(ViewIds.etBabyNameEdit).setOnTextChanged { _, start, before, count ->
            findViewById<TextView>(ViewIds.tvNameCount).text =
                String.format(StringUtils.getString(R.string.article_count_format), findViewById<EditText>(ViewIds.etBabyNameEdit).text.length, 30)
            // Makes onPrepareOptionsMenu run again, so the save item appears or disappears as the
            // text changes.
            invalidateOptionsMenu()
        }
        // After 300 ms the keyboard opens and the cursor moves to the end of the prefilled name.
        findViewById<EditText>(ViewIds.etBabyNameEdit).postDelayed({
            KeyboardUtils.showKeyboard(findViewById(ViewIds.etBabyNameEdit))
            findViewById<EditText>(ViewIds.etBabyNameEdit).setSelection(findViewById<EditText>(ViewIds.etBabyNameEdit).text.length)
        }, 300)
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            menuInflater.inflate(R.menu.menu_save_relation, menu)
            return true
        } else {
            return super.onCreateOptionsMenu(menu)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu?.findItem(R.id.action_save_relation)
        if (item != null) {
            // isNullOrBlank hides save both for an empty field and for whitespace-only text such
            // as "  ".
            item.isVisible = !findViewById<EditText>(ViewIds.etBabyNameEdit).text.isNullOrBlank()
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Home goes through the overridden finish, so an edited name still triggers the
            // confirmation dialog.
            android.R.id.home -> finish()
            R.id.action_save_relation -> {
                var babyId = babyId!!
                // The text is trimmed before sending, so " Mia " is saved as "Mia".
                api.modifyBabyName(babyId, findViewById<EditText>(ViewIds.etBabyNameEdit).text.toString().trim()).subscribeWithContext(
                    this,
                    onSuccess = {
                        this.logEvent(AnalyticsEvent.bi_nickname_s)
                        val intent = Intent()
                        intent.putExtra("baby_name", it.baby.name)
                        setResult(Activity.RESULT_OK, intent)
                        super.finish()
                    },
                    onFailed = { code, message ->
                        showError(message)
                    }
                )
            }
        }

        // The super call runs after either item has been handled.
        return super.onOptionsItemSelected(item)
    }

    /**
     * A stateless shared listener for the cancel button; it only dismisses the dialog, so the
     * activity stays open.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

}
