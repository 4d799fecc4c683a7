/*
 * Shows one fixed web page in a WebView that fills the fragment.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import me.yokeyword.fragmentation.SupportFragment

/** Home's shop tab, when remote config turns it on: the shop's web page. */
class AliExpressFragment : SupportFragment() {

    /**
     * A new WebView is built and the page loaded every time the fragment's view is created, so the
     * page starts over whenever the view is recreated; the WebView keeps its default settings.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply { loadUrl("https://activity.shopping-app.example/aliexpress/index.html") }

    companion object {
        fun newInstance(): AliExpressFragment = AliExpressFragment()
    }
}
