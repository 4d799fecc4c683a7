/*
 * Reports a down-refresh event for catgId through UserLogReporter on each pull-to-refresh, then
 * runs the caller's listener; a null catgId skips the report.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import unnamed.UserLogReporter

/**
 * SwipeRefreshLayout that automatically reports downfresh event
 */
class AnalyticsSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    var catgId: String? = null
        /**
         * The JVM name keeps this generated setter from clashing with the explicit setCatgId
         * method below, which has the same signature.
         */
        @JvmName("catgIdTo") set

    fun setCatgId(id: String?) {
        catgId = id
    }


    override fun setOnRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener?) {
        super.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                catgId?.let {
                    UserLogReporter.instance.reportDownFresh(it)
                }
                listener?.onRefresh()
            }
        })
    }
}
