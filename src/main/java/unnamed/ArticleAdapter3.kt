/*
 * Adapts a list of Article items into a RecyclerView with two row kinds: article rows, and a tips
 * row used for any item whose id is "tips". getContentViewType returns a layout resource id that
 * also serves as the view type. onCreateItemViewHolder inflates that layout into the matching
 * holder, and bindArticle picks its work by holder class. Clicking an article row opens its detail
 * screen for the adapter's articleType. Clicking a tip posts a bus event, starts account binding
 * before creating an inquiry, or opens a link, and each tip click logs analytics with a "kind"
 * argument and calls tipsCallback.
 */
package unnamed

import com.hwangjr.rxbus.RxBus
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticleType
import com.meltatec.teflylife.ui.forum.ForumUtils
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryGate
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.UrlOpener
import com.onemenaapp.teflylife.R

class ArticleAdapter3(layout: Int, private val articleType: ArticleType = ArticleType.food) :
    BaseAdapter2<Article, RecyclerView.ViewHolder>(layout) {
    companion object {
        /**
         * Each layout resource id serves both as the view-type value and as the layout inflated
         * for it, so one constant per row kind keeps the two in step.
         */
        private var ARTICLE_ITEM_TYPE =
            R.layout.item_favorite_article
        private var TIPS_ITEM_TYPE =
            R.layout.item_search_result_tips

    }

    /**
     * Holder for the tips row; every bind reattaches all three click listeners and re-evaluates
     * tvTip2's visibility.
     */
    class TipsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(clickListener: (() -> Unit)?) {

            // tvTip2 is shown only while DoctorInquiryGate.canPostInquiry() returns true;
            // otherwise it is gone and takes no space.
            itemView.findViewById<TextView>(ViewIds.tvTip2).setVisibleOrGone {
                DoctorInquiryGate.canPostInquiry()
            }
            itemView.findViewById<TextView>(ViewIds.tvTip1).setOnThrottledClick {
                // Posts the string "1" under this RxBus tag; whatever subscribes to that tag
                // performs the tab switch.
                RxBus.get().post(
                    "switch_tab_to_community_and_post",
                    1.toString(),
                )
                clickListener?.invoke()
                AnalyticsTracker.logEventWithArguments(
                    itemView.context,
                    AnalyticsEvent.search_result_tips_click,
                    Argument("kind", "comm")
                )
            }
            itemView.findViewById<TextView>(ViewIds.tvTip2).setOnThrottledClick {
                val current = itemView.context
                if (current is BaseActivity) {
                    // Binding only starts inside a BaseActivity; elsewhere the click just logs
                    // analytics. In the callback, the inquiry screen opens only if a user is
                    // loaded and has a non-null id, but tipsCallback runs either way.
                    AccountBinder.bindInActivity(
                        current,
                        StringUtils.getString(R.string.bind_account_to_post_doctor_inquiry),
                        callback = {
                            val mySelf = UserHelper.instance.loadMySelf()
                            if (null != mySelf) {
                                if (null != mySelf.id) {
                                    AppNavigator.startCreateDoctorInquiry(
                                        itemView.context,
                                        mySelf.id!!
                                    )
                                }
                            }
                            clickListener?.invoke()
                        },
                    )
                }
                AnalyticsTracker.logEventWithArguments(
                    itemView.context,
                    AnalyticsEvent.search_result_tips_click,
                    Argument("kind", "inquiry")
                )
            }
            // The feedback tip runs tipsCallback before opening the link, unlike the inquiry tip,
            // which waits for the binding callback.
            itemView.findViewById<TextView>(ViewIds.tvTip3).setOnThrottledClick {
                clickListener?.invoke()
                UrlOpener.openLink(itemView.context)
                AnalyticsTracker.logEventWithArguments(
                    itemView.context,
                    AnalyticsEvent.search_result_tips_click,
                    Argument("kind", "feedback")
                )
            }
        }
    }

    /**
     * Fills an article row's texts and image only; bindArticle attaches the click listener.
     */
    class ArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(article: Article) {
            itemView.findViewById<TextView>(ViewIds.tvFoodItemTitle).text = article.title
            itemView.findViewById<TextView>(ViewIds.tvFoodItemContent).text = article.description
            // A null thumb clears the image explicitly, so a recycled row does not keep the
            // previous article's picture.
            article.thumb?.let {
                itemView.findViewById<SimpleDraweeView>(ViewIds.ivFood).setImageURI(it)
            } ?: itemView.findViewById<SimpleDraweeView>(ViewIds.ivFood).setImageURI(null as String?)
            // Views, comments and favorites are all formatted through the same
            // ForumUtils.commentLabel call.
            itemView.findViewById<TextView>(ViewIds.tvViewTimesFood).text =
                ForumUtils.commentLabel(article.viewCount)
            itemView.findViewById<TextView>(ViewIds.tvCommentCountFood).text =
                ForumUtils.commentLabel(article.commentCount)
            itemView.findViewById<TextView>(ViewIds.tvFavoriteCount).text =
                ForumUtils.commentLabel(article.favoriteCount)
        }
    }

    /**
     * Handed to each tips row on bind; while null, tip clicks only navigate and log.
     */
    var tipsCallback: (() -> Unit)? = null
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the article layout gets the tips holder.
        if (viewType == ARTICLE_ITEM_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(ARTICLE_ITEM_TYPE, parent, false)
            return ArticleViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(TIPS_ITEM_TYPE, parent, false)
        return TipsViewHolder(view)
    }

    // an item whose id is "tips" is shown as the tips row instead of an article
    override fun getContentViewType(position: Int): Int {
        val item = items[position]
        if (item.id == "tips") {
            return TIPS_ITEM_TYPE
        }
        return ARTICLE_ITEM_TYPE
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    /**
     * Item clicks are wired here rather than in the holder so they can use articleType and
     * itemClickListener; a null item leaves the holder unbound.
     */
    override fun bindArticle(holder: RecyclerView.ViewHolder, item: Article?, position: Int) {
        if (holder is ArticleViewHolder) {
            item?.let { article ->
                holder.bind(article)
                holder.itemView.setOnThrottledClick {
                    UserLogReporter.instance.reportClick(article.id, article.kind)
                    // article.kind is a string, so it is compared against the enum's name; only
                    // pregnancy_food articles log this extra entry event.
                    if (article.kind == ArticleType.pregnancy_food.name) {
                        AnalyticsTracker.logEvent(
                            holder.itemView.context,
                            AnalyticsEvent.pf_article_enter
                        )
                    }
                    // The detail screen is chosen by the adapter's articleType, not by the
                    // article's own kind.
                    AppNavigator.startArticleDetailByType(
                        holder.itemView.context,
                        article,
                        articleType
                    )
                    // Runs after navigation has been started, so listeners see the click once the
                    // detail screen is requested.
                    itemClickListener?.invoke(article)
                }
            }
        } else if (holder is TipsViewHolder) {
            holder.bind(tipsCallback)
        }
    }

    /**
     * No footer row is created, which matches load-more being turned off.
     */
    override fun createFooterViewHolder(parent: ViewGroup): RecyclerView.ViewHolder? {
        return null
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    }
}
