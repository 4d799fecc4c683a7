/*
 * Lets a web page's title be passed up to whatever hosts the page.
 */
package com.meltatec.teflylife.ui.webview

interface TitleCallback {
    fun onTitleChanged(title: String)
}
