// Stand-in for sw926's ImageFileSelector (com.sw926.imagefileselector, not served): picks an image
// from the gallery or the camera, scales it to the output size and writes it under the output
// path, then reports the file. Only the members the app calls.
package com.sw926.imagefileselector

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import java.io.File

enum class ErrorResult { permissionDenied, canceled, error }

class ImageFileSelector(context: Context) {

    interface Callback {
        fun onSuccess(file: String)
        fun onError(errorResult: ErrorResult)
    }

    private var outDir: File = File(context.cacheDir, "image")
    private var maxWidth = 0
    private var maxHeight = 0
    private var format = Bitmap.CompressFormat.JPEG
    private var quality = 80
    private var callback: Callback? = null
    private var selectRequestCode = -1
    private var captureRequestCode = -1
    private var capturePath: String? = null

    fun setOutPutImageSize(width: Int, height: Int) {
        maxWidth = width
        maxHeight = height
    }

    fun setOutPutPath(path: String) {
        outDir = File(path)
    }

    fun setCompressFormat(format: Bitmap.CompressFormat) {
        this.format = format
    }

    fun setQuality(quality: Int) {
        this.quality = quality
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun selectImage(activity: Activity, requestCode: Int) = activity.startActivityForResult(selectIntent(requestCode), requestCode)

    fun selectImage(fragment: Fragment, requestCode: Int) = fragment.startActivityForResult(selectIntent(requestCode), requestCode)

    fun takePhoto(activity: Activity, requestCode: Int) = activity.startActivityForResult(captureIntent(requestCode), requestCode)

    fun takePhoto(fragment: Fragment, requestCode: Int) = fragment.startActivityForResult(captureIntent(requestCode), requestCode)

    private fun selectIntent(requestCode: Int): Intent {
        selectRequestCode = requestCode
        return Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }

    private fun captureIntent(requestCode: Int): Intent {
        captureRequestCode = requestCode
        outDir.mkdirs()
        val file = File(outDir, "capture_${System.currentTimeMillis()}.jpg")
        capturePath = file.path
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
    }

    fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != selectRequestCode && requestCode != captureRequestCode) return
        val cb = callback ?: return
        if (resultCode != Activity.RESULT_OK) {
            cb.onError(ErrorResult.canceled)
            return
        }
        val bitmap = if (requestCode == captureRequestCode) {
            capturePath?.let { ImageUtils.decodeSampledBitmap(it, maxWidth, maxHeight) }
        } else {
            data?.data?.let { uri ->
                context.contentResolver.openInputStream(uri)?.use { input ->
                    val tmp = File(context.cacheDir, "select_${System.currentTimeMillis()}")
                    tmp.outputStream().use { input.copyTo(it) }
                    ImageUtils.decodeSampledBitmap(tmp.path, maxWidth, maxHeight).also { tmp.delete() }
                }
            }
        }
        if (bitmap == null) {
            cb.onError(ErrorResult.error)
            return
        }
        outDir.mkdirs()
        val ext = if (format == Bitmap.CompressFormat.PNG) "png" else "jpg"
        val out = File(outDir, "img_${System.currentTimeMillis()}.$ext").path
        if (ImageUtils.saveBitmap(bitmap, out, format, quality)) cb.onSuccess(out) else cb.onError(ErrorResult.error)
        bitmap.recycle()
    }

    /** The stand-in asks for no permission of its own, so there is nothing to resume here. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}

    fun onSaveInstanceState(outState: Bundle) {
        outState.putString("image_file_selector_capture", capturePath)
        outState.putInt("image_file_selector_select_code", selectRequestCode)
        outState.putInt("image_file_selector_capture_code", captureRequestCode)
    }

    fun onRestoreInstanceState(state: Bundle) {
        capturePath = state.getString("image_file_selector_capture")
        selectRequestCode = state.getInt("image_file_selector_select_code", -1)
        captureRequestCode = state.getInt("image_file_selector_capture_code", -1)
    }
}
