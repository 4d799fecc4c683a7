/*
 * Wraps opening a link as a function object: invoking it starts a browsable VIEW intent for the
 * link from the held context.
 */
package com.meltatec.teflylife.base

import android.content.Context
import android.content.Intent
import android.net.Uri

class OpenUrlAction(
    private val link: String,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
        }
        context.startActivity(intent)
    }

}
