/*
 * Phone number editing screen that raises the keyboard on the number field shortly after opening
 * and asks for confirmation before leaving when prefix and number are both filled and their
 * concatenation differs from originalPhoneNum.
 */
package com.meltatec.teflylife.ui.personal

import android.os.Bundle
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.utils.AppUtils
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_edit_user_phone_num.*
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import unnamed.bindLifecycle
import java.util.concurrent.TimeUnit

internal class EditUserPhoneNumActivity : ToolbarActivity(){

    /**
     * Loaded on first access through MySelfProvider, which throws if no user can be loaded.
     */
    private val mySelf: MySelf by lazy(MySelfProvider)

    /**
     * Compared with prefix plus number in onBackPressed to decide whether the leave confirmation
     * is shown.
     */
    private var originalPhoneNum: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_phone_num)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.phone_number)

        // The 300 ms delay runs off the main thread and observeOn brings accept back to it, so the
        // keyboard is requested after the layout has had time to settle.
        Observable.just(1).delay(300, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(this)
                .subscribe(object: Consumer<Int> {
                    override fun accept(t: Int) {
                        AppUtils.showKeyboard(etPhoneNum)
                        // Moves the cursor to the end of any existing text; an empty field is left
                        // as it is.
                        if (etPhoneNum.text.toString().isNotEmpty()) {
                            etPhoneNum.setSelection(etPhoneNum.text.toString().length)
                        }
                    }
                })
    }

    override fun onBackPressed() {
        if (!etPhoneNumPrefix.text.isNullOrEmpty() && !etPhoneNum.text.isNullOrEmpty() && etPhoneNumPrefix.text.toString() + etPhoneNum.text.toString() != originalPhoneNum){
            createAlertBuilder(this).apply {
                setMessage(R.string.phone_number_modified_tips)
                setPositiveButton(R.string.sure) { dialog, _ ->
                    dialog.dismiss()
                    // Qualified super is required: inside the lambda a plain onBackPressed call
                    // would reach this override again and show the alert once more.
                    super@EditUserPhoneNumActivity.onBackPressed()
                }
                setNegativeButton(R.string.cancel, DismissClickListener)
            }.show()
            return
        }
        super.onBackPressed()
    }
}
