/*
 * Data-less row that reports topicsType, the code also named by title2(), hotArticles and
 * getHotArticlesType().
 */
package com.meltatec.teflylife.ui.baby.data

class BabyPageTopics : BabyPageItem {
    override fun getType(): Int {
        return TYPES2.topicsType
    }

}
