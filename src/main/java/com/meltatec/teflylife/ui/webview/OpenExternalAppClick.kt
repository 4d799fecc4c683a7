/*
 * Dialog button listener that opens the stored URL through the external-link navigator, whichever
 * dialog or button fired it.
 */
package com.meltatec.teflylife.ui.webview

import android.content.Context
import android.content.DialogInterface
import com.meltatec.teflylife.base.AppNavigator

// 打开外部 App
internal class OpenExternalAppClick(private val context: Context, private val url: String) :
    DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
        AppNavigator.startExternalLink(context, url)
    }

}
