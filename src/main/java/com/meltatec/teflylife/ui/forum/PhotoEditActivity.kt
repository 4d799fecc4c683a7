/*
 * Lets the user browse and delete photos, then hands the remaining set back to the caller. It
 * works on either a ForumPost's photos or a plain list of file paths, whichever readIntentExtras
 * finds, and the post wins if both are present. Removals change that data in place. Every way of
 * closing, including removing the last photo, goes through finishWithResult, so the caller gets
 * RESULT_OK with the edited data.
 */
package com.meltatec.teflylife.ui.forum

import android.app.Activity
import android.net.Uri
import android.os.Parcelable
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.localPath
import org.parceler.Parcels
import java.io.File

class PhotoEditActivity : BasePhotoActivity() {
    private var post: ForumPost? = null

    private var picPaths: ArrayList<String>? = null
    private var currentIndex = 0

    /**
     * Routed through finishWithResult so back presses and other closes still return the edited
     * photos.
     */
    override fun finish() {
        finishWithResult()
    }

    // Hands the remaining photos back to the caller
    private fun finishWithResult() {
        post?.let {
            // Written back into the received intent under the same keys that readIntentExtras read
            // from.
            intent.putExtra("forum_post", Parcels.wrap(ForumPost::class.java, it))
        }
        picPaths?.let {
            intent.putExtra("pic_list", it)
        }
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    override fun getPhotoUris(): ArrayList<Uri> {
        val result = ArrayList<Uri>()
        result.addAll((if (post != null) {
            // Photos without a local path and blank entries are skipped, so only local files
            // become URIs.
            post?.photos?.filter { !it.localPath.isNullOrBlank() }?.map {
                Uri.fromFile(File(it.localPath))
            }
        } else {
            picPaths?.filter { it.isNotBlank() }?.map {
                Uri.fromFile(File(it))
            }
        }) ?: emptyList())

        return result
    }

    override fun getCurrentIndex(): Int {
        return currentIndex
    }

    override fun removePhotoAt(index: Int) {
        post?.let { post ->
            if (index < post.photos?.size ?: 0) {
                post.photos?.removeAt(index)
            }
            if (post.photos?.isEmpty() == true) {
                finishWithResult()
            }
        } ?: picPaths?.let {
            if (index < it.size) {
                it.removeAt(index)
            }
            if (it.isEmpty()) {
                finishWithResult()
            }
        }
    }

    override fun readIntentExtras() {
        if (intent.hasExtra("forum_post")) {
            post = Parcels.unwrap<ForumPost>(intent.getParcelableExtra<Parcelable>("forum_post"))
        } else if (intent.hasExtra("pic_list")) {
            picPaths = intent.getStringArrayListExtra("pic_list")
        }

        currentIndex = intent.getIntExtra("current_index", 0)
    }

    override fun isEditable(): Boolean {
        return true
    }

    override fun shouldShowDownload(): Boolean {
        return false
    }
}
