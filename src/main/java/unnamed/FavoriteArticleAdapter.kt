/*
 * Shows a list of articles, each as a row with a title, a description, a thumbnail and formatted
 * view, comment and favorite counts. Binding a row also tracks the article through the app API. It
 * attaches a throttled click handler that reports the click, logs an analytics event for pregnancy
 * food articles and opens the article detail screen for the adapter's articleType. The adapter
 * offers no footer and no load-more.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticleType
import com.meltatec.teflylife.ui.forum.ForumUtils
import com.onemenaapp.teflylife.R

class FavoriteArticleAdapter(layoutResId: Int,
                             private val articleType: ArticleType = ArticleType.food) :
        BaseAdapter2<Article, RecyclerView.ViewHolder>(layoutResId) {

    val onItemClickListener: ((article: Article) -> Unit)? = null

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ArticleViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false))
    }

    /**
     * Every position returns the same value, so all rows share one view type and one holder class.
     */
    override fun getContentViewType(position: Int): Int {
        return layoutResId
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, article: Article?, position: Int) {
        if (holder is ArticleViewHolder && article != null) {
            holder.bind(article)
            // This runs on every bind, so a row that is scrolled out and back in is tracked again.
            App.getInstance().api.trackArticle(article)

            holder.itemView.setOnThrottledClick {
                UserLogReporter.reportClick(article.id, article.kind)

                // Compares the article's kind string against the enum constant's name.
                if (article.kind == ArticleType.pregnancy_food.name) {
                    AnalyticsTracker.logEvent(holder.itemView.context, AnalyticsEvent.pf_article_enter)
                }

                // The detail screen is chosen by the adapter's articleType, not by the article's
                // own kind.
                AppNavigator.startArticleDetailByType(holder.itemView.context, article, articleType)

                onItemClickListener?.invoke(article)
            }
        }
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup): RecyclerView.ViewHolder? {
        return null
    }

    /**
     * Nothing is cleared when a holder is recycled, because the next bind overwrites every field,
     * including the image.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        
    }

    override fun hasLoadMore(): Boolean {
        return false
    }

    class ArticleViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

        internal fun bind(article: Article) {
            itemView.findViewById<TextView>(ViewIds.tvFoodItemTitle).text = article.title
            itemView.findViewById<TextView>(ViewIds.tvFoodItemContent).text = article.description

            // With no thumb the image is cleared.
            article.thumb?.let {
                itemView.findViewById<SimpleDraweeView>(ViewIds.ivFood).setImageURI(it)
            } ?: itemView.findViewById<SimpleDraweeView>(ViewIds.ivFood).setImageURI(null as String?)

            // All three counts go through the same commentLabel formatter after widening to Long.
            itemView.findViewById<TextView>(ViewIds.tvViewTimesFood).text = ForumUtils.commentLabel(article.viewCount.toLong())
            itemView.findViewById<TextView>(ViewIds.tvCommentCountFood).text = ForumUtils.commentLabel(article.commentCount.toLong())
            itemView.findViewById<TextView>(ViewIds.tvFavoriteCount).text = ForumUtils.commentLabel(article.favoriteCount.toLong())
        }
    }

    companion object {
        private var layoutResId = R.layout.item_favorite_article
    }
}
