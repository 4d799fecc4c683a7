/*
 * Fills one list row with a TodayKnowledge article's title, description, thumbnail and formatted
 * view, comment and favorite counts, and opens that article's detail screen when the row is
 * tapped. The views are looked up by id each time bind runs.
 */
package unnamed

import com.hwangjr.rxbus.RxBus
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ArticleType
import com.meltatec.teflylife.data.model.TodayKnowledge
import com.meltatec.teflylife.ui.forum.ForumUtils

class TodayKnowledgeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * When thumb is null, a null URI is set, so a reused row does not keep showing an earlier
     * article's image.
     */
    fun bind(article: TodayKnowledge) {
        // 标题
        itemView.findViewById<TextView>(ViewIds.tvFoodItemTitle).text = article.title
        // 描述
        itemView.findViewById<TextView>(ViewIds.tvFoodItemContent).text = article.description
        // 缩略图
        article.thumb?.let { url ->
            itemView.findViewById<SimpleDraweeView>(ViewIds.ivFood)
                .setImageURI(url)
        } ?: itemView.findViewById<SimpleDraweeView>(ViewIds.ivFood).setImageURI(null as String?)
        // 阅读量
        itemView.findViewById<TextView>(ViewIds.tvViewTimesFood).text =
            ForumUtils.formatNumber(article.viewCount)
        // 评论数
        itemView.findViewById<TextView>(ViewIds.tvCommentCountFood).text =
            ForumUtils.formatNumber(article.commentCount)
        // 收藏数
        itemView.findViewById<TextView>(ViewIds.tvFavoriteCount).text =
            ForumUtils.formatNumber(article.favoriteCount)

        // 点击跳转
        itemView.setOnThrottledClick {
            // An empty-string event is posted under the "check_show_ad" tag before the detail
            // screen is started.
            RxBus.get().post("check_show_ad", "")
            // The type is always today_series here, whatever the article itself holds.
            AppNavigator.startArticleDetailByType(
                itemView.context,
                article,
                ArticleType.today_series
            )
        }
    }
}
