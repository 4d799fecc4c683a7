// Stand-in for sw926's image helpers (com.sw926.imagefileselector, not served): bitmap decoding at a
// bounded size, saving, copying, and the compress format of a file name.
package com.sw926.imagefileselector

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object ImageUtils {

    /** Decodes the file with the largest power-of-two sample size that keeps it above the bounds. */
    @JvmStatic
    fun decodeSampledBitmap(path: String, maxWidth: Int, maxHeight: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        if (maxWidth > 0 && maxHeight > 0) {
            while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) sample *= 2
        }
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, outPath: String, format: Bitmap.CompressFormat, quality: Int): Boolean =
        try {
            File(outPath).outputStream().use { bitmap.compress(format, quality, it) }
        } catch (e: Exception) {
            false
        }

    @JvmStatic
    fun copyFile(src: File, dst: File): Boolean =
        try {
            src.copyTo(dst, overwrite = true)
            true
        } catch (e: Exception) {
            false
        }
}

object CompressFormatUtils {
    @JvmStatic
    fun parseFormat(fileName: String): Bitmap.CompressFormat = when (fileName.substringAfterLast('.', "").lowercase()) {
        "png" -> Bitmap.CompressFormat.PNG
        "webp" -> Bitmap.CompressFormat.WEBP
        else -> Bitmap.CompressFormat.JPEG
    }
}
