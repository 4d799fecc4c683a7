/*
 * Shows a popup after an upload succeeds, with a button that opens the invitation screen for the
 * given baby id and then closes the popup. The base popup is set up with a dimmed background
 * colour, a zoom animation and a true flag. createView inflates the content, wires the clicks and
 * hands the caller's callback to the base popup as its dismiss callback.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.ui.widget.BasePopup
import com.onemenaapp.teflylife.R

class UploadSucceedDialog(
    activity: Activity,
    bundle: Bundle?,
    private val babyId: String,
    private var callback: (() -> Unit)?,
) : BasePopup(activity, bundle, R.color.black_alpha_80, R.style.anim_zoom, true) {

    override fun createView(bundle: Bundle?): View {
        val rootView = LayoutInflater.from(activity).inflate(R.layout.layout_upload_succeed, null, false)
        rootView.findViewById<Button>(ViewIds.btnInviteParent).setOnThrottledClick {
            // Navigation is requested first, and the popup is dismissed only after the invitation
            // screen has been started.
            AppNavigator.startSendInvitation(activity, babyId)
            dismiss()
        }

        // A click on the content layout is consumed here instead of reaching the views behind it.
        rootView.findViewById<FrameLayout>(ViewIds.layoutAddPostSucceed).setOnThrottledClick {
            // empty listener: consumes the click
        }
        setDismissCallback(callback)
        return rootView
    }
}

/** The timeline's invite popup after a post is saved: the same popup under the name it calls. */
typealias InviteDialog = UploadSucceedDialog
