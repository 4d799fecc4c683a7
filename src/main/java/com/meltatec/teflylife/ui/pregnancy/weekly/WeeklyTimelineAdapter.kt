/*
 * Builds one mixed RecyclerView list for a pregnancy week from PregnancyWeekly cards (baby or
 * mom), header rows and article cards. Callers fill it step by step: prependWeekly or insertWeekly
 * put weekly cards at the top, and addArticlesAndRecipes appends a titled block for each non-empty
 * list. Each item's getListType gives the view type, onCreateItemViewHolder maps that type to a
 * layout and holder class, and bindItem pairs holder and item by their runtime types. Weekly cards
 * open the tips screen for their week, their picture opens a full-screen viewer, and article cards
 * open the article detail.
 */
package com.meltatec.teflylife.ui.pregnancy.weekly

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticleType
import com.meltatec.teflylife.data.model.PregnancyWeekly
import com.meltatec.teflylife.ui.forum.NormalPhotoViewActivity
import com.meltatec.teflylife.ui.forum.formatNumber
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.loadUri
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.item_favorite_article.view.*
import kotlinx.android.synthetic.main.item_pregnancy_weekly.view.*
import kotlinx.android.synthetic.main.item_pregnancy_weekly_title.view.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.BaseRecyclerAdapter

/**
 * The list is owned by BaseRecyclerAdapter and is changed directly below, with each change
 * followed by a matching notify call.
 */
class WeeklyTimelineAdapter : BaseRecyclerAdapter<WeeklyListItem, RecyclerView.ViewHolder>(20) {

    // Inserts after the first item when the list already has content
    fun insertWeekly(pregnancyWeekly: PregnancyWeekly) {
        if (list.isEmpty()) {
            list.add(0, pregnancyWeekly)
            notifyItemInserted(0)
        } else {
            // For example, with [A, header, article] the new card lands between A and the header
            // at index 1, ahead of any headers or articles.
            list.add(1, pregnancyWeekly)
            notifyItemInserted(1)
        }
    }

    /**
     * bindCurrentWeek, bindWeek and setArticles are thin names for prependWeekly, insertWeekly and
     * addArticlesAndRecipes.
     */
    fun bindCurrentWeek(pregnancyWeekly: PregnancyWeekly) = prependWeekly(pregnancyWeekly)

    fun bindWeek(pregnancyWeekly: PregnancyWeekly) = insertWeekly(pregnancyWeekly)

    fun setArticles(articles: List<Article>, recipes: List<Article>) = addArticlesAndRecipes(articles, recipes)

    /**
     * Baby and mom cards share one layout, and any type other than the three checked falls through
     * to the article layout.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            WeeklyListItem.TYPES.babyWeekly() -> {
                val view = inflater.inflate(R.layout.item_pregnancy_weekly, parent, false)
                WeeklyViewHolder(view)
            }
            WeeklyListItem.TYPES.momWeekly() -> {
                val view = inflater.inflate(R.layout.item_pregnancy_weekly, parent, false)
                WeeklyViewHolder(view)
            }
            WeeklyListItem.TYPES.title() -> {
                val view = inflater.inflate(R.layout.item_pregnancy_weekly_title, parent, false)
                TitleViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_favorite_article, parent, false)
                ArticleViewHolder(view)
            }
        }
    }

    /**
     * The type is read from the item itself, so each WeeklyListItem subclass decides which holder
     * it gets.
     */
    override fun getContentViewType(position: Int): Int {
        return list[position].getListType()
    }

    /**
     * A holder and item pair that matches none of these branches is left unbound, so the view type
     * and the item class must agree.
     */
    override fun bindItem(holder: RecyclerView.ViewHolder, data: WeeklyListItem, position: Int) {
        when {
            holder is WeeklyViewHolder && data is PregnancyWeekly -> {
                holder.bind(data)
            }
            holder is ArticleViewHolder && data is Article -> {
                holder.bind(data)
            }
            holder is TitleViewHolder && data is HeaderItem -> {
                holder.itemView.tvTitle.text = data.title
            }
        }
    }

