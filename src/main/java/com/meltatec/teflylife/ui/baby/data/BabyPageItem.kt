/*
 * Gives every page row a single integer type code. Type2 holds the codes behind read-only getters,
 * and the companion's TYPES2 and the top-level TYPES2 both point to that same object. Many aliases
 * map other names onto these codes, so several names share one value: article(), todayNewsType()
 * and articleType all return dividerType. BabyPageItemComparator sorts items by this code, so
 * changing a constant changes both the sort order and every alias built on it.
 */
package com.meltatec.teflylife.ui.baby.data

interface BabyPageItem {
    object Type2 {
        private val SECTION_TYPE = 0

        /**
         * These are private vars, but nothing in Type2 reassigns them, so the getters below always
         * return the values set here.
         */
        private var HEADER_TYPE = 3

        private var REMIND_TYPE = 4

        private var TIPS_TYPE = 5

        private var FOOTER_TYPE = 8

        private var PLACEHOLDER_TYPE = 9

        private var BANNER_AD_TYPE = 10

        private var TOPICS_TYPE = 11

        private var DIVIDER_TYPE = 12

        private var FEED_AD_TYPE = 13

        private var BANNER_TYPE = 14

        private var END_TYPE = 15

        private var HOT_POSTS_AD_TYPE = 15

        val sectionType: Int
            get() = SECTION_TYPE

        val headerType: Int
            get() = HEADER_TYPE

        val endType: Int
            get() = END_TYPE

        val hotPostsAdType: Int
            get() = HOT_POSTS_AD_TYPE

        val dividerType: Int
            get() = DIVIDER_TYPE

        val feedAdType: Int
            get() = FEED_AD_TYPE

        val remindType: Int
            get() = REMIND_TYPE

        val bannerType: Int
            get() = BANNER_TYPE

        val topicsType: Int
            get() = TOPICS_TYPE

        val footerType: Int
            get() = FOOTER_TYPE

        val placeholderType: Int
            get() = PLACEHOLDER_TYPE

        val bannerAdType: Int
            get() = BANNER_AD_TYPE

        val tipsType: Int
            get() = TIPS_TYPE

        // The rows of the models that are also page items, and the section titles' names.
        fun todayKnowledgeType() = placeholderType

        fun todayNewsType() = dividerType

        val articleType: Int
            get() = dividerType

        fun value() = endType

        fun getWellChosenType() = footerType

        fun getHotArticlesType() = topicsType
    }

    /**
     * Each row returns one Type2 code, and the comparator sorts by it in ascending order; for
     * example, a section row (0) sorts before a remind row (4).
     */
    fun getType(): Int
    companion object {
        /**
         * Holds the same object as the top-level TYPES2, so BabyPageItem.TYPES2.x and TYPES2.x
         * read the same values.
         */
        val TYPES2 = Type2

        // The view types of BabyPageAdapter's rows: each is the type of the items shown in that row.
        fun header() = Type2.sectionType
        fun changeMode() = Type2.headerType
        fun remind() = Type2.remindType
        fun tools() = Type2.tipsType
        fun hotSpots() = Type2.bannerType
        fun title() = Type2.footerType
        fun article() = Type2.dividerType
        fun title2() = Type2.topicsType
        fun knowledge() = Type2.placeholderType
        fun ad() = Type2.bannerAdType
        fun ad2() = Type2.feedAdType
        fun forumPost() = Type2.endType

        /**
         * Property forms of some of the functions above; for example, typeHeader and changeMode()
         * both return headerType.
         */
        val typeHeader get() = Type2.headerType
        val typeRemind get() = Type2.remindType
        val typeTodayKnowledge get() = Type2.placeholderType
        val typePost get() = Type2.endType
        val wellChosen get() = Type2.footerType
        val hotArticles get() = Type2.topicsType
        val hotPosts get() = Type2.bannerType
    }
}

/** Lets the rows of this package write TYPES2.x, and callers read an item's type as a property. */
val TYPES2 = BabyPageItem.Type2

/**
 * Lets callers write item.type. Every read calls getType() again, and nothing is cached.
 */
val BabyPageItem.type: Int
    get() = getType()
