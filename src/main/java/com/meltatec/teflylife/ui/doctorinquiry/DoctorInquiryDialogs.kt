/*
 * Shows two doctor-inquiry dialogs built on the app's alert builder. Each dialog inflates its own
 * layout and gives the window a transparent background. The agreement dialog cannot be cancelled.
 * It reports the user's choice through a callback that runs exactly once, when either agree or
 * disagree is tapped while the dialog is showing. The over tip dialog only appears for the
 * inquiry's own patient. It appears once per inquiry id: the id is recorded in InquiryPreferences
 * before showing, and any id already in that stored list is skipped.
 */
package com.meltatec.teflylife.ui.doctorinquiry

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.DoctorInquiry
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R

object DoctorInquiryDialogs {

    /** 议协议弹窗 */
    fun showAgreementDialog(
        activity: Activity,
        callBack: ((Boolean) -> Unit)
    ){
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_doctor_inquiry_agreement,null,false)
        val builder = activity.createAlertBuilder()
            .setView(dialogView)
        val alertDialog = builder.create().apply {
            // With both cancel paths disabled, the dialog can only close through the agree or
            // disagree buttons, so the callback always receives an answer.
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
        dialogView.findViewById<TextView>(ViewIds.tvCheckMoreAgreement).setText(R.string.check)
        val string = SpannableString(ResourceUtils.getString( R.string.more_doctor_inquiry_agreement))
        // The span colours the whole appended text. Its onClick is empty, so tapping opens the web
        // page through the TextView's own throttled click listener.
        string.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(activity, R.color.colorPrimaryPast)
            }

            override fun onClick(widget: View) {

            }
        }, 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialogView.findViewById<TextView>(ViewIds.tvCheckMoreAgreement).append(string)
        dialogView.findViewById<TextView>(ViewIds.tvCheckMoreAgreement).setOnThrottledClick {
            AppNavigator.startWebView(activity,"https://cdn-media.example/shared_files/html/patient_inquiry_ysxy_201902210712.html")
        }

        dialogView.findViewById<TextView>(ViewIds.tvDisAgree).setOnThrottledClick {
            //点击不同意
            if (alertDialog.isShowing) {
                alertDialog.dismiss()
                callBack(false)
            }
        }
        dialogView.findViewById<TextView>(ViewIds.tvAgree).setOnThrottledClick {
            if (alertDialog.isShowing) {
                alertDialog.dismiss()
                callBack(true)
            }
        }
        alertDialog.window?.apply{
            setBackgroundDrawableResource(R.color.transparent)
        }

        alertDialog.show()
    }

    fun showOverTipDialog(activity: Activity, helper: InquiryPreferences, doctorInquiry: DoctorInquiry) {
        // The method returns unless the inquiry's patient id equals the current user id.
        if (doctorInquiry.patient?.id!= UserHelper.getInstance().getUserId()){
            return
        }
        val inquiryId = doctorInquiry.id?:return
        val shownInquiryIds = helper.getShownOverTipIds()
        // Stored ids form a comma list such as ",a1,b2". The empty first piece produced by split
        // never equals a real id.
        if (shownInquiryIds != null && shownInquiryIds.split(",").map { it.trim() }.contains(inquiryId)) {
            return
        }
        // The id is saved before the dialog is shown, so the tip is not repeated for that inquiry
        // even if OK is never tapped.
        helper.addOverTipId(inquiryId)
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_doctor_inquiry_over_tip,null,false)
        val builder = activity.createAlertBuilder()
            .setView(dialogView)
        val alertDialog = builder.create()
        dialogView.findViewById<TextView>(ViewIds.tvOk).setOnThrottledClick {
            if (alertDialog.isShowing) {
                alertDialog.dismiss()
            }
        }
        alertDialog.window?.apply {
            setBackgroundDrawableResource(R.color.transparent)
        }
        alertDialog.show()
    }
}
