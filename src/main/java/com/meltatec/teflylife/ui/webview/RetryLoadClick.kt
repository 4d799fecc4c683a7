/*
 * Click handler that hides the web view's error layout and reloads the stored URI in that view.
 */
package com.meltatec.teflylife.ui.webview

import android.net.Uri
import android.view.View

// 重新加载
internal class RetryLoadClick(private val uri: Uri, private val view: ArticleWebView) : (View) -> Unit {
    override fun invoke(it: View) {
        view.layoutError?.visibility = View.GONE
        view.loadUrl(uri.toString())

    }

}
