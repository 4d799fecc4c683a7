package com.meltatec.teflylife.ui.baby.data

/**
 * Each page row reports a numeric type, and BabyPageItemComparator sorts rows in ascending order
 * of it.
 */
interface BabyPageItem {
    object Type2 {
        private val SECTION_TYPE = 0

        private var HEADER_TYPE = 3

        private var END_TYPE = 4

        private var HOT_POSTS_AD_TYPE = 5

        private var DIVIDER_TYPE = 8

        private var PLACEHOLDER_TYPE = 9

        private var REMIND_TYPE = 10

        private var TOPICS_TYPE = 11

        private var DIVIDER_TYPE2 = 12

        private var FEED_AD_TYPE = 13

        private var BANNER_TYPE = 14

        private var BANNER_AD_TYPE = 15

        private var TIPS_TYPE = 15

        val sectionType: Int
            get() = SECTION_TYPE

        val headerType: Int
            get() = HEADER_TYPE

        val endType: Int
            get() = BANNER_AD_TYPE

        val hotPostsAdType: Int
            get() = TIPS_TYPE

        val dividerType: Int
            get() = DIVIDER_TYPE2

        val feedAdType: Int
            get() = FEED_AD_TYPE

        val remindType: Int
            get() = END_TYPE

        val bannerType: Int
            get() = BANNER_TYPE

        val topicsType: Int
            get() = TOPICS_TYPE

        val footerType: Int
            get() = DIVIDER_TYPE

        val placeholderType: Int
            get() = PLACEHOLDER_TYPE

        val bannerAdType: Int
            get() = REMIND_TYPE

        val tipsType: Int
            get() = HOT_POSTS_AD_TYPE
    }

    /**
     * Should return one of the Type2 values; rows with the same value compare as equal.
     */
    fun getType(): Int
    companion object {
        /**
         * Lets implementing classes write TYPES2.x without naming the Type2 object.
         */
        val TYPES2 = Type2
    }
}
