/*
 * WebView on top of ImageChooserWebView that supplies the base class with its bridge settings: the
 * name "HostApp", HostJsScope as the injected class, a host whitelist and no extra parameters. It
 * also adds a user-agent suffix and localized camera and gallery texts. An optional caller set
 * through setCaller is returned for image selection, falling back to the view's context.
 */
package com.meltatec.teflylife.ui.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings

import cn.pedant.safewebviewbridge.webview.ImageChooserWebView

import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R

open class MyWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageChooserWebView(context, attrs, defStyleAttr) {

    private var caller: Any? = null

    fun setCaller(caller: Any) {
        this.caller = caller
    }

    override fun getInjectedName(): String = "HostApp"

    override fun getInjectClass(): Class<*> = HostJsScope::class.java

    override fun getInjectWhiteList(): MutableList<String> {
        return mutableListOf(
            "webapp.example",
            "media-test.example",
        )
    }

    override fun getInjectExtraParam(): Map<String, String> {
        return emptyMap()
    }

    override fun configureSettings(settings: WebSettings) {
        // Appends to the default agent string instead of replacing it.
        settings.userAgentString += "/Examplecorp/Exampleapp"
    }

    override fun getCameraText(): String {
        return StringUtils.getString(R.string.take_photo)
    }

    override fun getGalleryText(): String {
        return StringUtils.getString(R.string.select_photos)
    }

    override fun getSelectImageCaller(): Any {
        return caller ?: context
    }
}
