/*
 * Shows one pregnancy week in a dialog fragment as a RecyclerView list filled by WeeklyAdapter.
 * The week comes from the "week" argument that newInstance sets. onViewCreated injects the Api,
 * wires up the list and calls showWeek. showWeek shows a loading footer, picks a day, then starts
 * three independent loads (week data, daily tip, articles) whose callbacks bind into the adapter
 * in whatever order they finish. When the host context implements WeeklyListener, it supplies the
 * baby used to choose the day.
 */
package com.meltatec.teflylife.ui.pregnancy.weekly

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.BaseDialogFragment
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.PregnancyWeekly
import com.meltatec.teflylife.ui.baby.BabyGrowthHelper
import com.meltatec.teflylife.utils.RequestUtils
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import unnamed.bindLifecycle

class PregnancyWeeklyFragment : BaseDialogFragment() {

    private lateinit var adapter: WeeklyAdapter
    private var listener: WeeklyListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement WeeklyListener leaves listener null, and showWeek then
        // falls back to day 1.
        if (context is WeeklyListener) {
            listener = context
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pregnancy_weekly, container, false)
    }


    @Inject
    lateinit var api: Api

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come before showWeek, because loadArticles reads the lateinit api.
        App.api.inject(this)


        adapter = WeeklyAdapter()
        view.findViewById<RecyclerView>(ViewIds.rvPregnancyWeekly).layoutManager =
            LinearLayoutManager(context)
        view.findViewById<RecyclerView>(ViewIds.rvPregnancyWeekly).adapter = adapter

        // Every layout change, including items arriving from the async loads, scrolls the list
        // back to the top.
        view.findViewById<RecyclerView>(ViewIds.rvPregnancyWeekly).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            view.findViewById<RecyclerView>(ViewIds.rvPregnancyWeekly).scrollToPosition(0)
        }

        // Without arguments the page shows week 0.
        val week = arguments?.getInt("week") ?: 0
        showWeek(week)
    }

    private fun loadArticles(startDay: Int, limit: Int) {
        RequestUtils.subscribe(
            bindLifecycle(
                api.getPregnancyArticles(startDay, limit, 5),
                this
            ),
            {
                // On success the adapter receives the articles and foods and is then marked
                // complete; an error shows the error footer instead.
                adapter.setArticles(it.data, it.pregnancyFoods)
                adapter.markComplete()
            },
            { _, _ ->
                adapter.showErrorFooter()
            }
        )

    }

    private fun showWeek(week: Int) {
        adapter.showLoadingFooter()
        // The loading footer has already been shown when a detached fragment returns here.
        val context = context ?: return

        val baby = listener?.getBaby()
        val day: Int
        if (baby != null) {
            val date = baby.getPregnancyBabyDate()
            // An unborn baby whose current week equals this page uses the baby's own day;
            // otherwise the first day of the week is used, so week 5 gives 36. A null date makes
            // countWeek null, which never equals week, so that case also takes the first day.
            day = if (baby.isBorn || (date?.countWeek) != week) {
                week * 7 + 1
            } else {
                date?.days ?: 1
            }
        } else
            day = 1
        BabyGrowthHelper.loadWeekData(
            context,
            day
        ) { _, _, body ->
            if (body != null) {
                val weekly = PregnancyWeekly(week, true, body)
                adapter.bindCurrentWeek(weekly)
            }
        }

        BabyGrowthHelper.loadDailyTip(
            context,
            if (week in 2..38) day else week * 7 + 1
        ) { tip ->
            if (tip != null) {
                val weekly = PregnancyWeekly(week, false, tip)
                adapter.bindWeek(weekly)
            }
        }

        loadArticles(day, 1)
    }


    companion object {

        fun newInstance(week: Int): PregnancyWeeklyFragment {
            val bundle = Bundle()
            bundle.putInt("week", week)

            return PregnancyWeeklyFragment().apply {
                arguments = bundle
            }
        }
    }
}
