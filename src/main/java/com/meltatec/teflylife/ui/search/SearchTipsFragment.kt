/*
 * Shows search suggestions in a two-column RecyclerView grid: hot tips come from the arguments or
 * setTips, followed by the article search history read from Realm. onViewCreated opens Realm,
 * builds the adapter and runs the history query. loadLocalKeywords turns the query results into
 * rows and passes them to refreshList, which rebuilds the full row list from both sources and
 * replaces the adapter data. The Realm opened in onViewCreated is closed in onDestroyView.
 */
package com.meltatec.teflylife.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.data.model.KeyWords
import com.meltatec.teflylife.data.model.KeywordsViewType
import com.meltatec.teflylife.data.model.SearchKeyword
import com.onemenaapp.teflylife.R
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.KeywordAdapter

class SearchTipsFragment : SimpleBaseDialogFragment() {
    private var tips: List<KeyWords>? = null
    private var tipsAdapter: KeywordAdapter? = null
    private var localSearchKeyword: RealmResults<SearchKeyword>? = null
    private var realm: Realm? = null

    companion object {
        /**
         * The list is stored under "search_tips", the key onViewCreated reads back; a null list
         * leaves the bundle empty.
         */
        fun newInstance(tips: ArrayList<KeyWords>?): SearchTipsFragment {
            val fragment = SearchTipsFragment()
            val bundle = Bundle()
            if (tips != null) {
                bundle.putParcelableArrayList("search_tips", tips)
            }
            fragment.arguments = bundle
            return fragment
        }
    }


    private fun loadLocalKeywords() {
        var localKeywords: ArrayList<KeyWords>? = null
        if (localSearchKeyword != null) {
            localKeywords = ArrayList(10)
            var index = 0
            localSearchKeyword?.forEach {
                val value = it.keyword
                // The fourth argument is true at odd positions, such as index 1 and 3, which are
                // the second item of each pair.
                localKeywords.add(
                    KeyWords.createKeywords(null, value, KeywordsViewType.LocalKeyword, index % 2 != 0)
                )
                // An odd count leaves the last entry alone on its row, so it gets viewSpan 2; with
                // 3 entries, index 2 is both last and even.
                if (index == localSearchKeyword!!.size - 1 && index % 2 == 0) {
                    localKeywords.last().viewSpan = 2
                }
                index++
            }
        }
        refreshList(localKeywords)
    }

    private fun refreshList(localKeywords: List<KeyWords>?) {
        // Row order is hot title, hot tips, history title, history entries, then a clean-history
        // row; a null or empty source adds no rows, not even its title.
        val keywords = ArrayList<KeyWords>()
        tips?.let {
            if (it.isNotEmpty()) {
                keywords.add(KeyWords.createKeywords(null, null, KeywordsViewType.HotTitle, false))
                it.forEachIndexed { index, keyWords ->
                    keyWords.showDivider = index % 2 != 0
                }
                keywords.addAll(it)
            }
        }
        localKeywords?.let {
            if (it.isNotEmpty()) {
                keywords.add(KeyWords.createKeywords(null, null, KeywordsViewType.LocalTitle, false))
                keywords.addAll(it)
                keywords.add(KeyWords.createKeywords(null, null, KeywordsViewType.CleanLocal, false))
            }
        }


        // Before onViewCreated creates the adapter this has no effect, and the rows are rebuilt on
        // the next call.
        tipsAdapter?.keywords = keywords
        tipsAdapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        runSafely {
            // This pairs with the getDefaultInstance call in onViewCreated.
            realm?.close()
        }
    }

    override fun onResume3() {
        super.onResume3()
        // History is reread on each resume, which picks up changes the change listener ignores.
        loadLocalKeywords()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_tips, container, false)
    }

    fun setTips(tips: List<KeyWords>) {
        this.tips = tips
        tips.forEach {
            it.viewSpan = 1
        }
        // lastIndex is even only for an odd count: 5 tips give lastIndex 4. An empty list gives
        // -1, so last() is not reached.
        if (tips.lastIndex % 2 == 0) {
            tips.last().viewSpan = 2
        }
        loadLocalKeywords()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context ?: return

        realm = Realm.getDefaultInstance()
        requireView().findViewById<RecyclerView>(ViewIds.rvSearchTips).layoutManager =
              GridLayoutManager(context, 2)
        tips = arguments?.getParcelableArrayList("search_tips")

        val tips = tips
        if (tips != null) {
            if (tips.lastIndex % 2 == 0) {
                tips.last().viewSpan = 2
            }
        }

        tipsAdapter = KeywordAdapter()
        // A row with a value passes it to setKeyword when the host is a SearchActivity; other
        // hosts only get the analytics event.
        tipsAdapter?.onItemClick = {
            activity.let { activity ->
                if (activity is SearchActivity) {
                    it.value?.let { value -> activity.setKeyword(value) }
                }
            }

            if (it.id != null) {
                // Rows with an id are logged as hot-keyword clicks with id and text, and the
                // others as history clicks with the text only.
                AnalyticsTracker.logEventWithBundle(
                    context,
                    AnalyticsEvent.search_hot_click,
                    Bundle().apply {
                        putString("hot_keyword_id", it.id)
                        putString("hot_keyword", it.value)
                    }
                )
            } else {
                AnalyticsTracker.logEventWithBundle(
                    context,
                    AnalyticsEvent.search_history_click,
                    Bundle().apply {
                        putString("keyword", it.value)
                    }
                )
            }

        }
        requireView().findViewById<RecyclerView>(ViewIds.rvSearchTips).adapter = tipsAdapter

        // Article search history, newest first
        localSearchKeyword = realm?.where(SearchKeyword::class.java)?.equalTo("type", "search_type_article")
            ?.sort("lastSearchDate", Sort.DESCENDING)
            ?.findAll()
        // The listener only reacts when the results become empty, so the history section
        // disappears at once; other changes appear on the next loadLocalKeywords call.
        localSearchKeyword?.addChangeListener(RealmChangeListener<RealmResults<SearchKeyword>> {
            if (it.size == 0) {
                loadLocalKeywords()
            }
        })
    }


}

typealias SearchTipFragment = SearchTipsFragment
