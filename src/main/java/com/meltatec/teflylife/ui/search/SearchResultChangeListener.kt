/*
 * Lets a search result page take a new keyword and report whether its results are empty.
 */
package com.meltatec.teflylife.ui.search

interface SearchResultChangeListener {

    fun updateKeyword(keyword: String)

    fun isResultEmpty(): Boolean

}
