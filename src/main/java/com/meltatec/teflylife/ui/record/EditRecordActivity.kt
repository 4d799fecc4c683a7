/*
 * Lets the user enter a baby's height and weight for a chosen date, then either creates a new
 * growth record or edits one passed in the intent; admins can also delete a record. onCreate reads
 * the intent extras, loads the Baby from Realm, fills the fields and wires listeners that clamp
 * and reformat input. The save button checks for empty, non-numeric and zero values, then loads
 * height.json and weight.json and checks the entry against the month's range for the baby's sex
 * before saveRecord calls the Api. A successful add, edit or delete updates GrowthRecordManager,
 * sets RESULT_OK and finishes, and leaving with unsaved input asks for confirmation first.
 */
package com.meltatec.teflylife.ui.record

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem

import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.DelegateToolbarActivity
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.JsonAssetManager
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyRecord
import com.meltatec.teflylife.data.model.BaseResult
import com.meltatec.teflylife.data.model.Record
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.ui.common.GrowthRecordManager
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.common.formatPostDate
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.TimeUtils
import com.meltatec.teflylife.utils.formatOneDecimal
import com.meltatec.teflylife.utils.formatTwoDecimals
import com.meltatec.teflylife.utils.setOnTextChanged
import com.meltatec.teflylife.utils.subscribeInternal

import com.onemenaapp.teflylife.R

import kotlinx.android.synthetic.main.activity_add_record.*

import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.RealmHelper
import unnamed.bindLifecycle

import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.json.JSONArray

class EditRecordActivity : DelegateToolbarActivity() {

