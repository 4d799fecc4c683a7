/*
 * Shows a paged list of doctor inquiries that a user can pull to refresh, scroll to extend and tap
 * to open. onCreate wires up the adapter, the swipe layout and the click handler, then requests
 * page 1. reloadInquiries handles that first load, every pull (page 1) and every load-more page
 * the adapter asks for, and its callbacks feed results into the adapter and refresh the empty
 * view. Swipe-to-refresh stays disabled until the first request returns, and views are looked up
 * through a lazily filled id cache.
 */
package com.meltatec.teflylife.ui.doctorinquiry

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.showMessage
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.roleGroup
import com.meltatec.teflylife.ui.widget.ReloadView
import com.meltatec.teflylife.utils.subscribe
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import unnamed.ActivityRegistry
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.DoctorInquiryAdapter
import unnamed.bindLifecycle

class DoctorInquiryListActivity : ToolbarActivity() {
    private var inquiryAdapter: DoctorInquiryAdapter? = null
    /**
     * Filled lazily by findCachedViewById and stays null until the first lookup.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var currentUser: MySelf? = null

    @Inject
    lateinit var api: Api

    /**
     * Hides the empty view once the adapter holds at least one item; a null adapter counts as zero
     * items, so the empty view stays visible.
     */
    private fun updateEmptyView() {
        val emptyView = findCachedViewById(ViewIds.inquiryListEmptyView) as ReloadView
        emptyView.setGoneWhen { (inquiryAdapter?.size() ?: 0) > 0 }
    }

    private fun reloadInquiries(page: Int) {
        // Doctors see the inquiries addressed to them, everybody else their own
        val request = if (currentUser?.roleGroup == "doctor") {
            // Both endpoints ask for 20 items per page; the page number comes from the caller, 1
            // for the first load and for pull-to-refresh.
            api.getInquiryListForDoctor(page, 20)
        } else {
            api.getInquiryListForUser(page, 20)
        }
        // Success and failure both stop the spinner, update the empty view and re-enable swiping,
        // so the layout is unlocked after the first request either way.
        bindLifecycle(request, this).subscribe({ result ->
            (findCachedViewById(ViewIds.refreshInquiryList) as SwipeRefreshLayout?)?.isRefreshing = false
            val data = result.data
            // A null data field inserts nothing but still updates the empty view below.
            if (data != null) {
                if (page == 1) {
                    inquiryAdapter?.insertItems(1, data)
                } else {
                    inquiryAdapter?.insertItems(page, data)
                }
            }
            updateEmptyView()
            (findCachedViewById(ViewIds.refreshInquiryList) as SwipeRefreshLayout?)?.isEnabled = true
        }, { _, message ->
            (findCachedViewById(ViewIds.refreshInquiryList) as SwipeRefreshLayout?)?.isRefreshing = false
            showMessage(message)
            updateEmptyView()
            (findCachedViewById(ViewIds.refreshInquiryList) as SwipeRefreshLayout?)?.isEnabled = true
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_inquiry_list)
        // Injection must run before reloadInquiries at the end of onCreate, which uses api.
        App.api.inject(this)
        setTitle(R.string.message_inquiry)
        // When canPostInquiry is false only the empty view's title changes; the list is still
        // loaded.
        if (!DoctorInquiryGate.canPostInquiry()) {
            (findCachedViewById(ViewIds.inquiryListEmptyView) as ReloadView)
                .setEmptyTitle(R.string.doctor_inquiry_unable_content)
        }

        currentUser = UserHelper.getInstance().loadMySelf()
        // The current user's id, possibly null, goes to the adapter; currentUser also decides
        // which endpoint reloadInquiries calls.
        inquiryAdapter = DoctorInquiryAdapter(currentUser?.id)
        val rvInquiry = findCachedViewById(ViewIds.rvInquiry)!! as RecyclerView
        rvInquiry.layoutManager = LinearLayoutManager(this)
        val rvInquiryForAdapter = findCachedViewById(ViewIds.rvInquiry)!! as RecyclerView
        rvInquiryForAdapter.adapter = inquiryAdapter
        (findCachedViewById(ViewIds.refreshInquiryList) as SwipeRefreshLayout)
            .setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccentPast))
        (findCachedViewById(ViewIds.refreshInquiryList) as SwipeRefreshLayout)
            .setOnRefreshListener { reloadInquiries(1) }
        // The adapter reports the page it wants next, and the result of that request is inserted
        // at the same page.
        inquiryAdapter?.setOnLoadMore { page -> reloadInquiries(page) }
        inquiryAdapter?.onItemClickListener = { inquiry ->
            if (inquiry != null) {
                val bundle = Bundle()
                // The role is read again at click time for the analytics "from" value: "doctor"
                // for doctors, "patient" for any other or missing role.
                val self = UserHelper.getInstance().loadMySelf()
                bundle.putString("from", if (self?.roleGroup == "doctor") "doctor" else "patient")
                AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.inquiry_list_item_click, bundle)
                AppNavigator.startDoctorInquiryDetail(this, inquiry.id, inquiry)
            }
        }

        val refreshLayout = findCachedViewById(ViewIds.refreshInquiryList)!! as SwipeRefreshLayout
        // Disabled here and re-enabled by either reloadInquiries callback, so a pull cannot start
        // while the first page is still loading.
        refreshLayout.isEnabled = false
        inquiryAdapter?.showLoadingFooter()
        reloadInquiries(1)
        ActivityRegistry.getInstance().register(this)
    }

    // Looks views up once and keeps them by id
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // A null result is stored too, but the null check above means such ids are looked up
            // again on every call.
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
