/*
 * Lists baby food articles in a RecyclerView, with an optional reminder card shown as a header.
 * Setting `reminder` turns the header on or off through `hasHeader` and forces a full rebind. The
 * first article row gets its own view type, so its layout shows a list heading that later rows
 * hide. A tap on the header or on a row logs an analytics event and opens a detail screen through
 * `AppNavigator`.
 */
package com.meltatec.teflylife.ui.food

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticleType
import com.meltatec.teflylife.data.model.BabyFoodReminder
import com.meltatec.teflylife.ui.forum.ForumUtils
import com.meltatec.teflylife.ui.widget.IconTextButton
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.BaseRecyclerAdapter
import unnamed.UserLogReporter

class BabyFoodAdapter(val context: Context) :
		BaseRecyclerAdapter<Article, BabyFoodAdapter.ArticleViewHolder>(20) {

	/**
	 * A non-null reminder makes `hasHeader` true. The setter calls `notifyDataSetChanged` so the
	 * header can appear or vanish, because every article position shifts by one.
	 */
	var reminder: BabyFoodReminder? = null
		set(value) {
			field = value
			notifyDataSetChanged()
		}

	override fun getContentViewType(position: Int): Int {
		// Only the position equal to `headerCount`, the first one after any header rows, gets type
		// 101. Every other article row is type 100.
		return if (position == headerCount) 101 else 100
	}

	override fun hasHeader(): Boolean {
		return reminder != null
	}

	override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(context).inflate(R.layout.item_food_reminder, parent, false)
		return ReminderViewHolder(view)
	}

	override fun bindHeader(holder: RecyclerView.ViewHolder?) {
		if (holder is ReminderViewHolder) {
			holder.bindReminder(reminder)
			// The listener reads `reminder` when tapped, not when bound, so a reminder set later
			// is the one that opens. An id takes priority over `file`. If both are null, the tap
			// does nothing.
			holder.itemView.setOnThrottledClick {
				if (reminder?.id != null) {
					AnalyticsTracker.logEvent(context, AnalyticsEvent.food_remind)
					AppNavigator.startArticleDetail(context, reminder?.id!!)
				} else if (reminder?.file != null) {
					AnalyticsTracker.logEvent(context, AnalyticsEvent.food_remind)
					AppNavigator.startWebView(context, reminder?.file!!)
				}
			}
		}
	}

	override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
		val view = LayoutInflater.from(context).inflate(R.layout.item_food, parent, false)
		// The heading's visibility is fixed at inflation by view type. RecyclerView reuses holders
		// only within the same type, so a type 100 holder never needs the heading shown again.
		if (viewType == 100) {
			view.findViewById<LinearLayout>(ViewIds.layoutFoodListHeader).visibility = View.GONE
		} else {
			view.findViewById<LinearLayout>(ViewIds.layoutFoodListHeader).visibility = View.VISIBLE
		}
		return ArticleViewHolder(view)
	}

	override fun onBindItemViewHolder(holder: ArticleViewHolder?, babyFood: Article?, position: Int) {
		// A null holder or article leaves the row unbound and without a click listener.
		if (holder != null && babyFood != null) {
			holder.bindArticle(babyFood)
			// Each row tap logs the cookbook event and reports the article's id and kind before
			// opening the article as food type.
			holder.itemView.setOnThrottledClick {
				AnalyticsTracker.logEvent(context, AnalyticsEvent.food_cookbook)
				UserLogReporter.reportClick(babyFood.id, babyFood.kind)
				AppNavigator.startArticleDetailByType(context, babyFood, ArticleType.food)
			}
		}
	}

	class ReminderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		fun bindReminder(reminder: BabyFoodReminder?) {
			if (reminder != null) {
				val textView = itemView.findViewById<TextView>(ViewIds.tvReminderContent)
				textView.text = reminder.description
			}
		}
	}

	class ArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		fun bindArticle(babyFood: Article) {
			itemView.findViewById<TextView>(ViewIds.tvFoodItemTitle).text = babyFood.title
			itemView.findViewById<TextView>(ViewIds.tvFoodItemContent).text = babyFood.description
			// When the article has no thumb, the image view is left as it is.
			babyFood.thumb?.let {
				itemView.findViewById<SimpleDraweeView>(ViewIds.ivFood).setImageURI(it)
			}
			// All three counters use `ForumUtils.commentLabel`, the same formatter, whatever the
			// count stands for.
			itemView.findViewById<IconTextButton>(ViewIds.tvViewTimesFood).setText(ForumUtils.commentLabel(babyFood.viewCount))
			itemView.findViewById<IconTextButton>(ViewIds.tvCommentCountFood).setText(ForumUtils.commentLabel(babyFood.commentCount))
			itemView.findViewById<IconTextButton>(ViewIds.tvFavoriteCount).setText(ForumUtils.commentLabel(babyFood.favoriteCount))
		}
	}
}
