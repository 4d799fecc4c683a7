/*
 * Requests runtime permissions and then opens the activity named in the intent. onCreate finishes
 * at once if there is no "permissions" extra; otherwise checkAndRequest either launches the route
 * directly or asks the system. The answer arrives in onRequestPermissionsResult, which launches
 * the route only if every permission was granted. The companion checks a permission without
 * starting this activity.
 */
package com.meltatec.teflylife.ui.common

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.meltatec.teflylife.base.BaseActivity

class PermissionDelegateActivity : BaseActivity() {

  /**
   * Request code 16 matches the permission result back to this activity's own request.
   */
  private val requestCode:Int=16
  private var permissions:Array<String>?=null
  companion object PermissionChecker {
    fun isPermissionGranted(context:Context,permission:String):Boolean = hasPermission(context,permission)

    fun hasPermission(context:Context,permission:String):Boolean{
      // Before Android M permissions are granted at install time, so the check reports true.
      return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        true
      } else {
        PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,permission)
      }
    }
  }
  private fun checkAndRequest(ss:Array<String>,code:Int){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty permission list has nothing to ask for, so the route opens straight away.
            if (ss.isEmpty()) {
                launchRouteActivity()
            } else {
                requestPermissions(ss, code)
            }
        } else {
            launchRouteActivity()
        }
  }

  // Forwards the received intent to the activity class named in "route_class".
  private fun launchRouteActivity(){
    var className=intent.getStringExtra("route_class")
    // Copying the incoming intent carries all its extras, including the permission list, on to the
    // target.
    var outIntent: Intent =Intent(intent)
    outIntent.component=ComponentName(this,className)
    startActivity(outIntent)
    finish()
  }
  override fun onActivityResult(requestCode:Int,resultCode:Int, data:Intent?){
    super.onActivityResult(requestCode,resultCode,data)

  }
  override fun onCreate(savedInstanceState:Bundle?){
    super.onCreate(savedInstanceState)
    permissions=intent.getStringArrayExtra("permissions")
    if (permissions!=null){
      checkAndRequest(permissions!!,requestCode)
    }else{
      finish()
    }

  }
  override fun onRequestPermissionsResult(requestCode:Int,permissions:Array<out String>,grantResults:IntArray){
    super.onRequestPermissionsResult(requestCode,permissions,grantResults)
    if (requestCode== this@PermissionDelegateActivity.requestCode){
      // Any single denial ends the flow without opening the route; an empty result array skips the
      // loop and launches it.
      for (result in grantResults){
        if (result!=PackageManager.PERMISSION_GRANTED){
          finish()
          return
        }
      }
      launchRouteActivity()
    }
  }
}
