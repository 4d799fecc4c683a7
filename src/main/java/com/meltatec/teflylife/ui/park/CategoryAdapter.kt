/*
 * Lists ParkCategory names as tappable text rows; tapping a row opens the flowers screen for that
 * category and logs an analytics event. The list is only held by reference, and a null list yields
 * zero items.
 */
package com.meltatec.teflylife.ui.park

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.ParkCategory
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class CategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var categories: List<ParkCategory>? = null

    fun setCategories(categories: List<ParkCategory>?) {
        this.categories = categories
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_garden, parent, false)
        return CategoryViewHolder(v)
    }

    override fun getItemCount(): Int {
        return categories?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null list binds nothing. The root view of item_garden must be a TextView, since
        // itemView is cast to one directly.
        val category = categories?.get(position) ?: return
        (holder.itemView as TextView).text = category.name

        holder.itemView.setOnThrottledClick {
            AppNavigator.startFlowers(holder.itemView.context, category)
            // A category with a null name is logged with an empty enter_type argument.
            AnalyticsTracker.logEventWithArguments(holder.itemView.context, AnalyticsEvent.repository_second_c, Argument("enter_type", category.name ?: ""))
        }
    }


    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

/**
 * The alias lets callers refer to this adapter under either name.
 */
typealias GardenAdapter = CategoryAdapter