    /**
     * Assigned by App.api.inject(this) in onCreate; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var api: Api
    /**
     * Target date of the record. It is today for a new record, parsed from the record's targetDate
     * when editing, and replaced by the date picker; isValidRange and saveRecord both read it.
     */
    private var date: LocalDate? = null
    /**
     * Loaded from Realm by babyId and null if nothing matches. In that case the range check and
     * save, the date picker and the post-add bookkeeping are all skipped.
     */
    private var baby: Baby? = null
    private lateinit var babyId: String
    /**
     * Set only when forEdit is true; onNavigateBack uses whether it is null to choose between
     * edit-mode and add-mode change detection.
     */
    private var record: BabyRecord? = null
    private var forEdit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_record)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.height_weight)
        App.api.inject(this)

        // The intent must carry baby_id, and for edits for_edit=true plus a serializable
        // baby_record; the non-null cast of baby_record throws if that extra is absent.
        babyId = intent.getStringExtra("baby_id")
        forEdit = intent.getBooleanExtra("for_edit", false)
        baby = RealmHelper.queryFirst(Baby()) {
            it.equalTo("id", babyId)
        }
        if (forEdit) {
            record = intent.getSerializableExtra("baby_record") as BabyRecord
            // The cursor is moved to the end of each prefilled field so typing appends.
            // LocalDate.parse uses Joda's ISO format, so targetDate is expected as yyyy-MM-dd,
            // which is also what saveRecord writes back through LocalDate.toString().
            record?.run {
                etRecordHeight.setText(this.height.toString())
                etRecordHeight.setSelection(this.height.toString().length)
                etRecordWeight.setText(this.weight.toString())
                etRecordWeight.setSelection(this.weight.toString().length)
                tvRecordDateAdd.text = this.targetDate
                date = LocalDate.parse(this.targetDate)
            }
        } else {
            date = LocalDate.now()
            tvRecordDateAdd.text = date?.formatPostDate()
        }


        // On losing focus, a parseable value is rewritten with one decimal place for height and
        // two for weight; text that does not parse is left as it is.
        etRecordHeight.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val height = etRecordHeight.text.toString().toFloatOrNull()
                height?.let {
                    etRecordHeight.setText(it.formatOneDecimal())
                }
                AppUtils.hideKeyboard(v)
            }
        }
        etRecordWeight.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val height = etRecordWeight.text.toString().toFloatOrNull()
                height?.let {
                    etRecordWeight.setText(it.formatTwoDecimals())
                }
                AppUtils.hideKeyboard(v)
            }
        }
        // Clamps height to 0..150 while typing, and a lone '.' becomes '0.'. setText re-enters
        // this listener, but the clamped text is in range, so it settles after one pass. Example:
        // typing 1, 6, 0 gives '160', which parses above 150 and is replaced by '150.0' with the
        // cursor moved to the end.
        etRecordHeight.setOnTextChanged { s, _, _, _ ->
            if (!s.isNullOrEmpty()) {
                if (s.toString() == ".") {
                    etRecordHeight.setText("0.")
                    etRecordHeight.setSelection(etRecordHeight.text.length)
                } else {
                    s.toString().toFloatOrNull()?.let {
                        when {
                            it < 0 -> {
                                etRecordHeight.setText(0f.toString())
                            }
                            it > 150 -> {
                                etRecordHeight.setText(150f.toString())
                            }
                        }
                        etRecordHeight.setSelection(etRecordHeight.text.length)
                    }
                }
            }
        }
        // Same clamping for weight with an upper bound of 50; for example '75' becomes '50.0' and
        // '-3' becomes '0.0'.
        etRecordWeight.setOnTextChanged { s, _, _, _ ->
            if (!s.isNullOrEmpty()) {
                if (s.toString() == ".") {
                    etRecordWeight.setText("0.")
                    etRecordWeight.setSelection(etRecordWeight.text.length)

                } else {
                    s.toString().toFloatOrNull()?.let {
                        when {
                            it < 0 -> {
                                etRecordWeight.setText(0f.toString())
                            }
                            it > 50 -> {
                                etRecordWeight.setText(50f.toString())
                            }
                        }
                        etRecordWeight.setSelection(etRecordWeight.text.length)
                    }
                }
            }
        }

        // Checks run in order: both fields filled, both parse as Float, neither is zero. Each
        // failure shows a dialog and stops the save. Only after all pass are the fields
        // reformatted and the range check started.
        btnSaveRecord.setOnClickListener {
            AppUtils.hideKeyboard(etRecordWeight)
            if (etRecordHeight.text.isNullOrEmpty() || etRecordWeight.text.isNullOrEmpty()) {
                AlertDialog.Builder(this)
                        .setMessage(R.string.please_enter_record)
                        .setPositiveButton(R.string.known, RequiredFieldDismissListener())
                        .show()
                return@setOnClickListener
            }

            val height: Float
            val weight: Float
            try {
                height = etRecordHeight.text.toString().toFloat()
                weight = etRecordWeight.text.toString().toFloat()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                createAlertBuilder()
                        .setMessage(R.string.record_value_must_be_num)
                        .show()
                return@setOnClickListener
            }

            if (height == 0f || weight == 0f) {
                AlertDialog.Builder(this)
                        .setMessage(R.string.record_cant_be_zero)
                        .setPositiveButton(R.string.known, ZeroValueDismissListener())
                        .show()
                return@setOnClickListener
            }

            etRecordHeight.setText(height.formatOneDecimal())
            etRecordWeight.setText(weight.formatTwoDecimals())
            // The callback receives the parsed arrays keyed by file name, each indexed by the
            // month count from TimeUtils.daysToMonths. A missing entry yields null, and
            // isValidRange then skips that table's check.
            JsonAssetManager.loadJsonAssets(this, arrayOf(
                    "height.json",
                    "weight.json")) { jsonObjectMap ->
                val jsonArrayHeightRange = jsonObjectMap["height.json"]
                val jsonArrayWeightRange = jsonObjectMap["weight.json"]

                // Without a baby or birthday the save is abandoned without a message, because
                // isValidRange dereferences the birthday with !!.
                if (baby == null || baby?.birthdayString == null) {
                    return@loadJsonAssets
                }

                if (!isValidRange(jsonArrayHeightRange, jsonArrayWeightRange, height, weight)) {
                    return@loadJsonAssets
                }

                // Values reach here only when in range; out-of-range values are saved only if the
                // user confirms in showRangeWarning.
                saveRecord(height, weight)
            }
        }

        // The picker is bounded from the baby's birthday to today and opens on the current target
        // date; nothing happens if the birthday is unknown. The chosen date is shown in its ISO
        // toString form.
        layoutRecordDate.setOnClickListener {
            baby?.birthDayAsLocalDate?.let { birthday ->
                val initSelectedDate = date ?: LocalDate.now()
                AppUtils.showDatePickerInRange(this, initSelectedDate, birthday, LocalDate.now()) {
                    date = it
                    tvRecordDateAdd.text = it.toString()
                }
            }
        }
        // Requests a menu rebuild after baby and forEdit have been set; shouldShowMenu reads both.
        invalidateOptionsMenu()
    }

    override fun onPause() {
        super.onPause()
        AppUtils.hideKeyboard(etRecordHeight)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Handler() binds to the looper of the calling thread, which is the main thread here, so
        // the delayed keyboard call runs on the UI thread.
        Handler().postDelayed({ AppUtils.showKeyboard(etRecordHeight) }, 300)
    }


    /**
     * Only an admin editing an existing record gets the delete menu; every other case returns
     * false.
     */
    override fun shouldShowMenu(menu: Menu): Boolean {
        if (baby?.isUserAdmin == true && forEdit) {
            menuInflater.inflate(R.menu.menu_delete_hide, menu)
            return true
        }
        return false
    }

    /**
     * In edit mode the user leaves at once only if both fields still parse to the record's stored
     * values. For example, a stored height of 70.0 with text '70.0' matches, but a cleared field
     * parses to null and triggers the prompt. 'Give up' dismisses and leaves, while the positive
     * button only dismisses and stays.
     */
    override fun onNavigateBack() {
        record?.let { record ->
            if (record.height == etRecordHeight.text.toString().toFloatOrNull() &&
                    record.weight == etRecordWeight.text.toString().toFloatOrNull()) {
                super.onNavigateBack()
            } else {
                AlertDialog.Builder(this)
                        .setMessage(R.string.tip_edit_record)
                        .setPositiveButton(R.string.continue_record, ContinueRecordListener())
                        .setNegativeButton(R.string.give_up) { dialog, _ ->
                            dialog.dismiss()
                            super.onNavigateBack()
                        }
                        .show()
            }
        } ?: {
            // The lambda after ?: is invoked by the trailing (), and only when record is null,
            // because the let block above always yields Unit. In add mode, any non-empty field
            // triggers the prompt.
            if (etRecordHeight.text.isNotEmpty() || etRecordWeight.text.isNotEmpty()) {
                AlertDialog.Builder(this)
                        .setMessage(R.string.tip_edit_record)
                        .setPositiveButton(R.string.continue_record, ContinueRecordBackupListener())
                        .setNegativeButton(R.string.give_up) { dialog, _ ->
                            dialog.dismiss()
                            super.onNavigateBack()
                        }
                        .show()
            } else {
                super.onNavigateBack()
            }
        }()

    }

    /**
     * 检验数据有效区间
     */
    private fun isValidRange(rangeH: JSONArray?, rangeW: JSONArray?, height: Float, weight: Float): Boolean {

        // Both !! assertions rely on the save callback having checked the birthday and on onCreate
        // having set date. The local named today holds the record's target date, so days counts
        // from birth to that date.
        val birthDate = baby?.birthDayAsLocalDate!!
        val today = date!!
        val days = TimeUtils.daysBetween(birthDate, today)

        // Records more than 2190 days (6 * 365) after birth are refused with a hint and are not
        // saved.
        if (days > 6 * 365) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.record_hint)
                    .setPositiveButton(R.string.known, HintDismissListener())
                    .show()
            return false
        }

        val gender = baby?.getGender()
        // Both tables are read at the same month index; an index past the end of an array gives
        // null, so that check is skipped.
        val rangeHObj = rangeH?.optJSONObject(TimeUtils.daysToMonths(days))
        val rangeWObj = rangeW?.optJSONObject(TimeUtils.daysToMonths(days))

        // An unknown sex accepts any value. Girls use the gh/gl bounds and every other sex uses
        // bh/bl. Height is checked before weight, so when both are out of range only the height
        // warning appears. A bound pair is enforced only when both strings parse; for example, gl
        // '45.6' and gh '55.8' reject a height of 60 and show the height warning.
        when (gender) {
            null -> return true
            Sex.girl -> {
                val heightHigher = rangeHObj?.optString("gh")?.toFloatOrNull()
                val heightLower = rangeHObj?.optString("gl")?.toFloatOrNull()
                if (heightHigher != null && heightLower != null) {
                    if (height > heightHigher || height < heightLower) {
                        showRangeWarning(height, weight, true)
                        return false
                    }
                }
                val weightHigher = rangeWObj?.optString("gh")?.toFloatOrNull()
                val weightLower = rangeWObj?.optString("gl")?.toFloatOrNull()
                if (weightHigher != null && weightLower != null) {
                    if (weight > weightHigher || weight < weightLower) {
                        showRangeWarning(height, weight, false)
                        return false
                    }
                }
                return true
            }
            else -> {
                val heightHigher = rangeHObj?.optString("bh")?.toFloatOrNull()
                val heightLower = rangeHObj?.optString("bl")?.toFloatOrNull()
                if (heightHigher != null && heightLower != null) {
                    if (height > heightHigher || height < heightLower) {
                        showRangeWarning(height, weight, true)
                        return false
                    }
                }
                val weightHigher = rangeWObj?.optString("bh")?.toFloatOrNull()
                val weightLower = rangeWObj?.optString("bl")?.toFloatOrNull()
                if (weightHigher != null && weightLower != null) {
                    if (weight > weightHigher || weight < weightLower) {
                        showRangeWarning(height, weight, false)
                        return false
                    }
                }
                return true
            }
        }
    }

    /**
     * Lets the user go back and re-check, reopening the keyboard on height when
     * isHeightHigherOrLower is true and on weight otherwise. The other choice saves the
     * out-of-range values as entered.
     */
    private fun showRangeWarning(height: Float, weight: Float, isHeightHigherOrLower: Boolean) {
        AlertDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(R.string.tip_range_check)
                .setPositiveButton(R.string.check_again) { dialogInterface, _ ->
                    val focusView = if (isHeightHigherOrLower) etRecordHeight else etRecordWeight
                    AppUtils.showKeyboard(focusView)
                    dialogInterface.dismiss()
                }
                .setNegativeButton(R.string.ok) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    saveRecord(height, weight)
                }.show()
    }


    /**
     * Editing changes the BabyRecord deserialized from the intent before sending it, so the
     * success callback hands the updated object to GrowthRecordManager. Adding builds a new Record
     * with the ISO date and a timestamp formatted as yyyy-MM-dd HH:mm:ss Z.
     */
    private fun saveRecord(height: Float, weight: Float) {
        if (forEdit) {
            val babyRecord = record ?: return
            babyRecord.apply {
                this.height = height
                this.weight = weight
                targetDate = date?.toString()
            }
            // Error code 5 shows the tip_wrong_record_date string; any other code shows the
            // message returned with the error.
            api.editRecord(babyRecord)
                    .bindLifecycle(this)
                    .subscribeInternal(true, this, EditRecordSuccessCallback(babyRecord, this, height, weight), { code, message ->
                        if (code == 5) {
                            showSnackbarRes(R.string.tip_wrong_record_date)
                        } else {
                            showSnackbar(message)
                        }
                    })
        } else {
            val babyId = babyId
            val date = date.toString()
            val ts = DateTime.now().toString("yyyy-MM-dd HH:mm:ss Z")

            // The record returned in the result, not the local values, goes to
            // GrowthRecordManager. The result code is set and the activity finishes only when baby
            // was loaded.
            api.addRecord(Record(babyId, height, weight, date, ts))
                    .bindLifecycle(this)
                    .subscribeInternal(true, this, { result ->
                        baby?.let {
                            GrowthRecordManager.addGrowthRecord(it.uuid, result.record)
                            AnalyticsTracker.logEvent(this, AnalyticsEvent.hw_record_s)
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }, { code, message ->
                        if (code == 5) {
                            showSnackbarRes(R.string.tip_wrong_record_date)
                        } else {
                            showSnackbar(message)
                        }
                    })
        }
    }

    /**
     * Only dismisses its dialog. The other DialogInterface.OnClickListener classes below do the
     * same and differ only in which dialog uses them.
     */
    class HintDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Success handler for editRecord, passed as a function value. It refreshes the cached growth
     * record when the baby has a uuid, then finishes the activity with RESULT_OK.
     */
    class EditRecordSuccessCallback(private val record: BabyRecord,
                                    private val activity: EditRecordActivity,
                                    height: Float,
                                    weight: Float) : (BaseResult) -> Unit {
        override fun invoke(result: BaseResult) {
            activity.baby?.let {
                val uuid = it.uuid
                if (uuid != null) {
                    GrowthRecordManager.updateGrowthRecord(uuid, record)
                }
            }
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }

    class ContinueRecordListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Used by the add-mode leave prompt; pressing it keeps the user on the form.
     */
    class ContinueRecordBackupListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    class RequiredFieldDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    class ZeroValueDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }


    /**
     * Returns true for every item, so any selection counts as handled. Delete asks for
     * confirmation, and if the record or its id is null the dialog is only dismissed. On success
     * GrowthRecordManager is told of the deletion and the activity finishes with RESULT_OK; on
     * failure the error message is shown.
     */
    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_delete) {
            AlertDialog.Builder(this)
                    .setMessage(R.string.ensure_delete_record)
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        record?.apply {
                            id?.let { reportId ->
                                api.removeRecord(reportId)
                                        .bindLifecycle(this@EditRecordActivity)
                                        .subscribeInternal(true, this@EditRecordActivity, {
                                            baby?.let {
                                                val uuid = it.uuid
                                                // Copied to a local so the null check smart-casts
                                                // for the notify call.
                                                val rec = record
                                                if (uuid != null && rec != null) {
                                                    GrowthRecordManager
                                                            .notifyGrowthRecordDeleted(uuid, rec)
                                                }
                                            }
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }, { _, message ->
                                            showSnackbar(message)
                                        })
                            } ?: dialog.dismiss()
                        } ?: dialog.dismiss()
                    }
                    .setNegativeButton(R.string.cancel, DeleteCancelListener())
                    .show()
        }

        return true
    }

    /**
     * Cancels deletion by dismissing the confirmation dialog, leaving the record untouched.
     */
    class DeleteCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

}
