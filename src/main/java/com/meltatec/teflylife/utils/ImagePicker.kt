package com.meltatec.teflylife.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.meltatec.teflylife.base.createAlertBuilder
import com.onemenaapp.teflylife.R
import com.sw926.imagefileselector.e
import com.sw926.imagefileselector.h
import com.sw926.imagefileselector.i
import java.io.File

/**
 * The lifecycle hooks below only forward to imageSelector and cropper. The host Activity or
 * fragment must call each of them.
 */
class ImagePicker(val activity: Activity) {
    private val imageSelector = i(activity)
    val cropper = h()
    var avatar = false
        private set
    var filePath: String? = null
    var fragment: androidx.fragment.app.d? = null
        private set
    /**
     * Receives the avatar flag of the current flow and the resulting path. The path is null on
     * either error callback.
     */
    var onResult: ((isAvatar: Boolean, path: String?) -> Unit)? = null

    init {
        // These values match selectAvatar, but avatar stays false until one of the select methods
        // runs.
        cropper.ʻ(512, 512)
        cropper.ʼ(1, 1)
        cropper.ʻ(object : h.b {
            override fun onSuccess(path: String?) {
                onResult?.invoke(avatar, path)
                deleteTempFile()
            }

            override fun ʻ(errorResult: h.a?) {
                onResult?.invoke(avatar, null)
                deleteTempFile()
            }
        })
        imageSelector.ʻ(Bitmap.CompressFormat.JPEG)
        imageSelector.ʻ(1000, 1000)
        imageSelector.ʻ(80)
        val dir = AppUtils.getExternalCacheDirPath(activity)
        if (dir != null) imageSelector.ʻ(dir)
        imageSelector.ʻ(object : i.b {
            override fun onSuccess(filePath: String) {
                // The path is kept so deleteTempFile can remove this file once the next step
                // succeeds or fails.
                this@ImagePicker.filePath = filePath
                // A set fragment takes precedence over the activity.
                fragment?.let { cropper.ʻ(it, filePath, 263) } ?: cropper.ʻ(activity, filePath, 263)
            }

            override fun ʻ(errorResult: e) {
                onResult?.invoke(avatar, null)
                deleteTempFile()
            }
        })
    }

    private fun deleteTempFile() {
        // Removes only the file at filePath, and only if it exists. The path handed to onResult is
        // left alone.
        filePath?.let { File(it).takeIf { f -> f.exists() }?.delete() }
    }

    /** Avatar flow: square crop */
    fun selectAvatar(dialogFragment: androidx.fragment.app.d? = null) {
        // Flow state is set before the dialog opens, because the shared callbacks read avatar and
        // fragment afterwards.
        fragment = dialogFragment
        cropper.ʻ(512, 512)
        cropper.ʼ(1, 1)
        avatar = true
        showPickerDialog(dialogFragment,ResourceUtils.getString3(R.string.set_avatar))
    }

    /** Cover flow: 14:10 crop */
    fun selectCover(dialogFragment: androidx.fragment.app.d? = null) {
        fragment = dialogFragment
        cropper.ʻ(720, 514)
        cropper.ʼ(14, 10)
        avatar = false
        showPickerDialog(dialogFragment,ResourceUtils.getString3(R.string.set_cover))
    }

    fun onSaveInstanceState(b: Bundle?) {
        // A null Bundle is ignored.
        if (b != null) {
            imageSelector.ʼ(b)
            cropper.ʼ(b)
        }
    }

    fun onRestoreInstanceState(b: Bundle?) {
        if (b != null) {
            imageSelector.ʻ(b)
            cropper.ʻ(b)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        imageSelector.ʻ(activity, requestCode, resultCode, data)
        cropper.ʻ(requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        imageSelector.ʻ(requestCode, permissions, grantResults)
    }

    private fun showPickerDialog(dialogFragment: androidx.fragment.app.d?, title: String? = null) {
        val builder = activity.createAlertBuilder()
        if (title != null){
            builder.ʼ(title) ?: builder.ʼ(R.string.select_image)
        }else{
            builder.ʼ(R.string.select_image)
        }

        // Only index 0 is singled out. Any other index takes the second branch.
        builder.ʻ(R.array.take_picture_option) { _, i ->
            if (i == 0) {
                dialogFragment?.let {
                    imageSelector.ʼ(it, 20)
                } ?: imageSelector.ʼ(activity, 20)
            } else {
                dialogFragment?.let {
                    imageSelector.ʻ(it, 21)
                }?: imageSelector.ʻ(activity, 21)
            }
        }
        builder.ʽ()
    }
}
