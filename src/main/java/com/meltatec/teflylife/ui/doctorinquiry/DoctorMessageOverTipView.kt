/*
 * Renders a countdown, updated once per second, of the time left until an inquiry ends, built from
 * hour, minute and second phrases. setData computes and caps the remaining seconds and starts the
 * tick. Each tick formats the text, decrements and reschedules itself until the time runs out or
 * the inquiry's status is over, then shows the ended message. Detaching from the window cancels
 * the pending tick.
 */
package com.meltatec.teflylife.ui.doctorinquiry

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.meltatec.teflylife.data.model.DoctorInquiry
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R

class DoctorMessageOverTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {
    /**
     * Drops by one per tick; zero or below means the end has been reached.
     */
    private var remainingSeconds: Long = 0L
    private var inquiry: DoctorInquiry? = null
    private val tickRunnable = Runnable { updateCountdown() }

    override fun onDetachedFromWindow() {
        removeCallbacks(tickRunnable)
        super.onDetachedFromWindow()
    }

    fun setData(doctorInquiry: DoctorInquiry) {
        inquiry = doctorInquiry
        // A null endAt gives 0 minus the current time, a negative value, so the view shows the
        // ended message at once.
        remainingSeconds = ((doctorInquiry.endAt?.time ?: 0L) - System.currentTimeMillis()) / 1000
        // The countdown shows at most one day
        remainingSeconds = Math.min(remainingSeconds, 86400L)
        // Removing any pending tick before posting keeps repeated setData calls from starting two
        // chains that would each decrement the counter.
        removeCallbacks(tickRunnable)
        post(tickRunnable)
    }

    // Shows the time left until the inquiry ends and schedules itself again every second
    private fun updateCountdown() {
        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so the text joins the
        // one-hour phrase, the two-minute phrase and the three-to-ten-seconds format with 5, with
        // the "and" string between them.
        if (remainingSeconds > 0L && inquiry?.status != DoctorInquiry.InquiryStatus.over.name) {
            val hours = remainingSeconds / 3600
            val minutes = remainingSeconds % 3600 / 60
            val secs = remainingSeconds % 3600 % 60
            val sbRemain = StringBuilder()
            // Each unit picks its wording by count: 1, 2, 3 to 10, or 11 and above. The one-day
            // cap allows at most 24 hours.
            if (hours > 0L) {
                if (hours == 1L) {
                    sbRemain.append(ResourceUtils.getString(R.string.an_hour))
                } else if (hours == 2L) {
                    sbRemain.append(ResourceUtils.getString(R.string.two_hours))
                } else if (3L <= hours && 10L >= hours) {
                    sbRemain.append(ResourceUtils.getFormattedString(R.string.three_to_ten_hours, hours))
                } else {
                    sbRemain.append(ResourceUtils.getFormattedString(R.string.eleven_to_infinity_hours, hours))
                }

                // The joining word is added only when a smaller nonzero unit follows.
                if (minutes > 0L || secs > 0L) {
                    sbRemain.append(" ")
                    sbRemain.append(ResourceUtils.getString(R.string.and))
                }
            }

            if (minutes > 0L) {
                if (hours > 0L) {
                    sbRemain.append(" ")
                }

                if (minutes == 1L) {
                    sbRemain.append(ResourceUtils.getString(R.string.a_minute))
                } else if (minutes == 2L) {
                    sbRemain.append(ResourceUtils.getString(R.string.two_minutes))
                } else if (3L <= minutes && 10L >= minutes) {
                    sbRemain.append(ResourceUtils.getFormattedString(R.string.three_to_ten_minutes, minutes))
                } else {
                    sbRemain.append(ResourceUtils.getFormattedString(R.string.eleven_to_infinity_minutes, minutes))
                }

                if (secs > 0L) {
                    sbRemain.append(" ")
                    sbRemain.append(ResourceUtils.getString(R.string.and))
                }
            }

            if (secs > 0L) {
                if (hours > 0L || minutes > 0L) {
                    sbRemain.append(" ")
                }

                if (secs == 1L) {
                    sbRemain.append(ResourceUtils.getString(R.string.a_second))
                } else if (secs == 2L) {
                    sbRemain.append(ResourceUtils.getString(R.string.two_seconds))
                } else if (3L <= secs && 10L >= secs) {
                    sbRemain.append(ResourceUtils.getFormattedString(R.string.three_to_ten_seconds, secs))
                } else {
                    sbRemain.append(ResourceUtils.getFormattedString(R.string.eleven_to_infinity_seconds, secs))
                }
            }

            setText(ResourceUtils.getFormattedString(R.string.doctor_inquiry_distance_to_over_tip, sbRemain.toString()))
            // The text shows the value before this decrement, and the next tick shows one second
            // less.
            --remainingSeconds
            postDelayed(tickRunnable, 1000L)
        } else {
            // This branch posts nothing, so the countdown stops until setData is called again.
            setText(R.string.doctor_inquiry_over_tip)
        }
    }
}
