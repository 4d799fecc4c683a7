/*
 * Switches an activity into or out of full-screen video mode. enterFullScreen hides the action
 * bar, sets the window's full-screen and keep-screen-on flags, and adds flags to the decor view's
 * system UI visibility that hide the status and navigation bars. exitFullScreen undoes those same
 * steps in the same order and clears the same flags. The two calls are meant to be used as a pair,
 * and calling either one twice changes nothing more, because the flags are ORed in or masked out
 * rather than toggled.
 */
package com.meltatec.teflylife.ui.video

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

object FullScreenHelper {

    fun enterFullScreen(activity: Activity) {
        // AppCompat activities keep their bar in supportActionBar, so the platform actionBar is
        // only used for other activities; either may be null, and then nothing is hidden.
        if (activity is AppCompatActivity) {
            activity.supportActionBar?.hide()
        } else {
            activity.actionBar?.hide()
        }

        val window = activity.window
        val lp = window.attributes
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        // The attributes are assigned back to the window because changing the copy alone does not
        // make the window apply the new flags.
        window.attributes = lp

        val decorView = window.decorView
        // New flags are ORed onto the current visibility, so flags set elsewhere on the decor view
        // are kept.
        var uiOptions = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // The immersive flags exist only from KitKat on, so older devices get the plain hidden
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = uiOptions or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        decorView.systemUiVisibility = uiOptions
    }

    fun exitFullScreen(activity: Activity) {
        if (activity is AppCompatActivity) {
            activity.supportActionBar?.show()
        } else {
            activity.actionBar?.show()
        }

        val window = activity.window
        val lp = window.attributes
        // Only the flags that enterFullScreen sets are masked out, so other window flags stay as
        // they were.
        lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
        window.attributes = lp

        val decorView = window.decorView
        var uiOptions = decorView.systemUiVisibility
        uiOptions = uiOptions and View.SYSTEM_UI_FLAG_LOW_PROFILE.inv()
        uiOptions = uiOptions and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
        uiOptions = uiOptions and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = uiOptions and View.SYSTEM_UI_FLAG_IMMERSIVE.inv()
            uiOptions = uiOptions and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
        }
        decorView.systemUiVisibility = uiOptions
    }
}
