/*
 * Renders a timeline header for one baby and an upload-status strip beneath it. setBaby fills in
 * the age, name, avatar, background and invite guide dot, and wires the navigation taps only when
 * the baby has a non-empty id. bindUploadStatus draws the strip for one UploadStatus and, in the
 * failed, waiting and wifi-only states, sends a tap to startUpload. startUpload picks a path from
 * the network state and calls startSync, which resets the strip to 0% and starts SyncService two
 * seconds later using the baby stored by setBaby.
 */
package com.meltatec.teflylife.ui.timeline.widget

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.App
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.PostUploadSettings
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.service.SyncStatusInfo
import com.meltatec.teflylife.service.UploadStatus
import com.meltatec.teflylife.ui.common.ParentType
import com.meltatec.teflylife.ui.common.ageSinceToday
import com.meltatec.teflylife.ui.timeline.ParentFlagStore
import com.meltatec.teflylife.ui.timeline.TimelineFragment
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.NetworkUtils
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.UnitFormatter
import kotlinx.android.synthetic.main.header_time_line.view.*

class TimelineHeaderView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    // Null until setBaby runs. startSync reads its id later, so an upload started before setBaby
    // skips the per-baby sync.
    private var baby: Baby? = null
    var listener: TimelinePostItem? = null

    init {
        // Attaches the header layout to this view, so the synthetic view references used below
        // resolve to its children.
        inflate(context, R.layout.header_time_line, this)
    }

    fun setBaby(baby: Baby) {
        this.baby = baby
        this.baby?.let {
            // If there is no birthday the text is set to null, which clears the previous age.
            tvBabyAgeDesc.text = it.birthDayAsLocalDate?.let { bd -> ageSinceToday(bd) }
            tvTimeHeaderTip.text = it.name?.trim()
            ivBabyAvatar.setImageURI(it.avatar)
            ivTimelineHeaderBg.setImageURI(it.background)
            // The dot shows only while the first-time guide for this baby's uuid and the
            // "invite_tips_guide" key is still enabled and the baby has uploaded something.
            ivRedGuide.setVisibleOrGone {
                GuideConfig.shouldShowBabyFirstGuide(baby.uuid, "invite_tips_guide") && baby.hasUploaded()
            }

            // All the listeners below dereference baby.id with !!, so this return keeps them from
            // running with no id. The texts and images above are still updated.
            if (it.id.isNullOrEmpty()) return

            btnBabyEvents.setOnThrottledClick {
                AnalyticsTracker.logEvent(context, AnalyticsEvent.bms_enter)
                AppNavigator.startBabyEvents(it.context, baby.id!!)
            }
            btnFriendsInRelation.setOnThrottledClick {
                AnalyticsTracker.logEvent(context, AnalyticsEvent.invite_enter)
                val ctx = context
                // Opening the parents group for a result needs an Activity. With any other context
                // the tap only logs the event, and the flag and badge stay unchanged.
                if (ctx is Activity) {
                    // The flag is cleared before leaving and the badge is hidden here. It stays
                    // hidden on later binds until the store sets the flag again.
                    ParentFlagStore.setNewParentFlag(baby.id!!, false)
                    AppNavigator.startParentsGroupForResult(
                        ctx,
                        baby.id!!,
                        TimelineFragment.parentsGroupRequest.code
                    )
                    tvNewParentTimeLine.visibility = View.GONE
                }
            }

            tvDevRecord.setOnThrottledClick {
                AppNavigator.startDevRecord(context, baby.id!!)
                AnalyticsTracker.logEvent(context, AnalyticsEvent.hw_click)
            }

            btnHeaderVaccines.setOnThrottledClick {
                // Vaccines open only when the baby's sync status is none. Otherwise the tap is
                // ignored without feedback.
                if (baby.syncStatus != SyncStatus.none) return@setOnThrottledClick
                AppNavigator.startVaccines(context, baby.id!!)
                AnalyticsTracker.logEvent(context, AnalyticsEvent.vaccine_enter)
            }

            layoutInvite.setOnThrottledClick {
                // The guide is disabled for good only if the dot was actually showing. It is
                // hidden in either case.
                if (ivRedGuide.visibility == View.VISIBLE) {
                    GuideConfig.disableBabyFirstGuide(baby.uuid, "invite_tips_guide")
                }
                ivRedGuide.visibility = View.GONE
                AnalyticsTracker.logEvent(context, AnalyticsEvent.invite_family)
                AnalyticsTracker.logEventWithArguments(context, AnalyticsEvent.invite_family_all, Argument("type", "0"))
                AppNavigator.startInvitation(
                    it.context,
                    baby.id!!,
                    ParentType.other.value
                )
            }

            tvBabyFood.setOnThrottledClick {
                AnalyticsTracker.logEvent(context, AnalyticsEvent.food_enter)
                AppNavigator.startBabyFoodOptional(context, baby.uuid)
            }

            // The avatar and the age text both open the baby detail screen.
            ivBabyAvatar.setOnClickListener {
                AppNavigator.startBabyDetail(context, baby.id!!)
            }

            tvBabyAgeDesc.setOnThrottledClick {
                AppNavigator.startBabyDetail(context, baby.id!!)
            }

            // The new-parent badge follows the stored flag for this id. When the flag is set,
            // tapping it does the same work as the friends button.
            tvNewParentTimeLine.apply {
                if (ParentFlagStore.isNewParentFlag(baby.id!!)) {
                    visibility = View.VISIBLE
                    setOnThrottledClick {
                        val ctx = this@TimelineHeaderView.context
                        if (ctx is Activity) {
                            ParentFlagStore.setNewParentFlag(baby.id!!, false)
                            AppNavigator.startParentsGroupForResult(
                                ctx,
                                baby.id!!,
                                TimelineFragment.parentsGroupRequest.code
                            )
                            this@TimelineHeaderView.tvNewParentTimeLine.visibility = View.GONE
                        }
                    }
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    fun setIsRefreshing(isRefreshing: Boolean) {
        if (isRefreshing) {
            // The spinner overlays the avatar while a refresh runs.
            pbLoadingOnAvatar.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the spinner's space in the layout, so the header does not shift when
            // refreshing stops.
            pbLoadingOnAvatar.visibility = View.INVISIBLE
        }
    }

    fun bindUploadStatus(uss: SyncStatusInfo?) {
        // A null status hides the whole strip.
        if (uss == null) {
            layoutUploadStatus.visibility = View.GONE
            return
        }
        layoutUploadStatus.visibility = View.VISIBLE
        // Resets the offset left by hideUploadStatusRunnable. Without it, a new status after a
        // completed upload would stay slid off screen.
        layoutUploadStatus.translationX = 0F
        // The icon and the progress bar are mutually exclusive: the bar shows only while
        // synchronizing.
        ivUploadStatus.setGoneWhen { uss.status == UploadStatus.Synchronizing }
        pbPostUpload.setGoneWhen { uss.status != UploadStatus.Synchronizing }

        when (uss.status) {
            UploadStatus.Synchronizing -> {
                tvPostUploadStatus.text =
                    ResourceUtils.getFormattedString(R.string.upload_progress_format, uss.progress)
                tvPostUploadStatus.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAccentPast
                    )
                )
                // Removes the tap handler so taps during a sync cannot start another upload.
                layoutUploadStatus.setOnClickListener(null)
            }
            UploadStatus.Complete -> {
                ivUploadStatus.setImageResource(R.drawable.ic_upload_success)
                tvPostUploadStatus.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAccentPast
                    )
                )
                tvPostUploadStatus.setText(R.string.sync_post_success)
                // The strip stays VISIBLE and is slid away one second later rather than hidden.
                postDelayed(hideUploadStatusRunnable, 1000)
                layoutUploadStatus.setOnClickListener(null)
            }
            UploadStatus.Error -> {
                ivUploadStatus.setImageResource(R.drawable.ic_upload_failed)
                tvPostUploadStatus.setTextColor(ContextCompat.getColor(context, R.color.red))
                // Shows the error count through UnitFormatter. Tapping retries via startUpload.
                tvPostUploadStatus.text = ResourceUtils.getFormattedString(
                    R.string.click_continue_upload,
                    UnitFormatter.formatUnitItem(context, uss.errorCount)
                )
                layoutUploadStatus.setOnThrottledClick {
                    startUpload()
                }
            }
            UploadStatus.WaitToUpload -> {
                ivUploadStatus.setImageResource(R.drawable.ic_alert)
                tvPostUploadStatus.setTextColor(ContextCompat.getColor(context, R.color.color_f90))
                // Waiting uploads also format uss.errorCount into the message.
                tvPostUploadStatus.text = ResourceUtils.getFormattedString(
                    R.string.waiting_to_upload_posts_info,
                    UnitFormatter.formatUnitItem(context, uss.errorCount)
                )
                layoutUploadStatus.setOnThrottledClick {
                    startUpload()
                }
            }
            UploadStatus.NeedWifi -> {
                ivUploadStatus.setImageResource(R.drawable.ic_alert)
                tvPostUploadStatus.setTextColor(ContextCompat.getColor(context, R.color.color_f90))
                // The message explains that the device is on mobile data while uploads are set to
                // wifi only. A tap lets startUpload ask again.
                tvPostUploadStatus.setText(R.string.current_in_3g_but_your_setting_is_only_wifi)
                layoutUploadStatus.setOnThrottledClick {
                    startUpload()
                }
            }
        }
    }

    // Reads the strip's width at run time and slides it one full width off the leading edge. For
    // example, a 300 px strip moves to -300 in left-to-right layouts and to +300 in right-to-left
    // layouts, over 300 ms with deceleration.
    private val hideUploadStatusRunnable = Runnable {
        val targetX = if (App.isRightToLeft()) {
            layoutUploadStatus.width.toFloat()
        } else {
            -layoutUploadStatus.width.toFloat()
        }
        layoutUploadStatus.animate()
            .translationX(targetX)
            .setDuration(300)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    // Wifi uploads right away; mobile data asks first when uploads are limited to wifi; offline only explains.
    private fun startUpload() {
        // Wifi is checked first, so when both wifi and mobile data report connected, the upload
        // starts without a prompt.
        when {
            NetworkUtils.isWifiConnected(context) -> startSync()
            NetworkUtils.isMobileDataConnected(context) -> if (PostUploadSettings.isUploadOnlyWifi()) {
                createAlertBuilder(context).apply {
                    setMessage(R.string.current_in_3g_if_your_insist_upload)
                    // Confirming on mobile data passes true, which takes the per-baby sync path in
                    // startSync.
                    setPositiveButton(R.string.sure) { d, _ ->
                        d.dismiss()
                        startSync(true)
                    }
                    setNegativeButton(R.string.cancel, CancelDialogClickListener)
                    show()
                }
            } else startSync()
            else -> createAlertBuilder(context).apply {
                // With neither connection the dialog only informs the user, and nothing is
                // started.
                setMessage(R.string.upload_baby_post_with_no_connection_tips)
                setPositiveButton(R.string.ok, OkDialogClickListener)
                show()
            }
        }
    }

    // A dismiss-only listener kept as a singleton so every dialog shares one instance.
    // CancelDialogClickListener below behaves the same way.
    private object OkDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object CancelDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    // Resets the strip to a synchronizing look at 0% right away, before the service has started,
    // so the tap gets immediate feedback.
    private fun startSync(withConnection: Boolean = false) {
        pbPostUpload.visibility = View.VISIBLE
        ivUploadStatus.visibility = View.GONE
        tvPostUploadStatus.setOnClickListener(null)
        tvPostUploadStatus.text = ResourceUtils.getFormattedString(R.string.upload_progress_format, 0)
        tvPostUploadStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccentPast))

        // With true, only this baby is synced, and only if a baby with an id has been set;
        // otherwise nothing starts after the reset. With false, the general baby upload starts.
        // Both run after a 2000 ms delay posted on this view.
        if (withConnection) {
            baby?.id?.let {
                postDelayed({
                    SyncService.startForBaby(context, it)
                }, 2000)
            }
        } else {
            postDelayed({
                SyncService.startBabyUpload(context)
            }, 2000)
        }
    }
}
