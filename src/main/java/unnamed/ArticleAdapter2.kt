/*
 * Adapts an article detail screen into one flat RecyclerView list: the article web view at
 * position 0, a share row at 1, then the comment block, the related-article block and native ads,
 * in that order. addComments and addArticles wrap each batch in marker entries known by fixed id
 * strings. getItemViewType maps a position to a layout resource id by removing the two fixed rows
 * and the sizes of earlier blocks, onCreateViewHolder picks a holder from that id, and
 * onBindViewHolder repeats the same index arithmetic. While visible is false only the web view row
 * is counted, so data added before setVisible(true) just fills the lists.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticleComment
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.ui.forum.ForumUtils
import com.meltatec.teflylife.ui.share.ShareDialog
import com.meltatec.teflylife.ui.share.ShareHelper
import com.meltatec.teflylife.ui.webview.ArticleWebView
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R

/**
 * article supplies the id used by the share, comment and navigation actions, and webView is the
 * one existing view shown at position 0 rather than an inflated layout.
 */
class ArticleAdapter2(
    val article: Article,
    private val webView: ArticleWebView,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed unchanged to each comment holder's bind call, which decides what the Int and String
     * carry.
     */
    private var clickListener: ((Int, String) -> Unit)? = null

    /**
     * Loaded once when the adapter is built; if it is null, comment rows are left unbound.
     */
    private val self: MySelf? = UserHelper.getInstance().loadMySelf()
    val comments = mutableListOf<ArticleComment>()
    private val articles = mutableListOf<Article>()
    private val ads = ArrayList<NativeAdData>() // 保存广告列表

    fun setClickListener(listener: ((Int, String) -> Unit)?) {
        clickListener = listener
    }

    /**
     * When false, getItemCount reports only the web view row, so the comment, article and ad lists
     * stay hidden however full they are.
     */
    private var visible = false

    fun setVisible(visible: Boolean) {
        this.visible = visible
        notifyDataSetChanged()
    }

    val isVisible: Boolean
        get() = visible

    /**
     * Each non-empty batch gets its own "article_title" header entry, so two calls produce two
     * headers. Null or empty input changes nothing.
     */
    fun addArticles(articles: List<Article>?) {
        if (articles.isNullOrEmpty())
            return
        val article = Article()
        article.id = "article_title"
        this.articles.add(article)
        this.articles.addAll(articles)
        if (visible) {
            // The range starts at the new header. With 5 comment entries, no earlier articles and
            // a batch of 3, articles.size becomes 4, start = 2 + 5 + 4 - 4 = 7, and 4 rows are
            // inserted.
            notifyItemRangeInserted(2 + comments.size + this.articles.size - (articles.size + 1), articles.size + 1)
        }
    }

    //多类型条目
    fun addComments(comments: List<ArticleComment>?) {
        // Null or empty input adds no header or footer, so no empty comment section appears.
        if (comments.isNullOrEmpty())
            return
        val comment = ArticleComment()
        comment.id = "comment_title"
        this.comments.add(comment)
        this.comments.addAll(comments)
        val more = ArticleComment()
        more.id = "more_comment"
        this.comments.add(more)
        if (visible) {
            // With no earlier comments and a batch of 3, comments.size becomes 5, so start = 2 + 5
            // - 5 = 2 and 5 rows, header and "more" footer included, are inserted.
            val start = 2 + this.comments.size - (comments.size + 2)
            notifyItemRangeInserted(start, comments.size + 2)
        }
    }

    fun addAd(ad: NativeAdData) {
        ads.add(ad)
        if (visible) {
            // Ads come last, so a full refresh is used here instead of a ranged insert.
            notifyDataSetChanged() // 刷新广告区域
        }
    }

    override fun getItemCount(): Int {
        if (!visible) {
            return 1
        }
        // 计算完整的条目总数（包括广告）
        return 1 + comments.size + 1 + articles.size + ads.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Wraps the single shared webView and inflates nothing, so the list relies on this
            // type appearing only at position 0.
            R.id.view_type_content_webview -> ArticleWebViewHolder(webView)

            R.layout.item_article_content_title -> TitleHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_article_content_title, parent, false)
            )

            R.layout.item_article_comment_list_item -> ArticleCommentAdapter.CommentViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_article_comment_list_item, parent, false))

            R.layout.item_article_content_share -> ShareHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_article_content_share, parent, false))

            R.layout.item_more_article_comment -> MoreCommentHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_more_article_comment, parent, false))

            R.layout.item_native_ad -> ForumCommentAdapter.NativeAdViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_native_ad, parent, false))

            else -> FavoriteArticleHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_favorite_article, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Dispatches on the holder's class, which onCreateViewHolder chose from the view type for
        // this same position.
        when (holder) {
            is ShareHolder -> {
                val ivShare = holder.itemView.findViewById<ImageView>(ViewIds.ivShare)
                // The click handler is set again on every bind, so a recycled share row always
                // uses the current article id.
                ivShare.setOnThrottledClick {
                    val articleId = article.id ?: return@setOnThrottledClick
                    val bundle = Bundle()
                    bundle.putString("article_id", articleId)
                    AnalyticsTracker.logEventWithBundle(holder.itemView.context, AnalyticsEvent.article_share,bundle)
                    val activity = holder.itemView.context as Activity
                    ShareDialog.create(
                        activity,
                        ShareHelper.getArticleShareUrl(articleId),
                        ShareDialog.ContentType.article
                    ).show()
                }
            }


            is TitleHolder -> {
                val textView = holder.itemView.findViewById<TextView>(ViewIds.tvTitle)
                // Both header kinds share one layout. An index below comments.size is the comment
                // header, anything else the article header; with 5 comment entries, position 7
                // gives index 5 and the recommend title.
                textView.text = if (position - 2 < comments.size) ResourceUtils.getString(R.string.hot_comment) else ResourceUtils.getString(
                    R.string.article_recommend
                )
            }

            is ArticleCommentAdapter.CommentViewHolder -> {
                // Converts the position to a comment index, and skips binding if that index is out
                // of range.
                val comment = comments.getOrNull(position - 2) ?: return
                val self = this.self ?: return
                val articleId = article.id ?: return
                holder.bind(comment, self, position, articleId, clickListener, null)
                holder.itemView.setOnThrottledClick {
                    val commentId = comment.id ?: return@setOnThrottledClick
                    AppNavigator.startCommentReply(holder.itemView.context, article.id!!, commentId)
                }
            }

            is MoreCommentHolder -> {
                holder.itemView.setOnThrottledClick {
                    val articleId = article.id ?: return@setOnThrottledClick
                    AppNavigator.startArticleComments(holder.itemView.context, articleId)
                }
            }
            is FavoriteArticleHolder -> {
                // Removes the two fixed rows and the whole comment block; with 5 comment entries,
                // position 8 maps to articles[1].
                val article = articles.getOrNull(position - 2 - comments.size)
                if (article != null) {
                    holder.bind(article)
                    // Each article is passed to the article store every time its row is bound.
                    App.api.articleStore.saveArticle(article)
                }
            }
            is ForumCommentAdapter.NativeAdViewHolder -> {
                DebugLog.verbose("facebook_ad", "bind view")
                // Ad index = position minus the fixed rows, comments and articles; getItemCount
                // keeps it below ads.size.
                val ad = ads.getOrNull(position - 2 - comments.size - articles.size)
                if (ad != null) {
                    // The view is tagged with the ad's key so the bound ad can be identified from
                    // the view.
                    holder.itemView.tag = ad.adKey()
                    holder.bindNativeAd(ad)
                }
            }
        }

    }

    /**
     * Returns layout resource ids as view types, so onCreateViewHolder can inflate straight from
     * the type. The checks run in list order: fixed rows, comments, articles, ads.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> R.id.view_type_content_webview
            1 -> R.layout.item_article_content_share
            else -> {
                val index = position - 2
                if (index < comments.size) {
                    val comment = comments[index]
                    // The "comment_title" and "more_comment" marker entries added by addComments
                    // become the header and footer rows, and every other entry is a real comment.
                    when (comment.id) {
                        "comment_title" -> R.layout.item_article_content_title
                        "more_comment" -> R.layout.item_more_article_comment
                        else -> R.layout.item_article_comment_list_item
                    }
                } else if (index - comments.size < articles.size) {
                    val article = articles[index - comments.size]
                    //article的标题
                    when (article.id) {
                        "article_title" -> R.layout.item_article_content_title
                        else -> R.layout.item_favorite_article
                    }
                } else {
                    //原生广告区域
                    R.layout.item_native_ad
                }
            }
        }
    }

    /**
     * Has no bind logic; onBindViewHolder sets the header text.
     */
    class TitleHolder(view: View) : RecyclerView.ViewHolder(view)
    class ShareHolder(view: View) : RecyclerView.ViewHolder(view)
    class MoreCommentHolder(view: View) : RecyclerView.ViewHolder(view)

    class FavoriteArticleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Fills every field of the row on each bind, because recycled views keep the values from
         * their last article.
         */
        fun bind(article: Article) = with(itemView) {
            findViewById<TextView>(ViewIds.tvFoodItemTitle).text = article.title
            findViewById<TextView>(ViewIds.tvFoodItemContent).text = article.description

            // A missing thumb clears the image, so a recycled row does not keep the previous
            // article's picture.
            article.thumb?.let { thumb ->
                findViewById<SimpleDraweeView>(ViewIds.ivFood).setImageURI(thumb)
            } ?: findViewById<SimpleDraweeView>(ViewIds.ivFood).setImageURI(null as String?)

            findViewById<TextView>(ViewIds.tvViewTimesFood).text = ForumUtils.formatNumber(article.viewCount)
            findViewById<TextView>(ViewIds.tvCommentCountFood).text = ForumUtils.formatNumber(article.commentCount)
            findViewById<TextView>(ViewIds.tvFavoriteCount).text = ForumUtils.formatNumber(article.favoriteCount)

            setOnThrottledClick {
                // The click is ignored when the article has no kind, since detail navigation needs
                // one.
                val kind = article.kind ?: return@setOnThrottledClick
                AppNavigator.startArticleDetailWithType(context, article, kind)
            }
        }

    }
}
