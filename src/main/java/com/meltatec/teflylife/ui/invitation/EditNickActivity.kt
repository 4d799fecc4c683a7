/*
 * Collects a nickname and returns it to the caller. finish is overridden, so any exit through it,
 * whether the save action, the up button or default back handling, returns a non-blank nickname
 * with RESULT_OK and otherwise leaves no result. Each text change invalidates the menu, so
 * onPrepareOptionsMenu shows the save action only while the text is non-blank.
 */
package com.meltatec.teflylife.ui.invitation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.utils.AppUtils
import com.onemenaapp.teflylife.R

class EditNickActivity : ToolbarActivity() {

    override fun finish() {
        val edittext = findViewById<EditText>(ViewIds.etNickname)
        val nickname = edittext.text.toString()
        // Whitespace-only text counts as blank and returns nothing. Other text is returned
        // untrimmed, so " Ann " keeps its spaces.
        if (!nickname.isBlank()) {
            val data = Intent()
            data.putExtra("nickname", nickname)
            setResult(Activity.RESULT_OK, data)
        }
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_nick)
        setTitle(R.string.pet_name)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Re-runs onPrepareOptionsMenu after every edit so the save action tracks the text.
        findViewById<EditText>(ViewIds.etNickname).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                invalidateOptionsMenu()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })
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
                val edittext = findViewById<EditText>(ViewIds.etNickname)
                // The keyboard is hidden only on save, before finish.
                AppUtils.hideKeyboard(edittext)
                finish()
                return true
            }
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.apply {
            findItem(R.id.action_save_relation)?.apply {
                val nickname = findViewById<EditText>(ViewIds.etNickname).text
                isVisible = !nickname.isBlank()
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // Shows the keyboard 200 ms after each resume, posted on the field's own queue.
        findViewById<EditText>(ViewIds.etNickname).postDelayed({
            AppUtils.showKeyboard(findViewById(ViewIds.etNickname))
        }, 200)
    }
}
