/*
 * Fills one list row with an Article's title, description, thumbnail, and view, comment and
 * favorite counts formatted by ForumUtils.formatNumber, then sets a throttled click handler on the
 * row. On a tap it first posts a "check_show_ad" event on the RxBus, then opens the article detail
 * with the hotspot type, so the event always goes out before navigation starts.
 */
package unnamed

import android.view.View
import com.hwangjr.rxbus.RxBus
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticleType
import com.meltatec.teflylife.ui.forum.ForumUtils

class ArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(article: Article) {
        itemView.findViewById<TextView>(ViewIds.tvFoodItemTitle).text = article.title
        itemView.findViewById<TextView>(ViewIds.tvFoodItemContent).text = article.description

        // With no thumb, the image is cleared, so a recycled holder does not show the previous
        // article's picture.
        article.thumb?.let {
            itemView.findViewById<SimpleDraweeView>(ViewIds.ivFood)
                .setImageURI(it)
        } ?: itemView.findViewById<SimpleDraweeView>(ViewIds.ivFood)
            .setImageURI(null as String?)

        itemView.findViewById<TextView>(ViewIds.tvViewTimesFood).text =
            ForumUtils.formatNumber(article.viewCount)

        itemView.findViewById<TextView>(ViewIds.tvCommentCountFood).text =
            ForumUtils.formatNumber(article.commentCount)

        itemView.findViewById<TextView>(ViewIds.tvFavoriteCount).text =
            ForumUtils.formatNumber(article.favoriteCount)

        // The listener is set again on every bind, so the lambda captures the article passed to
        // this call and not one bound earlier.
        itemView.setOnThrottledClick {
            RxBus.get().post("check_show_ad", "")
            AppNavigator.startArticleDetailByType(itemView.context, article, ArticleType.hotspot)
        }
    }
}
