/*
 * A timeline header view that holds shortcuts to a baby's parent group and milestone events, plus
 * a strip reporting how post uploads are going. Call setBaby first so the shortcuts and the retry
 * path have an id. Then call updateUploadStatus with each SyncStatusInfo: it styles the strip by
 * status and, for statuses the user can act on, makes a tap run checkNetworkAndUpload. That check
 * starts the upload at once, asks for confirmation on mobile data when the Wi-Fi-only setting is
 * on, or reports that there is no connection. Any upload starts after a 2-second delay.
 */
package com.meltatec.teflylife.ui.timeline.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.PostUploadSettings
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setOnThrottledClickAll
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.service.SyncStatusInfo
import com.meltatec.teflylife.service.UploadStatus
import com.meltatec.teflylife.utils.NetworkUtils
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.UnitFormatter
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.item_timeline_header.view.*

class TimelineHeaderView2(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    var listener: TimelinePostItem? = null

    // Kept so startSyncProgress can read the id later, when a retry is confirmed.
    private var baby: Baby? = null

    private val hideStatusRunnable = Runnable {
        // slide the upload status layout out of view
        val onRight = App.isLtr()
        // The slide direction follows App.isLtr(): true moves the layout right by its own
        // width, false moves it left. With a width of 240 px, endX is 240f or -240f.
        val endX = if (onRight) {
            layoutUploadStatus.width.toFloat()
        } else {
            -layoutUploadStatus.width.toFloat()
        }
        layoutUploadStatus.animate().translationX(endX).setDuration(300)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    // Inflates the header layout into this view, which makes the synthetic view references used
    // below usable.
    init {
        View.inflate(context, R.layout.item_timeline_header, this)
    }

    fun setBaby(baby: Baby) {
        this.baby = baby
        // A baby without an id gets no shortcut handlers attached here.
        baby.id?.let { id ->
            // 事件小孩相关 start
            setOnThrottledClickAll(
                ivParentGroup,
                tvParentGroup
            ) {
                AppNavigator.startParentsGroup(context, id)
            }

            setOnThrottledClickAll(
                ivBabyMillstone,
                tvBabyMillstone
            ) {
                AppNavigator.startBabyEvents(context, id)
            }
        }
    }

    // Only re-renders the strip for the given info, exactly as updateUploadStatus does; it does
    // not start a sync by itself.
    fun retryUpload(info: SyncStatusInfo?) = updateUploadStatus(info)

    // A null info hides the strip completely; otherwise the strip is shown and styled according to
    // info.status.
    fun updateUploadStatus(info: SyncStatusInfo?) {
        if (info == null) {
            layoutUploadStatus.visibility = View.GONE
            return
        }
        layoutUploadStatus.visibility = View.VISIBLE
        // Undoes any slide-out left by hideStatusRunnable. Without this reset, a new status would
        // be VISIBLE but still sitting off-screen.
        layoutUploadStatus.translationX = 0f

        // The two predicates are complements, so the progress bar takes the icon's place only
        // while Synchronizing.
        ivUploadStatus.setGoneWhen { info.status == UploadStatus.Synchronizing }
        pbPostUpload.setGoneWhen { info.status != UploadStatus.Synchronizing }

        // For any status not listed, the strip stays visible and keeps the icon, text and click
        // handler from the previous update.
        when (info.status) {
            UploadStatus.NeedWifi -> {
                ivUploadStatus.setImageResource(R.drawable.ic_alert)
                tvPostUploadStatus.setTextColor(ContextCompat.getColor(context, R.color.color_f90))
                tvPostUploadStatus.setText(R.string.current_in_3g_but_your_setting_is_only_wifi)
                // Tapping in this state re-checks the network rather than uploading directly,
                // because the Wi-Fi-only setting may still apply.
                layoutUploadStatus.setOnThrottledClick {
                    checkNetworkAndUpload()
                }
            }
            UploadStatus.Synchronizing -> {
                tvPostUploadStatus.text = ResourceUtils.getFormattedString(R.string.upload_progress_format, info.progress)
                tvPostUploadStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccentPast))
                layoutUploadStatus.setOnClickListener(null)
            }
            UploadStatus.Complete -> {
                ivUploadStatus.setImageResource(R.drawable.ic_upload_success)
                tvPostUploadStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccentPast))
                tvPostUploadStatus.setText(R.string.sync_post_success)
                // One second later the strip slides off-screen. Its visibility stays VISIBLE; only
                // translationX changes.
                postDelayed(hideStatusRunnable, 1000)
                layoutUploadStatus.setOnClickListener(null)
            }
            UploadStatus.Error -> {
                ivUploadStatus.setImageResource(R.drawable.ic_upload_failed)
                tvPostUploadStatus.setTextColor(ContextCompat.getColor(context, R.color.red))
                // Error and WaitToUpload both show info.errorCount, passed through UnitFormatter,
                // as the number of affected items.
                tvPostUploadStatus.text = ResourceUtils.getFormattedString(R.string.click_continue_upload, UnitFormatter.formatUnitItem(context, info.errorCount))
                layoutUploadStatus.setOnThrottledClick {
                    checkNetworkAndUpload()
                }
            }
            UploadStatus.WaitToUpload -> {
                ivUploadStatus.setImageResource(R.drawable.ic_alert)
                tvPostUploadStatus.setTextColor(ContextCompat.getColor(context, R.color.color_f90))
                tvPostUploadStatus.text = ResourceUtils.getFormattedString(R.string.waiting_to_upload_posts_info,
                    UnitFormatter.formatUnitItem(context, info.errorCount))
                layoutUploadStatus.setOnThrottledClick {
                    checkNetworkAndUpload()
                }
            }
            else -> {}
        }
    }

    // Decision order: Wi-Fi means upload now; mobile data with Wi-Fi-only on means ask first, and
    // confirming starts the retry path; mobile data otherwise means upload now; no connection
    // means show a notice only.
    private fun checkNetworkAndUpload() {
        if (NetworkUtils.isWifiConnected(context)) {
            startSyncProgress()
        } else {
            if (NetworkUtils.isMobileDataConnected(context)) {
                if (PostUploadSettings.isUploadOnlyWifi()) {
                    context.createAlertBuilder()
                        .setMessage(R.string.current_in_3g_if_your_insist_upload)
                        .setPositiveButton(R.string.sure) { di, _ ->
                            di.dismiss()
                            startSyncProgress(true)
                        }
                        .setNegativeButton(R.string.cancel) { di, _ ->
                            di.dismiss()
                        }
                        .show()
                } else {
                    startSyncProgress()
                }
            } else {
                context.createAlertBuilder()
                    .setMessage(R.string.upload_baby_post_with_no_connection_tips)
                    .setPositiveButton(R.string.ok) { di, _ ->
                        di.dismiss()
                    }.show()
            }
        }
    }

    // Shows a 0% progress state right away, then schedules the real start 2000 ms later on this
    // view's handler.
    private fun startSyncProgress(retry: Boolean = false) {
        pbPostUpload.visibility = View.VISIBLE
        ivUploadStatus.visibility = View.GONE
        tvPostUploadStatus.setOnClickListener(null)
        tvPostUploadStatus.text = ResourceUtils.getFormattedString(R.string.upload_progress_format, 0)
        tvPostUploadStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccentPast))
        // retry is true only when the user confirms the mobile-data dialog. In that case the
        // upload is started per baby by id, and if no baby id is set, nothing is scheduled.
        if (retry) {
            baby?.id?.let {
                postDelayed(RetrySyncRunnable(it, this), 2000)
            }
        } else {
            // The non-retry path starts the general baby upload, with no baby id passed.
            postDelayed({
                SyncService.startBabyUpload(context)
            }, 2000)
        }
    }

    // Carries the baby id and this header into the delayed call, so it can use header.context when
    // it runs.
    private class RetrySyncRunnable(private val id: String, private val header: TimelineHeaderView2): Runnable {
        override fun run() {
            SyncService.startForBaby(header.context, id)
        }
    }
}
