// Stand-in for sw926's ImageCropper (com.sw926.imagefileselector, not served): starts the system
// crop activity for an image at a given size and aspect, and reports the cropped file.
package com.sw926.imagefileselector

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import java.io.File

class ImageCropper {

    enum class CropperErrorResult { error, canceled, notSupport }

    interface ImageCropperCallback {
        fun onSuccess(outputFile: String?)
        fun onError(result: CropperErrorResult?)
    }

    private var outWidth = 0
    private var outHeight = 0
    private var aspectX = 1
    private var aspectY = 1
    private var callback: ImageCropperCallback? = null
    private var requestCode = -1
    private var outPath: String? = null

    fun setOutPutSize(width: Int, height: Int) {
        outWidth = width
        outHeight = height
    }

    fun setOutPutAspect(x: Int, y: Int) {
        aspectX = x
        aspectY = y
    }

    fun setCallback(callback: ImageCropperCallback) {
        this.callback = callback
    }

    fun cropImage(activity: Activity, srcPath: String, requestCode: Int) =
        activity.startActivityForResult(cropIntent(srcPath, requestCode), requestCode)

    fun cropImage(fragment: Fragment, srcPath: String, requestCode: Int) =
        fragment.startActivityForResult(cropIntent(srcPath, requestCode), requestCode)

    private fun cropIntent(srcPath: String, requestCode: Int): Intent {
        this.requestCode = requestCode
        val src = File(srcPath)
        val out = File(src.parentFile, "crop_${System.currentTimeMillis()}.jpg")
        outPath = out.path
        return Intent("com.android.camera.action.CROP")
            .setDataAndType(Uri.fromFile(src), "image/*")
            .putExtra("crop", "true")
            .putExtra("aspectX", aspectX)
            .putExtra("aspectY", aspectY)
            .putExtra("outputX", outWidth)
            .putExtra("outputY", outHeight)
            .putExtra("output", Uri.fromFile(out))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != this.requestCode) return
        val cb = callback ?: return
        val path = outPath
        when {
            resultCode != Activity.RESULT_OK -> cb.onError(CropperErrorResult.canceled)
            path != null && File(path).exists() -> cb.onSuccess(path)
            else -> cb.onError(CropperErrorResult.error)
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putString("image_cropper_out", outPath)
        outState.putInt("image_cropper_code", requestCode)
    }

    fun onRestoreInstanceState(state: Bundle) {
        outPath = state.getString("image_cropper_out")
        requestCode = state.getInt("image_cropper_code", -1)
    }
}
