/*
 * A RecyclerView adapter for a baby or pregnancy home page. It keeps a list of BabyPageItem
 * entries ordered by a shared comparator, creates a view holder for each item type and binds each
 * row using the current baby. Most edits replace, add or remove items by type while holding a lock
 * on items, re-sort the list and then notify the view. Lists can first be passed to the ad manager
 * so it can mix in ads, and hot-post ads are drawn with the native ad layout. The baby and the
 * expanded flag must be set before rebuildPage runs, because the tools item is built from both.
 */
package com.meltatec.teflylife.ui.baby

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.TodayKnowledge
import com.meltatec.teflylife.data.model.Tool
import com.meltatec.teflylife.ui.baby.data.BabyPageAdBase
import com.meltatec.teflylife.ui.baby.data.BabyPageHotPostsAd
import com.meltatec.teflylife.ui.baby.data.BabyPageItem
import com.meltatec.teflylife.ui.baby.data.BabyPageItemComparator
import com.meltatec.teflylife.ui.baby.data.BabyPageRemind
import com.meltatec.teflylife.ui.baby.data.BabyPageSection
import com.meltatec.teflylife.ui.baby.data.BabyPageTipsNew
import com.meltatec.teflylife.ui.baby.data.type
import com.meltatec.teflylife.ui.forum.ForumPostViewHolder2
import com.meltatec.teflylife.ui.pregnancy.PregnancyFormatter
import com.meltatec.teflylife.utils.BabyRepository
import com.onemenaapp.teflylife.R
import org.joda.time.LocalDate
import unnamed.ArticleViewHolder
import unnamed.BabyViewHolder
import unnamed.BaseRecyclerAdapter
import unnamed.NativeAdsManager as OmNativeAdHomeListAdManager
import unnamed.TodayKnowledgeViewHolder

