/*
 * Shows a paged list of articles under an optional banner header, with native-ad rows mixed in
 * wherever an item carries an ad placeholder. BaseAdapter2 calls the create and bind hooks here: a
 * view type picks the holder class, and each holder fills its row. The banner list comes in
 * through setBanners. The last bound banner view is kept only weakly, so pauseAds and resumeAds
 * can stop or restart its autoplay without holding the view in memory.
 */
package unnamed

import android.app.Activity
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
import com.meltatec.teflylife.data.model.BannerBean
import com.meltatec.teflylife.ui.baby.AdViewHolder
import com.meltatec.teflylife.ui.common.BannerImageLoader
import com.meltatec.teflylife.ui.forum.ForumUtils
import com.meltatec.teflylife.ui.splash.AppNavigator as LinkRouter
import com.meltatec.teflylife.utils.TimeUtils
import com.onemenaapp.teflylife.R
import com.youth.banner.Banner
import java.lang.ref.WeakReference

class ArticleAdapter(
    nativeAdsPlacer: NativeAdsPlacer? = null,
    pageSize: Int,
    private var articleType: ArticleType = ArticleType.article
) : BaseAdapter2<Article, RecyclerView.ViewHolder>(pageSize) {

    /** A channel's list: [kind] names its ArticleType; another kind opens as an article. */
    constructor(pageSize: Int, kind: String?) :
        this(null, pageSize, ArticleType.values().firstOrNull { it.name == kind } ?: ArticleType.article)

    companion object

    /**
     * Stays null until setBanners is called; while it is null, the header binds nothing and
     * hasItems reports false.
     */
    private var banners: List<BannerBean>? = null

    /**
     * Points to the Banner in the most recently bound header, and is replaced on every header
     * bind. If the view has been collected or was never bound, pauseAds and resumeAds do nothing.
     */
    private var bannerRef: WeakReference<Banner>? = null

    @JvmName("updateBanners")
    fun setBanners(banners: List<BannerBean>) {
        this.banners = banners
        // Rebinds the whole list, so the header picks up the new images.
        notifyDataSetChanged()
    }

    /** The banner stops turning while its page is hidden, and turns again when shown. */
    fun pauseAds() {
        bannerRef?.get()?.stopAutoPlay()
    }

    fun resumeAds() {
        bannerRef?.get()?.startAutoPlay()
    }

    /**
     * Layout resource ids double as view types, so createItemViewHolder can match on them. Any
     * article with a non-null ad placeholder gets the ad layout, and every other article,
     * including a null one, gets the article layout.
     */
    override fun getContentViewType(position: Int): Int {
        val article = getItem(position)
        if (article?.omNativeAdPlaceHolder != null) {
            return R.layout.item_om_native_ad_layout
        }
        return R.layout.item_tabloid
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_om_native_ad_layout -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_om_native_ad_layout, parent, false)
                AdViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_tabloid, parent, false)
                ArticleViewHolder(view)
            }
        }
    }

    override fun createBannerViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_article_banner, parent, false)
        return BannerViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is BannerViewHolder -> {
                banners?.let { holder.bindBanners(it) }
                bannerRef = WeakReference(holder.itemView.findViewById<Banner>(ViewIds.banner))
            }
        }
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, data: Article?, position: Int) {
        when (holder) {
            is ArticleViewHolder -> {
                // A null article leaves the holder as it was and sets no click handler.
                if (data == null) return
                holder.bindArticle(data)
                // Runs on every bind, so scrolling a row back into view passes the same article
                // again.
                App.instance.api.recordArticle(data)

                // The handler captures this row's article, and it uses the adapter's articleType
                // rather than a type taken from the article itself.
                holder.itemView.setOnThrottledClick {
                    UserLogReporter.instance.reportClick(data.id, "app_article_pgc_common")
                    AppNavigator.startArticleDetailByType(holder.itemView.context, data, articleType)
                }
            }

            is AdViewHolder -> {
                // The placeholder may be null here, because a null article also falls through to
                // this branch.
                holder.bind(data?.omNativeAdPlaceHolder)
            }
        }
    }

    override fun hasItems(): Boolean {
        // Depends only on the banners: it returns true when at least one banner is set, whatever
        // the article count is.
        return !banners.isNullOrEmpty()
    }

    class ArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindArticle(article: Article) {

            // setImageURI returns Unit, which is never null, so the fallback drawable is used only
            // when thumb is null.
            article.thumb?.let { itemView.findViewById<SimpleDraweeView>(ViewIds.sdvTabloid).setImageURI(it) }
                ?: run {
                    itemView.findViewById<SimpleDraweeView>(ViewIds.sdvTabloid)
                        .setActualImageResource(R.drawable.drawable_d8, null)
                }
            itemView.findViewById<TextView>(ViewIds.tvTitleTabloid).text = article.title
            itemView.findViewById<TextView>(ViewIds.tvDescTabloid).text = article.description

            // When createdAt is null, the date text is not touched on this bind.
            article.createdAt?.let {
                itemView.findViewById<TextView>(ViewIds.tvArticleDate).text =
                    TimeUtils.formatRelativeDate(it.time)
            }
            itemView.findViewById<TextView>(ViewIds.tvViewTimes).text = ForumUtils.formatNumber(article.viewCount)
            itemView.findViewById<TextView>(ViewIds.tvCommentCount).text = ForumUtils.formatNumber(article.commentCount)
        }
    }

    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindBanners(banners: List<BannerBean>) {
            // Each bind sets a new loader, image list and listener before calling start(), so
            // rebinding replaces the earlier banner set completely.
            itemView.findViewById<Banner>(ViewIds.banner).setImageLoader(BannerImageLoader())
            itemView.findViewById<Banner>(ViewIds.banner).setImages(banners.map(BannerBean::image))
            // getOrNull ignores clicks whose position falls outside the list. The item context
            // must be an Activity for openUrl, and the click is logged even when the banner has no
            // url.
            itemView.findViewById<Banner>(ViewIds.banner).setOnBannerListener { position ->
                banners.getOrNull(position)?.let { banner ->
                    banner.url?.let { url -> LinkRouter.openUrl(itemView.context as Activity, url) }
                    AnalyticsTracker.logEventWithBundle(
                        itemView.context,
                        AnalyticsEvent.article_banner_c,
                        AnalyticsBundle.create(banner.id!!, "bannerID")
                    )
                }
            }
            itemView.findViewById<Banner>(ViewIds.banner).start()
        }
    }
}
