/*
 * Feeds a paged RecyclerView with Article rows, each showing a thumbnail and a title, and opens
 * the article detail screen of type repository when a row is tapped. Page loading goes through the
 * base class: setOnPageRequest gives it a listener that receives a page number, and the owner
 * answers by passing that page's articles to addItem, which inserts them via insertItems.
 */
package com.meltatec.teflylife.ui.park

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticleType
import com.onemenaapp.teflylife.R
import unnamed.BaseRecyclerAdapter

class ArticleAdapter : BaseRecyclerAdapter<Article, RecyclerView.ViewHolder>(20) {

    fun setOnPageRequest(listener: (Int) -> Unit) = setPageRequestListener(listener)

    fun addItem(page: Int, articles: List<Article>) = insertItems(page, articles)


    /**
     * Every position reports type 1, so createItemHolder always inflates the same row layout and
     * the viewType argument is not consulted.
     */
    override fun getContentViewType(position: Int): Int {
        return 1
    }

    override fun createItemHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_park_flower, parent, false)

        return ArticleViewHolder(view)
    }

    override fun bindItem(holder: RecyclerView.ViewHolder?, data: Article?, position: Int) {
        if (holder == null || data == null) return

        val thumb = data.thumb
        // A null thumb falls back to a local drawable, so a recycled row never keeps the previous
        // article's image.
        if (thumb != null) {
            holder.itemView.findViewById<SimpleDraweeView>(ViewIds.sdvArticleThumb).setImageURI(thumb)
        } else {
            holder.itemView.findViewById<SimpleDraweeView>(ViewIds.sdvArticleThumb).setActualImageResource(R.drawable.drawable_d8, null)
        }

        holder.itemView.findViewById<TextView>(ViewIds.tvArticleTitle).text = data.title

        // The click listener is replaced on every bind, so a recycled row always opens the article
        // it currently shows.
        holder.itemView.setOnThrottledClick {
            AppNavigator.startArticleDetailByType(holder.itemView.context, data, ArticleType.repository)
        }
    }


    class ArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