    fun prependWeekly(pregnancyWeekly: PregnancyWeekly) {
        list.add(0, pregnancyWeekly)
        notifyItemInserted(0)
    }

    class WeeklyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(pregnancyWeekly: PregnancyWeekly) {
            // A null imageUrl skips loading, so the picture view keeps whatever it last showed.
            pregnancyWeekly.imageUrl?.let {
                itemView.sdvPic.loadUri(Uri.parse(it))
            }
            itemView.tvStatusTitle.setText(
                if (pregnancyWeekly.isBaby) R.string.baby_status
                else R.string.mom_status
            )
            itemView.tvStatusContent.text = pregnancyWeekly.content
            // isBaby sets the picture background and decides what a card tap passes on: true with
            // from "1" for baby, false with from "0" for mom.
            if (pregnancyWeekly.isBaby) {
                itemView.sdvPic.setBackgroundDrawable(null)
                itemView.setOnThrottledClick {
                    AppNavigator.startPregnancyTips(
                        itemView.context,
                        pregnancyWeekly.week,
                        true
                    )
                    AnalyticsTracker.logEventWithArguments(
                        itemView.context, AnalyticsEvent.pregnancy_weekly_tips_enter,
                        Argument("from", "1")
                    )
                }
            } else {
                itemView.sdvPic.setBackgroundResource(R.drawable.shape_rect_board_10dp)
                itemView.setOnThrottledClick {
                    AppNavigator.startPregnancyTips(
                        itemView.context,
                        pregnancyWeekly.week,
                        false
                    )
                    AnalyticsTracker.logEventWithArguments(
                        itemView.context, AnalyticsEvent.pregnancy_weekly_tips_enter,
                        Argument("from", "0")
                    )
                }
            }
            // The picture has its own listener, so taps on it open the viewer instead of the tips
            // screen; with no imageUrl the tap does nothing.
            itemView.sdvPic.setOnThrottledClick {
                pregnancyWeekly.imageUrl?.let {
                    NormalPhotoViewActivity.start(
                        itemView.context,
                        arrayListOf(Uri.parse(it)),
                        0,
                        false
                    )
                }
            }
        }
    }

    class ArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(article: Article) {
            itemView.tvFoodItemTitle.text = article.title
            itemView.tvFoodItemContent.text = article.description
            // A null thumb clears the image, so a recycled row does not keep the previous
            // article's picture.
            article.thumb?.let {
                itemView.ivFood.setImageURI(it)
            } ?: itemView.ivFood.setImageURI(null as String?)
            itemView.tvViewTimesFood.text = article.viewCount.formatNumber()
            itemView.tvCommentCountFood.text = article.commentCount.formatNumber()
            itemView.tvFavoriteCount.text = article.favoriteCount.formatNumber()
            itemView.setOnThrottledClick {
                AppNavigator.startArticleDetailByType(itemView.context, article, ArticleType.hotspot)
            }
        }
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Appends after the existing items, and each non-empty list adds one header plus its items, so
     * count tracks exactly how many rows were added.
     */
    fun addArticlesAndRecipes(articles: List<Article>, recipes: List<Article>) {
        val currentSize = list.size
        var count = 0
        if (articles.isNotEmpty()) {
            val title = StringUtils.getString(R.string.mother_readings)
            list.add(HeaderItem(title))
            list.addAll(articles)
            count = articles.size + 1
        }
        if (recipes.isNotEmpty()) {
            val title2 = StringUtils.getString(R.string.recommend_recipes)
            list.add(HeaderItem(title2))
            list.addAll(recipes)
            count += recipes.size + 1
        }
        /**
         * Example: with 3 items already, 2 articles and 1 recipe give 3 + 2 = 5 new rows starting
         * at index 3; with both lists empty, count is 0.
         */
        notifyItemRangeInserted(currentSize, count)
    }
}

typealias WeeklyAdapter = WeeklyTimelineAdapter
