/*
 * RecyclerView holder wrapping an ArticleWebView item, with no extra behavior.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ui.webview.ArticleWebView

class ArticleWebViewHolder(webView: ArticleWebView) : RecyclerView.ViewHolder(webView) {

}
