/*
 * Shows a popup for choosing how to create a post: photos, diary, camera or video. Each option
 * logs an analytics event, starts its flow through the app navigator or the camera callback, then
 * dismisses the popup. The photo option needs a request code from the bundle passed to
 * createContentView. The video option also retires the one-time video guide label.
 */
package com.meltatec.teflylife.ui.timeline.widget

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.ui.imageselector.ImageSelectorConfig
import com.meltatec.teflylife.ui.widget.BaseHeadPopup
import com.meltatec.teflylife.utils.GuideConfig
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.onemenaapp.teflylife.R

class SelectPostDialog(
    activity: Activity,
    savedInstanceState: Bundle?,
    private val babyUUID: String,
    private val cameraCallback: () -> Unit,
    private val showDiary: Boolean = false
) : BaseHeadPopup(activity, savedInstanceState) {
    override fun getNavigationBarHeight(): Int {
        return activity.dpToPx(10.0f).toInt()
    }

    override fun getStatusBarHeight(): Int {
        return activity.dpToPx(30.0f).toInt()
    }

    override fun createContentView(savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_select_post, null, false)

        // A missing key falls back to -1, and so does a null bundle, so either case throws here
        // before any view is wired.
        val requestCode = savedInstanceState?.getInt("select_photos_request_code", -1) ?: -1
        if (requestCode < 0) {
            throw IllegalArgumentException("require select_photos_request_code")
        }

        val tvVideoGuide: TextView = view.findViewById(ViewIds.tvVideoGuide)
        // The label shows only while the upload_video_new_guide key is still enabled; the video
        // option below disables that key.
        tvVideoGuide.setVisibleOrGone {
            GuideConfig.shouldShowGuideKey("upload_video_new_guide")
        }

        //图片
        val layoutPhotoPost: LinearLayout = view.findViewById(ViewIds.layoutPhotoPost)
        layoutPhotoPost.setOnThrottledClick {
            AnalyticsTracker.logEvent(activity, AnalyticsEvent.upload_pic)
            // The request code read from the bundle is handed to the image selector here, and this
            // is the only option that uses it.
            AppNavigator.startImageSelector(
                activity,
                requestCode,
                ImageSelectorConfig(99, true), false
            )
            dismiss()
        }
        //日记
        val layoutDiaryPost: LinearLayout = view.findViewById(ViewIds.layoutDiaryPost)
        layoutDiaryPost.setOnThrottledClick {
            AnalyticsTracker.logEvent(activity, AnalyticsEvent.upload_diary)
            // Opens the post flow for this baby with an empty array and null, forwarding
            // showDiary.
            AppNavigator.startAddImagePost(activity, babyUUID, arrayOf(), null, showDiary)
            dismiss()
        }

        //相机
        val layoutCameraPost: LinearLayout = view.findViewById(ViewIds.layoutCameraPost)
        layoutCameraPost.setOnThrottledClick {
            AnalyticsTracker.logEvent(activity, AnalyticsEvent.upload_camera)
            // The camera is not launched here; the owner decides what happens through
            // cameraCallback.
            cameraCallback.invoke()
            dismiss()
        }
        //视频
        val layoutVideoPost: LinearLayout = view.findViewById(ViewIds.layoutVideoPost)
        layoutVideoPost.setOnThrottledClick {
            // The first tap on video turns the guide key off, so later popups hide the guide
            // label.
            if (GuideConfig.shouldShowGuideKey("upload_video_new_guide")) {
                GuideConfig.disableGuideKey("upload_video_new_guide")
            }
            AnalyticsTracker.logEvent(activity, AnalyticsEvent.upload_video)
            AppNavigator.startVideoSelectorForBaby(activity, babyUUID, 0)
            dismiss()
        }
        //关闭
        val ivClose: ImageView = view.findViewById(ViewIds.ivClose)
        ivClose.setOnThrottledClick {
            dismiss()
        }

        // Below API level 18 the video option is removed entirely, even though its click handler
        // was already set.
        if (Build.VERSION.SDK_INT < 18) {
            val layoutVideoPost: LinearLayout = view.findViewById(ViewIds.layoutVideoPost)
            layoutVideoPost.visibility = View.GONE
        }

        return view
    }
}
