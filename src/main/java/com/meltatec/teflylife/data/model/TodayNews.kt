/*
 * News item that reuses Article's twelve constructor parameters, in the same order, and joins
 * baby-page lists as a BabyPageItem. @JvmOverloads lets Java omit trailing arguments.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.ui.baby.data.BabyPageItem

import java.util.Date

class TodayNews @JvmOverloads constructor(id: String? = null,
                title: String? = null,
                code: String? = null,
                view_count: Int = 0,
                author: String? = null,
                author_avatar: String? = null,
                head_pic: String? = null,
                comment_count: Int = 0,
                like_count: Int = 0,
                created_at: Date? = null,
                public_tags: MutableList<Tag>? = null,
                liked: Boolean = false) : Article(id, title, code, view_count, author, author_avatar, head_pic, comment_count, like_count, created_at, public_tags, liked), BabyPageItem {
    /**
     * Returns the todayNews code, which sets this item apart from TodayKnowledge items even though
     * the two share the same Article fields.
     */
    override fun getType(): Int {
        return BabyPageItem.TYPES2.todayNewsType()
    }


}
