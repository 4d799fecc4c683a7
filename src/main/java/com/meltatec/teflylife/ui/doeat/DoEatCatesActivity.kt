/*
 * Shows a three-column grid of categories for either things to do or things to eat. onCreate reads
 * the mode and stage from the intent, sets the title, logs an entry event and builds the adapter.
 * It then requests the categories; a response replaces the adapter's categories, and a failure is
 * shown as an error.
 */
package com.meltatec.teflylife.ui.doeat

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_do_eat.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.bindLifecycle

class DoEatCatesActivity : ToolbarActivity() {

    @Inject lateinit var api: Api

    private var isEating = false
    private lateinit var adapter: CanDoEatCategoryAdapter

    /**
     * Maps the mode flag to the type string the API takes, so isEating must be read from the
     * intent before this runs.
     */
    private fun loadCanDoEatCates() {
        val type = if (isEating) "eating" else "doing"
        api.getCanDoEatCates(type)
                .bindLifecycle(this)
                .subscribeWithContext(this, onNext = {
                    adapter.setCategories(it.data.categories)
                }, onError = { _, msg ->
                    showError(msg)
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_do_eat)
        // Injection has to come before loadCanDoEatCates, because api is lateinit and throws if it
        // is read first.
        App.api.inject(this)

        isEating = intent.getBooleanExtra("is_eat", false)
        if (isEating) {
            setTitle(R.string.can_eat)
            AnalyticsTracker.logEvent(this, AnalyticsEvent.can_eat_enter)
        } else {
            setTitle(R.string.can_do)
            AnalyticsTracker.logEvent(this, AnalyticsEvent.can_do_enter)
        }
        // Falls back to baby's value, which equals its constant name. Any other extra must also be
        // an exact constant name, or valueOf throws IllegalArgumentException.
        val stage = intent.getStringExtra("baby_stage") ?: BabyStage.baby.getValue()
        adapter = CanDoEatCategoryAdapter(BabyStage.valueOf(stage))

        rvDoEatCates.layoutManager = GridLayoutManager(this, 3)
        rvDoEatCates.adapter = adapter
        loadCanDoEatCates()
    }
}
