/*
 * Realm-stored record of a search term, keyed by the term itself, so saving the same keyword again
 * targets the same row. It also holds a type tag and the last search time.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

open class SearchKeyword : RealmObject() {
    @PrimaryKey
    lateinit var keyword: String
    var type: String = SEARCH_TYPE_NONE
    var lastSearchDate: Date = Date()

    companion object {
        const val SEARCH_TYPE_NONE = "search_type_none"
        const val SEARCH_TYPE_ARTICLE = "search_type_article"
        // Builds an unmanaged instance. lastSearchDate keeps its construction-time default, so
        // callers set it themselves when needed.
        fun create(keyword: String, type: String = SEARCH_TYPE_NONE): SearchKeyword {
            val searchKeyword = SearchKeyword()
            searchKeyword.keyword = keyword
            searchKeyword.type = type
            return searchKeyword
        }

    }
}
