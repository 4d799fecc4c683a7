/*
 * Routes one photo capture through an ImageFileSelector bound to the host's activity.
 * onBabySelected records the baby and starts the camera. The host then forwards the activity
 * result to the selector, whose success callback opens the add-image-post screen with the new
 * file's path. The baby's uuid and the selector's own state are written to the saved-state bundle,
 * so the host must restore it before forwarding a late result; otherwise the callback has no baby
 * and drops the photo.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.utils.AppUtils
import com.sw926.imagefileselector.ErrorResult
import com.sw926.imagefileselector.ImageFileSelector

/**
 * The camera entry of the add-post flow on the timeline screens: onBabySelected takes a photo for
 * the baby, and the photo, once taken, opens the add-post screen for that baby. The host forwards
 * its activity results, permission results and saved state here. The host is an activity (the
 * photo result comes back to it) or a fragment; without a host nothing is taken.
 */
open class TimelinePresenter(
    private val host: Any? = null,
    private val fromActivity: Boolean = host is Activity
) : BasePresenter(), ActivityEventListener {

    /**
     * Set before the photo is taken and read in onSuccess; null there means the photo opens no
     * screen.
     */
    private var babyUuid: String? = null

    /**
     * A fragment yields its current activity, which is null while the fragment is detached.
     */
    private val activity: Activity?
        get() = host as? Activity ?: (host as? Fragment)?.activity

    /**
     * Lazy computes its value once, so if no activity exists at first use the selector stays null
     * and every method below does nothing for this presenter's life.
     */
    private val imageSelector: ImageFileSelector? by lazy {
        activity?.let { act ->
            ImageFileSelector(act).apply {
                setCompressFormat(Bitmap.CompressFormat.JPEG)
                setQuality(80)
                // Without a cache path the selector keeps its own output path.
                AppUtils.getExternalCacheDirPath(act)?.let { setOutPutPath(it) }
                setCallback(object : ImageFileSelector.Callback {
                    override fun onSuccess(file: String) {
                        val uuid = babyUuid ?: return
                        AppNavigator.startAddImagePost(act, uuid, arrayOf(file))
                    }

                    override fun onError(errorResult: ErrorResult) {
                    }
                })
            }
        }
    }

    override fun onBabySelected(baby: Baby) {
        babyUuid = baby.uuid
        val selector = imageSelector ?: return
        val fragment = host as? Fragment
        // A fragment host takes the photo through the fragment, so the result comes back to that
        // fragment; fromActivity set to true sends even a fragment host down the activity route.
        if (!fromActivity && fragment != null) {
            selector.takePhoto(fragment, REQUEST_TAKE_PHOTO)
        } else {
            activity?.let { selector.takePhoto(it, REQUEST_TAKE_PHOTO) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val act = activity ?: return
        imageSelector?.onActivityResult(act, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The spread copies the Array<out String> into the plain Array<String> the selector takes.
        imageSelector?.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back in onRestoreState, so a photo result that arrives after the host was recreated
        // still knows its baby.
        outState.putString(KEY_BABY_UUID, babyUuid)
        imageSelector?.onSaveInstanceState(outState)
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        savedInstanceState ?: return
        // A bundle without the key gives null, which makes the next photo open no screen.
        babyUuid = savedInstanceState.getString(KEY_BABY_UUID)
        imageSelector?.onRestoreInstanceState(savedInstanceState)
    }

    companion object {
        private const val REQUEST_TAKE_PHOTO = 4101
        private const val KEY_BABY_UUID = "timeline_presenter_baby_uuid"
    }
}

/** The presenter of TimelineFragment, which forwards its results from the fragment. */
class ActivityEventListenerImpl(fragment: Fragment) : TimelinePresenter(fragment, false)
