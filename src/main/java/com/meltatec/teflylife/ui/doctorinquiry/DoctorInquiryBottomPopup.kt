/*
 * Builds the doctor-inquiry bottom popup and configures it from the bundle, the stored daily
 * inquiry count and the current time. When 5 or more inquiries have been sent today, or it is
 * before 9:00 or after 17:00, the popup is in a restricted state. In that state it shows a
 * greeting and a note, toggles the group and line2, and disables the send button. The three click
 * handlers all dismiss the popup. The inquiry-list handler first logs an event, refreshes the
 * unread count and opens the list. The send handler opens inquiry creation for the doctor id
 * passed in the bundle.
 */
package com.meltatec.teflylife.ui.doctorinquiry

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.meltatec.teflylife.ViewIds
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.setInvisibleWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import unnamed.MessageManager
import com.meltatec.teflylife.ui.widget.BasePopup
import com.meltatec.teflylife.utils.DoctorInquiryCounter
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime
import org.joda.time.chrono.ISOChronology
import com.meltatec.teflylife.data.model.name

class DoctorInquiryBottomPopup(activity: Activity, args: Bundle?) :
    BasePopup(activity, args) {

    override fun createView(bundle: Bundle?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_doctor_inquiry_bottom_pop,null,false)
        // With a null bundle, the inflated layout is returned untouched: no texts are set and no
        // click listeners are attached.
        if (bundle != null) {
            // Up to 5 inquiries a day, sent between 9:00 and 17:00
            val showTime = DoctorInquiryCounter.getDoctorInquiryCount()
            var noteStr:String ?= null;
            // The daily-limit note is chosen first, and the time-window note only applies when the
            // count is under 5. So at 18:00 with a count of 5, the limit note is shown.
            if (showTime >= 5) {
                noteStr = ResourceUtils.getString(R.string.doctor_inquiry_count_max_tip)
            }

            val currentDateTime = LocalDateTime.now()
            // Both bounds are today's date at 9:00 and 17:00, and the current time comes from
            // LocalDateTime.now(), so only times within today are compared.
            val startDateTime =
                LocalDate.now().toLocalDateTime(LocalTime(9, 0, 0, 0, ISOChronology.getInstance()))
            val endDateTime =
                LocalDate.now().toLocalDateTime(LocalTime(17, 0, 0, 0, ISOChronology.getInstance()))

            if (showTime < 5) {
                if (currentDateTime.compareTo(startDateTime) < 0 || currentDateTime.compareTo(
                        endDateTime
                    ) > 0
                ) {
                    noteStr = ResourceUtils.getString(R.string.doctor_inquiry_time_tip)
                }
            }
            // The group and line2 both receive the same restricted condition: limit reached,
            // before 9:00 or after 17:00. For example, 17:30 with a count of 2 is restricted, and
            // 12:00 with a count of 4 is not.
            view.findViewById<Group>(ViewIds.group).setVisibleOrGone {
                showTime >= 5 || currentDateTime.compareTo(
                    startDateTime
                ) < 0 || currentDateTime.compareTo(
                    endDateTime
                ) > 0
            }
            view.findViewById<View>(ViewIds.line2).setInvisibleWhen {
                showTime >= 5 || currentDateTime.compareTo(
                    startDateTime
                ) < 0 || currentDateTime.compareTo(
                    endDateTime
                ) > 0
            }
            // Both bounds are strict here. At exactly 9:00:00.000 or 17:00:00.000 the button is
            // disabled, even though the restricted condition above is false.
            view.findViewById<TextView>(ViewIds.tvSend).isEnabled =
                (showTime < 5 && startDateTime.compareTo(
                    currentDateTime
                ) < 0 && currentDateTime.compareTo(endDateTime) < 0)
            if (showTime >= 5 || currentDateTime.compareTo(
                    startDateTime) < 0 || currentDateTime.compareTo(
                    endDateTime) > 0) {
                // The title and note are only set in the restricted state. The greeting uses an
                // empty name when no user is loaded.
                view.findViewById<TextView>(ViewIds.tvTitle).text = ResourceUtils.getFormattedString(R.string.dear_user, UserHelper.getInstance().loadMySelf()?.name?:"")
                view.findViewById<TextView>(ViewIds.tvNote).text = noteStr
            }
            view.findViewById<TextView>(ViewIds.tvInquiryMessage).setOnThrottledClick {
                AnalyticsTracker.logEvent(context,AnalyticsEvent.pop_inquiry_msg_click)
                MessageManager.refreshUnreadCount()
                AppNavigator.startDoctorInquiryList(context)
                dismiss()
            }
            view.findViewById<TextView>(ViewIds.tvSend).setOnThrottledClick {
                // The doctor id is read from the bundle key "id". When it is missing, the tap just
                // closes the popup without logging or navigating.
                val doctorId = bundle.getString("id")
                if (doctorId != null) {
                    AnalyticsTracker.logEvent(context,AnalyticsEvent.pop_send_inquiry_click)
                    AppNavigator.startCreateDoctorInquiry(context,doctorId)
                }
                dismiss()
            }
            view.findViewById<ImageView>(ViewIds.ivClose).setOnThrottledClick {
                dismiss()
            }
        }
        return view
    }



}
