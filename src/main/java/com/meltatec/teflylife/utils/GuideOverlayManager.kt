package com.meltatec.teflylife.utils

import android.app.Activity
import android.view.View
import androidx.core.content.b
import com.onemenaapp.teflylife.R
import unnamed.mb3
import unnamed.qb3
import unnamed.tb3

/**
 * Each overlay is built once per manager and cached. Later calls reuse it, ignoring the activity
 * and view passed then.
 */
class GuideOverlayManager {

    // 缓存各类引导视图，每种只创建一次
    private var inviteTimelineGuide: mb3? = null
    private var addPhotoGuide: mb3? = null
    private var invitePeopleGuide: mb3? = null
    private var addRecordGuide: mb3? = null

    /**
     * A new GuideType needs a branch here, or its guide never shows.
     */
    fun showGuide(activity: Activity, view: View, guide: GuideType) {
        when (guide) {
            GuideType.firstEnterInviteTimeLine -> {
                if (inviteTimelineGuide == null) {
                    val builder = mb3.c(activity)
                    builder.ʽ(true)
                    builder.ʿ(true)
                    builder.ʽ(b.ʻ(activity, R.color.black_alpha_60))
                    builder.ʻ(view)
                    builder.ʾ(false)
                    builder.ʼ(ResourceUtils.getString3(R.string.known))
                    builder.ʻ(qb3())
                    builder.ʼ()
                    builder.ʻ(ResourceUtils.getString3(R.string.go_complete_your_info_let_parent_know_you_come))
                    inviteTimelineGuide = builder.ʻ()
                }
                showOverlay(activity, inviteTimelineGuide)
            }

            GuideType.addPhoto -> {

                if (addPhotoGuide == null) {
                    val builder = mb3.c(activity)
                    builder.ʽ(true)
                    builder.ʿ(true)
                    builder.ʽ(b.ʻ(activity, R.color.black_alpha_60))
                    builder.ʻ(view)
                    builder.ʼ()
                    builder.ʻ(ResourceUtils.getString3(R.string.add_photo_guide))
                    addPhotoGuide = builder.ʻ()
                }
                showOverlay(activity, addPhotoGuide)
            }

            GuideType.invitePeople -> {
                if (invitePeopleGuide == null) {
                    val builder = mb3.c(activity)
                    builder.ʽ(true)
                    builder.ʿ(true)
                    builder.ʽ(b.ʻ(activity, R.color.black_alpha_60))
                    builder.ʻ(tb3(view))
                    builder.ʼ()
                    builder.ʻ(1)
                    builder.ʻ(ResourceUtils.getString3(R.string.come_to_invite_family_to_user))
                    invitePeopleGuide = builder.ʻ()
                }
                showOverlay(activity, invitePeopleGuide)
            }


            GuideType.addRecord -> {
                if (addRecordGuide == null) {
                    val builder = mb3.c(activity)
                    builder.ʽ(true)
                    builder.ʿ(true)
                    builder.ʽ(b.ʻ(activity, R.color.black_alpha_60))
                    builder.ʻ(view)
                    builder.ʼ()
                    builder.ʻ(3)
                    builder.ʼ(R.drawable.ic_curl_arrow)
                    builder.ʻ(false)
                    builder.ˆ(true)
                    builder.ʼ(false)
                    // This guide takes its text as a resource id. The others resolve it through
                    // ResourceUtils first.
                    builder.ʾ(R.string.click_here_to_add_record)
                    addRecordGuide = builder.ʻ()
                }
                showOverlay(activity, addRecordGuide)
            }
        }
    }

    /**
     * 统一显示叠层的方法，如果叠层已经显示，则不再重复显示。
     */
    private fun showOverlay(activity: Activity, mb: mb3?) {
        // A null overlay or one already on screen is left alone, so repeated calls don't stack it.
        if (mb != null && !mb.isShown) {
            mb.ʻ(activity)
        }
    }



}
