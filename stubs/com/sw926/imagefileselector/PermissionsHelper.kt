// Stand-in for sw926's runtime-permission helper (com.sw926.imagefileselector, not served): asks for
// the given permissions and reports whether all were granted.
package com.sw926.imagefileselector

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionsHelper {

    private var requestCode = -1
    private var callback: ((Boolean) -> Unit)? = null

    fun checkAndRequestPermission(activity: Activity, requestCode: Int, callback: (Boolean) -> Unit, vararg permissions: String) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback(true)
            return
        }
        this.requestCode = requestCode
        this.callback = callback
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != this.requestCode) return
        val cb = callback ?: return
        callback = null
        cb(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
