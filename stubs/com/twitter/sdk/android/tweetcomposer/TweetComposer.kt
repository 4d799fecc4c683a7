// Stand-in for Twitter Kit's TweetComposer (com.twitter.sdk.android:tweet-composer, discontinued
// and not served): show() opens Twitter's public tweet web intent for the link in a browser, as the
// composer does when no Twitter app is installed.
package com.twitter.sdk.android.tweetcomposer

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.net.URL

class TweetComposer {
    class Builder(private val context: Context) {
        private var url: URL? = null

        fun url(url: URL) = apply { this.url = url }

        fun show() {
            val uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                .apply { url?.let { appendQueryParameter("url", it.toString()) } }.build()
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
