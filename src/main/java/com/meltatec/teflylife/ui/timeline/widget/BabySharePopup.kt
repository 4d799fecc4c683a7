/*
 * Shows a head popup inviting the user to share the baby's diary, with a title counting the posts,
 * a preview image taken from the posts and a share button that names a relative. createContentView
 * picks the list of relatives from the baby's own relation and writes the first label. show() then
 * starts a 3-second interval on the main thread that cycles through that list, writing into the
 * same button. currentIndex is shared by both methods and wraps to 0 at the end of the list. The
 * interval is disposed by the dismiss listener set in show(), and the visible flag records whether
 * the banner was dismissed.
 */
package com.meltatec.teflylife.ui.timeline.widget

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.imageUrl
import com.meltatec.teflylife.data.model.images
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.relationShip
import com.meltatec.teflylife.data.model.singleVideo
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.share.ShareDialog
import com.meltatec.teflylife.ui.share.ShareHelper
import com.meltatec.teflylife.ui.widget.BaseHeadPopup
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.UnitFormatter
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import unnamed.bindLifecycle
import java.util.concurrent.TimeUnit
import com.meltatec.teflylife.ui.common.possessiveName

/**
 * Banner che suggerisce di invitare un parente a vedere il diario del bimbo.
 *
 * Ruotiamo il relativo ogni 3s.
 */
class BabySharePopup(
    private val baseActivity: BaseActivity,
    private val baby: Baby,
    private val posts: List<Post>,
) : BaseHeadPopup(baseActivity, null) {

    /**
     * Read by the timer in show(), so createContentView must assign it before the first tick or
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var relationShips: Array<Relation>
    /**
     * Index of the next relation to show; post-incremented on each use and reset by the timer once
     * it reaches the array size. Example for a father: the label shows mother, then uncle, then
     * other, then index 3 wraps back to mother.
     */
    private var currentIndex = 0

    /**
     * Starts true; hide() and setVisible(false) clear it so callers can tell the banner was
     * closed.
     */
    private var visible = true

    override fun getStatusBarHeight() = activity.dpToPx(30f).toInt()
    override fun getMaskColor() = Color.TRANSPARENT
    override fun isFocusable() = false

    override fun createContentView(bundle: Bundle?): View {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.layout_post_share, null, false)

        contentView.findViewById<TextView>(ViewIds.tvTitle).text = ResourceUtils.formatString(
            R.string.post_share_title_format,
            UnitFormatter.formatUnitItem(baseActivity, posts.size)
        )
        // Closing dismisses the banner, keeps it marked not visible and logs the close event.
        contentView.findViewById<ImageView>(ViewIds.ivClose).setOnThrottledClick      {
            hide()
            setVisible(false)
            AnalyticsTracker.logEvent(baseActivity, AnalyticsEvent.invite_close)
        }
        // Sharing dismisses the banner first; the share dialog opens only when buildInvitationUrl
        // returns a non-null URL, while the click is logged either way.
        contentView.findViewById<Button>(ViewIds.btnShare).setOnThrottledClick {
            hide()
            ShareHelper.buildInvitationUrl(baby.invitationCode)?.also { inviteUrl ->
                ShareDialog.newInstance(baseActivity, inviteUrl, ShareDialog.ContentType.post_invite).show()
            }
            AnalyticsTracker.logEvent(baseActivity, AnalyticsEvent.invite_share_click)
        }
        // A mother gets five suggestions, a father three, and any other relation only
        // Relation.other, which formatRelation shows as the generic parents text.
        relationShips = when (baby.relationShip) {
            Relation.mother -> {
                arrayOf(
                    Relation.father,
                    Relation.mother_sister,
                    Relation.aunt,
                    Relation.grandma,
                    Relation.other
                )
            }
            Relation.father -> {
                arrayOf(
                    Relation.mother,
                    Relation.uncle,
                    Relation.other
                )
            }
            else -> {
                arrayOf(Relation.other)
            }
        }

        // Every post is scanned, and each photo or video post with an image URL or thumbnail
        // writes into the same image view, so the last such post in the list is the one shown; if
        // none has one, the image layout keeps its inflated visibility.
        for (e in posts) {
            if (e.kind == Post.KIND_PHOTO) {
                e.images?.first()?.imageUrl?.also { imageUrl ->
                    contentView.findViewById<FrameLayout>(ViewIds.layoutImage).visibility = View.VISIBLE
                    contentView.findViewById<SimpleDraweeView>(ViewIds.sdvImage).loadUrl(imageUrl)
                }
            } else if (e.kind == Post.KIND_VIDEO) {
                e.singleVideo?.thumb?.also { thumb ->
                    contentView.findViewById<FrameLayout>(ViewIds.layoutImage).visibility = View.VISIBLE
                    contentView.findViewById<SimpleDraweeView>(ViewIds.sdvImage).loadUrl(thumb)
                }
            }
        }

        // Shows the first relation and moves currentIndex to 1, so the first tick shows the second
        // entry; with a one-element array the tick wraps and shows the same entry again.
        contentView.findViewById<Button>(ViewIds.btnShare).text = ResourceUtils.formatString(
            R.string.post_share_content_format,
            formatRelation(relationShips[currentIndex++])
        )

        return contentView
    }

    /**
     * Relation.other maps to the parents string; every other relation uses its possessive name.
     */
    private fun formatRelation(relation: Relation) = if (relation == Relation.other) {
        ResourceUtils.getString(R.string.parents)
    } else {
        relation.possessiveName
    }

    override fun show() {
        // With no posts the popup is never shown and no timer starts.
        if (posts.isEmpty()) return

        super.show()

        // 每隔3s切换关系
        val subscription = Observable.interval(3, TimeUnit.SECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle(baseActivity)
            .subscribe {
                // Wrapping before indexing keeps currentIndex inside the array.
                if (currentIndex >= relationShips.size) {
                    currentIndex = 0
                }
                // If contentView is null the safe-call assignment skips the right side, so the
                // index does not advance on that tick.
                contentView?.findViewById<Button>(ViewIds.btnShare)?.text = ResourceUtils.formatString(
                    R.string.post_share_content_format,
                    formatRelation(relationShips[currentIndex++])
                )
            }

        // Disposing on dismiss stops the rotation whether the popup closes through the close
        // button, the share button or hide().
        setOnDismissListener(SubscriptionDismissListener(subscription))
    }

    /** Restituisce se il banner é attualmente visibile (non dismissato). */
    fun isVisible() = visible

    /** Dismissa programmaticamente il banner. */
    fun hide() {
        // Cleared before dismiss() so the flag already reads false when the dismiss listener runs.
        visible = false
        dismiss()
    }

    /** Forza la visibilitá dal chiamante. */
    fun setVisible(value: Boolean) {
        visible = value
    }

    /**
     * Holds the interval's Disposable so that dismissing the popup ends the relation rotation.
     */
    private class SubscriptionDismissListener(
        private val subscription: Disposable
    ) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            subscription.dispose()
        }
    }
}
