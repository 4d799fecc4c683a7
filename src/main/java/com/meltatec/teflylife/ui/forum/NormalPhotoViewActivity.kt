/*
 * Opens a view-only photo screen on top of BasePhotoActivity, feeding it the URIs, starting index
 * and download switch carried in the launching intent. start writes three extras and
 * readIntentExtras reads them back under the same keys. When an extra is absent, the index
 * defaults to 0 and the download switch to shown. The getters only return what readIntentExtras
 * stored.
 */
package com.meltatec.teflylife.ui.forum

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

class NormalPhotoViewActivity : BasePhotoActivity() {
    private var currentIndex = 0
    private var photoUris: ArrayList<Uri>? = null
    private var showDownload = true

    companion object {
        fun start(context: Context, photoUris: ArrayList<Uri>, index: Int, showDownload: Boolean = true) {
            context.startActivity(
                Intent(context, NormalPhotoViewActivity::class.java).apply {
                    putExtra("current_index", index)
                    putExtra("photo_uris", photoUris)
                    putExtra("show_download", showDownload)
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // ORs the layout-fullscreen flag into the current flags so any flags already set stay in
        // place.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        super.onCreate(savedInstanceState)
    }

    override fun getPhotoUris(): ArrayList<Uri> {
        // Returns an empty list rather than null when the "photo_uris" extra was missing.
        return photoUris ?: ArrayList()
    }

    override fun getCurrentIndex(): Int {
        return currentIndex
    }

    override fun shouldShowDownload(): Boolean {
        return showDownload
    }

    override fun readIntentExtras() {
        currentIndex = intent.getIntExtra("current_index", 0)
        photoUris = intent.getParcelableArrayListExtra("photo_uris")
        showDownload = intent.getBooleanExtra("show_download", true)
    }

    override fun isEditable(): Boolean {
        return false
    }
}
