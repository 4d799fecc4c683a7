/*
 * Runs a search screen that first shows a tips fragment and swaps in a results fragment when a
 * keyword is submitted. In onCreate the screen reads the intent extras, wires up the field and the
 * clear button, fetches hot keywords when none were passed in, and shows the keyboard after a
 * delay. search() picks the keyword, skips a repeat of the last one, trims the Realm history,
 * saves the keyword, logs it and then updates or pushes the results fragment. handleBackPressed
 * undoes that push and resets lastKeyword, so the same keyword can be searched again.
 */
package com.meltatec.teflylife.ui.search

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppBaseActivity
import com.meltatec.teflylife.base.hideKeyboard
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.showKeyboard
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.KeyWords
import com.meltatec.teflylife.data.model.SearchKeyword
import com.meltatec.teflylife.utils.subscribeRequest
import com.onemenaapp.teflylife.R
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_article_search.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import unnamed.RealmHelper
import com.jakewharton.rxbinding2.widget.RxTextView
import unnamed.UserLogReporter
import unnamed.bindLifecycle
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SearchActivity : AppBaseActivity() {

    /**
     * Supplies the field hint and the keyword used when the field is submitted empty.
     */
    private var searchTip: KeyWords? = null
    private var keywords : ArrayList<KeyWords>? = null
    /**
     * The last submitted keyword, kept so an identical resubmit does nothing; cleared when going
     * back to the tips.
     */
    private var lastKeyword : String? = null
    /**
     * Passed to SearchResultFragment when it is created; defaults to defaultKind when the intent
     * has no "kind" extra.
     */
    private var kind = defaultKind
    @Inject lateinit var api: Api

    private fun search() {
        etSearchKeyWords.hideKeyboard()
        etSearchKeyWords.clearFocus()

        var key: String? = etSearchKeyWords.text.toString()
        // An empty field falls back to the tip value, and that value is written into the field so
        // the user sees what was searched.
        if (key.isNullOrEmpty()) {
            key = searchTip?.value
            if (key != null) {
                etSearchKeyWords.setText(key)
            }
        }

        // For example, submitting "tea" twice in a row returns here the second time; a null or
        // blank lastKeyword never blocks.
        if (lastKeyword?.isBlank() == false && lastKeyword == key) {
            return
        }

        if (key != null && !key.isBlank()) {
            UserLogReporter.instance.reportSearch(key)
            lastKeyword = key

            // use closes the Realm instance after the transaction, even if the transaction throws.
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction {
                    // Sorted ascending by lastSearchDate, so index 0 is the oldest entry.
                    val searchKeywords =
                        it.where(SearchKeyword::class.java)
                            .findAll()
                            .sortedBy { keyword ->
                                keyword.lastSearchDate
                            }
                    for (item in searchKeywords) {
                        // A keyword already in history leaves the transaction without deleting
                        // anything; the save below still runs.
                        if (item.keyword == lastKeyword) {
                            return@executeTransaction
                        }
                    }

                    // Drop the oldest entry once the history is full
                    if (searchKeywords.size > 9) {
                        // With ten stored entries, the oldest is removed here and the save below
                        // adds one, so the count goes back to ten.
                        searchKeywords[0].deleteFromRealm()
                    }
                }
            }

            RealmHelper.save(SearchKeyword.create(key, "search_type_article"))

            val bundle = Bundle()
            bundle.putString("keyword", key)
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.search, bundle)

            // A ready results fragment is reused in place; otherwise a new one replaces the tips
            // with a back stack entry, which handleBackPressed relies on.
            val fragment = findFragment(SearchResultFragment::class.java)
            if (fragment != null && fragment.isReady()) {
                fragment.setKeyword(key)
            } else {
                fragmentTransaction().apply {
                    setCustomAnimations(0, 0, 0, 0)
                    replace(R.id.layoutContainer, SearchResultFragment.newInstance(key, kind))
                    addToBackStack(null)
                    commitAllowingStateLoss()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_search)
        App.api.inject(this)

        searchTip = intent.getParcelableExtra("search_tip_item") as KeyWords?
        keywords = intent.getParcelableArrayListExtra("keywords")
        kind = intent.getIntExtra("kind", defaultKind)
        etSearchKeyWords.hint = searchTip?.value

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val tipFragment = SearchTipFragment.newInstance(keywords)
        replaceFragment(R.id.layoutContainer, tipFragment)

        // Hides the clear icon whenever the text is null or blank.
        RxTextView.textChanges(etSearchKeyWords)
            .subscribe {
                ivClearSearchKey.setGoneWhen {
                    it.isNullOrBlank()
                }
            }

        // If the results on screen are empty, clearing the field also goes back to the tips.
        ivClearSearchKey.setOnThrottledClick {
            etSearchKeyWords.setText(null)

            val fragment = findFragment(SearchResultFragment::class.java)
            if (fragment != null && fragment.isReady()) {
                if (fragment.isCurrentResultEmpty()) {
                    handleBackPressed()
                }
            }
        }

        etSearchKeyWords.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                return@setOnEditorActionListener true
            }
            false
        }

        // Hot keywords are fetched only when the caller passed no list; an empty response leaves
        // the tips unchanged.
        if (keywords == null) {
            api.getHotKeyWords()
                .bindLifecycle(this)
                .subscribeRequest({
                    if (it.keywords.isNotEmpty()) {
                        tipFragment.setTips(it.keywords)
                    }
                })
        }

        // Waits one second on the main thread before opening the keyboard; bindLifecycle ties the
        // wait to this activity.
        Observable.just(1)
            .delay(1, TimeUnit.SECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle(this)
            .subscribe {
                etSearchKeyWords.showKeyboard()
            }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.let { menuInflater.inflate(R.menu.menu_search, menu) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                handleBackPressed()
                return true
            }
            R.id.action_search -> {
                search()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Same as searchFor.
     */
    fun setKeyword(text: String) = searchFor(text)

    fun searchFor(text: String) {
        // Setting the text first means search() reads this value instead of falling back to the
        // tip.
        etSearchKeyWords.setText(text)
        search()
    }

    override fun handleBackPressed() {
        val fm = supportFragmentManager
        // A back stack entry means results sit above the tips. Popping returns to the
        // tips and resets the field and lastKeyword.
        if (fm.backStackEntryCount > 0) {
            pop()
            with(etSearchKeyWords) {
                text = null
            }
            lastKeyword = null
        } else {
            // With no results on the back stack, the activity finishes.
            androidx.core.app.ActivityCompat.finishAfterTransition(this)
        }
    }

    companion object {
        /**
         * searchKind() and getStateFlag() both return stateFlag; getDefaultKind() and
         * defaultKind() both return defaultKind.
         */
        private var stateFlag = 1
        private val defaultKind: Int = 0

        fun getDefaultKind(): Int {
            return defaultKind
        }

        fun getStateFlag(): Int {
            return stateFlag
        }

        fun searchKind(): Int = stateFlag

        fun defaultKind(): Int = defaultKind
    }

}
