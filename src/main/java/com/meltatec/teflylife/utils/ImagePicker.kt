/*
 * Lets the user take a photo or pick an image, then crops it to a square avatar or a 14:10 cover
 * and reports the cropped path through onResult. showPickerDialog starts ImageFileSelector with
 * request code 20 for the camera or 21 for the gallery. The selector's success callback stores the
 * intermediate file path and starts ImageCropper, and the cropper's callbacks report the result
 * and delete that file. The host must forward onActivityResult, onRequestPermissionsResult and the
 * instance-state calls, because results reach the selector and the cropper only through these
 * methods.
 */
package com.meltatec.teflylife.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.meltatec.teflylife.base.createAlertBuilder
import com.onemenaapp.teflylife.R
import com.sw926.imagefileselector.ErrorResult
import com.sw926.imagefileselector.ImageCropper
import com.sw926.imagefileselector.ImageFileSelector
import java.io.File

class ImagePicker(val activity: Activity) {
    private val imageSelector = ImageFileSelector(activity)
    val cropper = ImageCropper()
    /**
     * Set to true by selectAvatar and to false by selectCover, and passed back as the first
     * onResult argument. It keeps its last value until the next select call.
     */
    var avatar = false
        private set
    var filePath: String? = null
    var fragment: androidx.fragment.app.Fragment? = null
        private set
    var onResult: ((isAvatar: Boolean, path: String?) -> Unit)? = null

    /**
     * The JvmName keeps this method's JVM signature apart from the setter generated for the
     * onResult property, which takes the same function type.
     */
    @JvmName("setOnResultListener")
    fun setOnResult(listener: (isAvatar: Boolean, path: String?) -> Unit) {
        onResult = listener
    }

    init {
        cropper.setOutPutSize(512, 512)
        cropper.setOutPutAspect(1, 1)
        cropper.setCallback(object : ImageCropper.ImageCropperCallback {
            override fun onSuccess(path: String?) {
                onResult?.invoke(avatar, path)
                deleteTempFile()
            }

            override fun onError(errorResult: ImageCropper.CropperErrorResult?) {
                onResult?.invoke(avatar, null)
                deleteTempFile()
            }
        })
        imageSelector.setCompressFormat(Bitmap.CompressFormat.JPEG)
        imageSelector.setOutPutImageSize(1000, 1000)
        imageSelector.setQuality(80)
        val dir = AppUtils.getExternalCacheDirPath(activity)
        if (dir != null) imageSelector.setOutPutPath(dir)
        imageSelector.setCallback(object : ImageFileSelector.Callback {
            override fun onSuccess(filePath: String) {
                this@ImagePicker.filePath = filePath
                // If the last select call passed a fragment, the crop is launched from that
                // fragment; otherwise it is launched from the activity. Both use request code 263.
                fragment?.let { cropper.cropImage(it, filePath, 263) } ?: cropper.cropImage(activity, filePath, 263)
            }

            override fun onError(errorResult: ErrorResult) {
                onResult?.invoke(avatar, null)
                deleteTempFile()
            }
        })
    }

    private fun deleteTempFile() {
        // Does nothing when filePath is null or the file no longer exists.
        filePath?.let { File(it).takeIf { f -> f.exists() }?.delete() }
    }

    /** Avatar flow: square crop */
    fun selectAvatar(dialogFragment: androidx.fragment.app.Fragment? = null) {
        fragment = dialogFragment
        // Size and aspect are set again on each call because selectCover changes them on the same
        // shared cropper.
        cropper.setOutPutSize(512, 512)
        cropper.setOutPutAspect(1, 1)
        avatar = true
        showPickerDialog(dialogFragment,ResourceUtils.getString3(R.string.set_avatar))
    }

    /** Cover flow: 14:10 crop */
    fun selectCover(dialogFragment: androidx.fragment.app.Fragment? = null) {
        fragment = dialogFragment
        cropper.setOutPutSize(720, 514)
        cropper.setOutPutAspect(14, 10)
        avatar = false
        showPickerDialog(dialogFragment,ResourceUtils.getString3(R.string.set_cover))
    }

    fun onSaveInstanceState(b: Bundle?) {
        if (b != null) {
            imageSelector.onSaveInstanceState(b)
            cropper.onSaveInstanceState(b)
        }
    }

    fun onRestoreInstanceState(b: Bundle?) {
        if (b != null) {
            imageSelector.onRestoreInstanceState(b)
            cropper.onRestoreInstanceState(b)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        imageSelector.onActivityResult(activity, requestCode, resultCode, data)
        cropper.onActivityResult(requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        imageSelector.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    private fun showPickerDialog(dialogFragment: androidx.fragment.app.Fragment?, title: String? = null) {
        val builder = activity.createAlertBuilder()
        if (title != null){
            builder.setTitle(title) ?: builder.setTitle(R.string.select_image)
        }else{
            builder.setTitle(R.string.select_image)
        }

        // Item 0 of take_picture_option opens the camera with request code 20; any other item
        // opens the gallery with code 21.
        builder.setItems(R.array.take_picture_option) { _, i ->
            if (i == 0) {
                dialogFragment?.let {
                    imageSelector.takePhoto(it, 20)
                } ?: imageSelector.takePhoto(activity, 20)
            } else {
                dialogFragment?.let {
                    imageSelector.selectImage(it, 21)
                }?: imageSelector.selectImage(activity, 21)
            }
        }
        builder.show()
    }
}
