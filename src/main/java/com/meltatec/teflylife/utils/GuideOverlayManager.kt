/*
 * Shows overlays from the MaterialShowcaseView library that highlight a view for a given
 * GuideType. Each manager instance builds at most one overlay per type, on the first request, and
 * reuses it afterwards, so the target view, text and styling are fixed by that first call. Every
 * overlay goes through showOverlay, which skips one already on screen. The class reads and writes
 * no seen flags, so deciding whether a guide should appear at all rests with the caller.
 */
package com.meltatec.teflylife.utils

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import com.onemenaapp.teflylife.R
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape
import uk.co.deanwild.materialshowcaseview.target.ViewTarget

class GuideOverlayManager {

    // 缓存各类引导视图，每种只创建一次
    private var inviteTimelineGuide: MaterialShowcaseView? = null
    private var addPhotoGuide: MaterialShowcaseView? = null
    private var invitePeopleGuide: MaterialShowcaseView? = null
    private var addRecordGuide: MaterialShowcaseView? = null

    fun showGuide(activity: Activity, view: View, guide: GuideType) {
        when (guide) {
            GuideType.firstEnterInviteTimeLine -> {
                // Later calls with a different view still show this cached overlay, aimed at the
                // first view.
                if (inviteTimelineGuide == null) {
                    val builder = MaterialShowcaseView.Builder(activity)
                    // Touching anywhere dismisses this overlay, but setDismissOnTargetTouch(false)
                    // below keeps taps on the highlighted target from dismissing it.
                    builder.setDismissOnTouch(true)
                    builder.setTargetTouchable(true)
                    builder.setMaskColour(ContextCompat.getColor(activity, R.color.black_alpha_60))
                    builder.setTarget(view)
                    builder.setDismissOnTargetTouch(false)
                    builder.setDismissText(ResourceUtils.getString3(R.string.known))
                    // RectangleShape outlines the target as a rectangle instead of the library's
                    // default circle.
                    builder.setShape(RectangleShape())
                    builder.renderOverNavigationBar()
                    builder.setContentText(ResourceUtils.getString3(R.string.go_complete_your_info_let_parent_know_you_come))
                    inviteTimelineGuide = builder.build()
                }
                showOverlay(activity, inviteTimelineGuide)
            }

            GuideType.addPhoto -> {

                if (addPhotoGuide == null) {
                    val builder = MaterialShowcaseView.Builder(activity)
                    builder.setDismissOnTouch(true)
                    builder.setTargetTouchable(true)
                    builder.setMaskColour(ContextCompat.getColor(activity, R.color.black_alpha_60))
                    builder.setTarget(view)
                    builder.renderOverNavigationBar()
                    builder.setContentText(ResourceUtils.getString3(R.string.add_photo_guide))
                    addPhotoGuide = builder.build()
                }
                showOverlay(activity, addPhotoGuide)
            }

            GuideType.invitePeople -> {
                if (invitePeopleGuide == null) {
                    val builder = MaterialShowcaseView.Builder(activity)
                    builder.setDismissOnTouch(true)
                    builder.setTargetTouchable(true)
                    builder.setMaskColour(ContextCompat.getColor(activity, R.color.black_alpha_60))
                    // Here the view is wrapped in ViewTarget explicitly, while the other cases
                    // hand the raw view to setTarget.
                    builder.setTarget(ViewTarget(view))
                    builder.renderOverNavigationBar()
                    builder.setGravity(1)
                    builder.setContentText(ResourceUtils.getString3(R.string.come_to_invite_family_to_user))
                    invitePeopleGuide = builder.build()
                }
                showOverlay(activity, invitePeopleGuide)
            }


            GuideType.addRecord -> {
                if (addRecordGuide == null) {
                    val builder = MaterialShowcaseView.Builder(activity)
                    builder.setDismissOnTouch(true)
                    builder.setTargetTouchable(true)
                    builder.setMaskColour(ContextCompat.getColor(activity, R.color.black_alpha_60))
                    builder.setTarget(view)
                    builder.renderOverNavigationBar()
                    builder.setGravity(3)
                    builder.setIcon(R.drawable.ic_curl_arrow)
                    // This overlay shows an icon, is not animated and has no dismiss button, so
                    // only a touch closes it.
                    builder.setAnimated(false)
                    builder.setShowIcon(true)
                    builder.setShowDismissButton(false)
                    // Unlike the other cases, the text is passed as a string resource id, not a
                    // resolved string.
                    builder.setContentText(R.string.click_here_to_add_record)
                    addRecordGuide = builder.build()
                }
                showOverlay(activity, addRecordGuide)
            }
        }
    }

    /**
     * 统一显示叠层的方法，如果叠层已经显示，则不再重复显示。
     */
    private fun showOverlay(activity: Activity, mb: MaterialShowcaseView?) {
        // The null check covers the nullable cache fields, and isShown keeps a visible overlay
        // from being shown a second time.
        if (mb != null && !mb.isShown) {
            mb.show(activity)
        }
    }



}