class BabyPageAdapter(
    private val adManager: OmNativeAdHomeListAdManager,
    private var baby: Baby,
    initialSize: Int,
    showTools: Boolean = true,
) : BaseRecyclerAdapter<BabyPageItem, RecyclerView.ViewHolder>(initialSize) {

    /**
     * Loaded once at construction; when it is null, forum post rows are never bound.
     */
    private val mySelf: MySelf? = UserHelper.getInstance().loadMySelf()
    /**
     * Passed to the tool lookups to decide which tools the tips item shows; changed only through
     * setExpanded.
     */
    private var expanded = false
    /**
     * The list is re-sorted with this after inserts, so the final order does not depend on the
     * order items were added.
     */
    private val pageState = BabyPageItemComparator()

    /**
     * Before any data arrives, the page starts with a section item followed by the tools tips
     * item.
     */
    init {
        if (showTools) {
            dataList.add(BabyPageSection())
            addToolsItem()
        }
    }

    // Lets the ad manager mix ads into the list; falls back to the plain list on failure.
    private fun filterPageData(list: List<BabyPageItem>): List<BabyPageItem> = run {
        // The current dataList size and the hot-post ad class name are passed to the ad manager.
        // Any returned element that is not a BabyPageItem is dropped.
        runSafelyForResult { adManager.getAdItems(dataList.size, list, "com.meltatec.teflylife.ui.baby.data.BabyPageHotPostsAd").filterIsInstance<BabyPageItem>() } ?: list
    }

    /**
     * Removes the old tools items without notifying, then adds a fresh tips item and re-sorts.
     * Callers must notify the view themselves, as setExpanded and updateBaby do.
     */
    fun rebuildPage() {
        removeItemsByType(BabyPageItem.tools(), false)
        when {
            baby.isBorn -> dataList.add(BabyPageTipsNew(Tool.getVisibleBabyTools(expanded), baby))
            else -> dataList.add(BabyPageTipsNew(Tool.getVisiblePregnacyTools(expanded), baby))
        }
        dataList.sortWith(pageState)
    }

    /**
     * Only appends, with no removal or sort, so calling it twice leaves two tips items.
     */
    fun addToolsItem() {
        when {
            baby.isBorn -> dataList.add(BabyPageTipsNew(Tool.getVisibleBabyTools(expanded), baby))
            else -> dataList.add(BabyPageTipsNew(Tool.getVisiblePregnacyTools(expanded), baby))
        }
    }

    /**
     * The search uses indexOfLast, so when several items share the type, the last one is removed.
     * When nothing matches, nothing happens.
     */
    fun removeFirstOfType(type: Int) {
        synchronized(items) {
            val index = items.indexOfLast { it.type == type }
            if (index >= 0) {
                items.remove(items[index])
                notifyItemRemoved(index)
            }
        }
    }

    /**
     * A full refresh is needed because the tips item is rebuilt and may move after sorting.
     */
    fun setExpanded(value: Boolean) {
        expanded = value
        rebuildPage()
        notifyDataSetChanged()
    }

    /**
     * Called by the header row with the date the user picks.
     */
    var dateListener: ((LocalDate) -> Unit)? = null

    // The page's operations under the names BabyHomeFragment calls them by.
    @JvmName("dateListenerTo")
    fun setDateListener(listener: (LocalDate) -> Unit) { dateListener = listener }

    fun setCurrentPage(page: Int) = setFooterType(page)

    fun setFundActivityLimited(limited: Boolean) = setExpanded(limited)

    fun addOrUpdateItem(item: BabyPageItem) = replaceItemOfType(item)

    /**
     * Calling with an ad replaces whole sections. The overload without an ad appends, after
     * passing the list through the ad filter.
     */
    fun addItems(title: BabyPageItem, list: List<BabyPageItem>, ad: BabyPageItem) = replaceSections(title, list, ad)

    fun addItems(title: BabyPageItem, list: List<BabyPageItem>) = addItemsWithList(title, list)

    /**
     * Does not notify by default, so the caller must refresh the view.
     */
    fun clearItemsOfType(type: Int) = removeItemsByType(type)

    /**
     * title and title2 share one layout and holder, and article and knowledge share the
     * favorite-article layout. The forumPost type and any unknown type fall through to the forum
     * post holder.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        BabyPageItem.header() -> BabyHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_baby_page_header, parent, false))
        BabyPageItem.changeMode() -> BabyChangeModeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_baby_page_change_baby_mode, parent, false))
        BabyPageItem.remind() -> BabyRemindViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_baby_page_remind, parent, false))
        BabyPageItem.tools() -> BabyToolsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_baby_page_tools, parent, false))
        BabyPageItem.hotSpots() -> BabySectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_baby_page_hot_spots, parent, false))
        BabyPageItem.title() -> BabyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_baby_page_title, parent, false))
        BabyPageItem.article() -> ArticleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_favorite_article, parent, false))
        BabyPageItem.title2() -> BabyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_baby_page_title, parent, false))
        BabyPageItem.knowledge() -> TodayKnowledgeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_favorite_article, parent, false))
        // The native ad layout id is accepted as a view type because getContentViewType returns it
        // for hot-post ads.
        BabyPageItem.ad(), BabyPageItem.ad2(), R.layout.item_om_native_ad_layout -> AdViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_om_native_ad_layout, parent, false)
        )

        else -> ForumPostViewHolder2(LayoutInflater.from(parent.context).inflate(R.layout.item_forum_post, parent, false))
    }

    fun setItems(index: Int, data: List<BabyPageItem>) {
        // The data goes through the ad filter before it replaces items at the index.
        replaceItems(index, filterPageData(data))
    }

    fun updateBaby(newBaby: Baby) {
        // When the repository reports no change, nothing is rebuilt or redrawn.
        if (BabyRepository.hasBabyChanged(baby, newBaby)) {
            baby = newBaby
            rebuildPage()
            notifyDataSetChanged()
        }
    }

    /**
     * If an item of this type exists, the last one is swapped in at its position, the list is
     * sorted, and the old position is reported as changed. Otherwise the item is appended, sorted
     * into place, and inserted at the index indexOf finds after sorting.
     */
    fun replaceItemOfType(babyPageData: BabyPageItem) {
        synchronized(items) {
            val index = items.indexOfLast { it.type == babyPageData.type }
            if (index >= 0) {
                items.remove(items[index])
            }
            if (index >= 0) {
                items.add(index, babyPageData)
                items.sortWith(pageState)
                notifyItemChanged(index)
            } else {
                items.add(babyPageData)
                items.sortWith(pageState)
                notifyItemInserted(items.indexOf(babyPageData))
            }
        }
    }

    fun replaceSections(title: BabyPageItem, list: List<BabyPageItem>, ad: BabyPageItem) {
        synchronized(items) {
            // The title is added only once, so repeated loads do not stack headers.
            val titles = dataList.filter { it.type == title.type }
            if (titles.isEmpty()) {
                dataList.add(title)
            }
            // The type of the list's first element decides which old items are cleared. An empty
            // list gives a null type, which matches no item, so nothing is removed.
            val firstType = list.firstOrNull()?.type
            val sameType = dataList.filter { it.type == firstType }
            if (sameType.isNotEmpty()) {
                dataList.removeAll(sameType)
            }
            dataList.addAll(list)
            // Like the title, the ad is added only when no item of its type is present. This list
            // does not go through the ad filter.
            if (dataList.none { it.type == ad.type }) {
                dataList.add(ad)
            }
            dataList.sortWith(pageState)
            notifyDataSetChanged()
        }
    }

    fun addItemsWithList(single: BabyPageItem, list: List<BabyPageItem>) {
        synchronized(items) {
            // The single item is added on every call, so repeated calls duplicate it.
            dataList.add(single)
            dataList.addAll(filterPageData(list))
            dataList.sortWith(pageState)
            notifyDataSetChanged()
        }
    }

    fun removeItemsByType(type: Int, notify: Boolean = false) {
        synchronized(items) {
            val list = items.mapNotNull {
                when {
                    it.type == type -> {
                        it
                    }

                    // Removing forum posts also removes the hot-spots section, so the header does
                    // not remain without its posts.
                    it.type == BabyPageItem.hotSpots() && type == BabyPageItem.forumPost() -> {
                        it
                    }

                    else -> {
                        null
                    }
                }
            }
            items.removeAll(list)
            if (notify) {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Rows are matched by holder class, and some branches also check the item class. A holder
     * paired with an item of another class is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: BabyPageItem?, position: Int) {
        when {
            holder is BabyHeaderViewHolder -> holder.bindHeader(baby) {
                dateListener?.invoke(it)
            }

            // Dismissing the change-mode row records that it was shown, then removes it with a
            // full refresh.
            holder is BabyChangeModeViewHolder -> holder.bindChangeMode(baby) {
                PregnancyFormatter.markModeChangeShown(baby)
                removeItemsByType(BabyPageItem.changeMode(), true)
            }

            holder is BabySectionViewHolder -> {
                item?.let { holder.bind(baby, item.type) }
            }

            holder is ForumPostViewHolder2 && item is ForumPost -> {
                mySelf?.let {
                    holder.bindPost(item, it, true)
                }
            }

            holder is BabyRemindViewHolder && item is BabyPageRemind -> {
                holder.bind(item, baby)
            }

            holder is BabyToolsViewHolder && item is BabyPageTipsNew -> {
                holder.bindTips(item)
            }

            holder is BabyViewHolder -> item?.let { holder.bind(baby, item.type) }
            holder is TodayKnowledgeViewHolder && item is TodayKnowledge -> {
                holder.bind(item)
                // Knowledge items and articles are cached in the article store each time they are
                // bound.
                App.api.articleStore.cacheArticle(item)
            }

            holder is ArticleViewHolder && item is Article -> {
                holder.bind(item)
                App.api.articleStore.cacheArticle(item)
            }

            holder is AdViewHolder -> {
                (item as? BabyPageAdBase)?.let {
                    val adItem = it.omNativeAdPlaceHolder
                    holder.bind(adItem)
                }
            }
        }
    }

    override fun getContentViewType(position: Int): Int {
        // For example, a plain ForumPost keeps the forumPost type and gets the forum post holder.
        // A BabyPageHotPostsAd of the same type returns the native ad layout id instead and gets
        // an AdViewHolder.
        var native = dataList[position].type
        // Hot-post ads are shown with the native ad layout, whose id doubles as view type.
        if (native == BabyPageItem.forumPost() && dataList[position] is BabyPageHotPostsAd) {
            native = R.layout.item_om_native_ad_layout
        }
        return native
    }
}
