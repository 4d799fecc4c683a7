/*
 * Shows a mixed list of keyword entries in a RecyclerView, picking one of three row layouts from
 * each entry's KeywordsViewType ordinal. Callers assign keywords and onItemClick; the adapter
 * reads the list afresh for every count, view type, bind and span query. When attached to a grid,
 * title and clear rows take two spans while other rows use their own viewSpan. Tapping a keyword
 * row hands that entry to onItemClick, and tapping the clear row deletes stored article search
 * keywords from the default Realm.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.KeyWords
import com.meltatec.teflylife.data.model.KeywordsViewType
import com.meltatec.teflylife.data.model.SearchKeyword
import com.onemenaapp.teflylife.R
import io.realm.Realm

class KeywordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var keywords: List<KeyWords>? = null
    var onItemClick: ((KeyWords) -> Unit)? = null

    override fun getItemViewType(position: Int): Int {
        // A position outside the list or a null type falls back to view type 0, which the else
        // branch below turns into a keyword row.
        return keywords?.getOrNull(position)?.type()?.ordinal ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // view types are KeywordsViewType ordinals
        return when(viewType) {
            // Both ordinals share the title layout; TitleViewHolder chooses the icon and text at
            // bind time.
            2,
            3 -> {
                val keyword = LayoutInflater.from(parent.context).inflate(R.layout.item_search_keyword_title, parent, false)
                TitleViewHolder(keyword)
            }
            // Ordinal 4 is the clear row, whose click handler deletes from Realm.
            4 -> {
                val keyword = LayoutInflater.from(parent.context).inflate(R.layout.item_search_keyboard_clear, parent, false)
                ClearViewHolder(keyword)
            }
            else -> {
                val keyword = LayoutInflater.from(parent.context).inflate(R.layout.item_search_keyword_item, parent, false)
                KeywordViewHolder(keyword)
            }
        }
    }

    override fun getItemCount(): Int {
        return keywords?.size ?: 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        // Span sizes only matter for a grid; any other layout manager is left untouched.
        if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val keywords = this@KeywordAdapter.keywords?.getOrNull(position)
                    when(keywords?.type()){
                        KeywordsViewType.HotTitle,
                        KeywordsViewType.LocalTitle,
                        KeywordsViewType.CleanLocal -> {
                            // Section titles and the clear row get a fixed width of 2 spans,
                            // whatever viewSpan the entry carries.
                            return 2
                        }
                        else -> {
                            // An entry missing at this position gets 1 span.
                            return keywords?.viewSpan ?: 1
                        }
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position outside the list returns early and leaves the recycled holder showing its
        // previous content.
        val keyword = keywords?.getOrNull(position) ?: return
        when(holder) {
            is KeywordViewHolder -> {
                holder.bind(keyword, position)
                // The listener is reset on every bind, so a recycled holder reports its current
                // entry; onItemClick is read at click time, so a later reassignment still takes
                // effect.
                holder.itemView.setOnThrottledClick { onItemClick?.invoke(keyword) }
            }
            is TitleViewHolder -> {
                holder.bind(keyword)
            }
            is ClearViewHolder -> {
                holder.bind(keyword)
            }
        }
    }

    class KeywordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(keyWords: KeyWords, position: Int) {
            itemView.findViewById<TextView>(ViewIds.tvSearchItem).text = keyWords.value
            // Both branches set visibility because holders are recycled; INVISIBLE keeps the
            // divider's space, so the text stays in the same place either way.
            if (keyWords.showDivider) {
                itemView.findViewById<ImageView>(ViewIds.ivDividerStart).visibility = View.VISIBLE
            }else{
                itemView.findViewById<ImageView>(ViewIds.ivDividerStart).visibility = View.INVISIBLE
            }
        }
    }

    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(keyWords: KeyWords) {
            // Any type other than HotTitle gets the recent-search icon and title.
            if (keyWords.type() == KeywordsViewType.HotTitle) {
                itemView.findViewById<ImageView>(ViewIds.ivIcon).setImageResource(R.drawable.ic_search_hot)
                itemView.findViewById<TextView>(ViewIds.tvTitle).setText(R.string.hot_search)
            } else {
                itemView.findViewById<ImageView>(ViewIds.ivIcon).setImageResource(R.drawable.ic_search_recently)
                itemView.findViewById<TextView>(ViewIds.tvTitle).setText(R.string.recently_search)
            }
        }
    }

    class ClearViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(keyWords: KeyWords) {
            // The bound entry is not used; every SearchKeyword whose type field equals the article
            // search type is deleted, whichever row was tapped.
            itemView.setOnThrottledClick {
                val realm = Realm.getDefaultInstance()
                realm.safeTransaction { realm ->
                    realm.where(SearchKeyword::class.java)
                        .equalTo("type", "search_type_article")
                        .findAll()
                        .deleteAllFromRealm()
                }
            }
        }
    }
}

/** Runs [transaction] in a write transaction of this Realm, then closes it. */
fun Realm.safeTransaction(transaction: (Realm) -> Unit) = RealmHelper.executeTransaction(this, transaction)
