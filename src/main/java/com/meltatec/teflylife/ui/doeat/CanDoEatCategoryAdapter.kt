/*
 * Shows CanDoEatCategory entries in a RecyclerView, one row each with the category logo or a
 * fallback drawable plus its name. A throttled tap on a row opens the item list for that category.
 * The list passes along the stage fixed at construction. setCategories replaces the whole list and
 * refreshes every row.
 */
package com.meltatec.teflylife.ui.doeat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.CanDoEatCategory
import com.onemenaapp.teflylife.R

class CanDoEatCategoryAdapter(
    private val babyStage: BabyStage
) : RecyclerView.Adapter<CanDoEatCategoryAdapter.CategoryViewHolder>() {

    /**
     * Stays null until setCategories runs. A null list gives zero rows, while a null entry still
     * takes a row but is never bound.
     */
    private var categories: List<CanDoEatCategory?>? = null

    fun setCategories(categories: List<CanDoEatCategory?>?) {
        this.categories = categories
        // Refreshes the whole list without diffing, so every visible row binds again.
        notifyDataSetChanged()
    }

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(category: CanDoEatCategory, babyStage: BabyStage) {
            val logo = category.logo
            if (logo != null) {
                itemView.findViewById<SimpleDraweeView>(ViewIds.sdvCate).setImageURI(logo)
            } else {
                // Setting the fallback on each bind matters because a recycled view would
                // otherwise keep the previous row's image.
                itemView.findViewById<SimpleDraweeView>(ViewIds.sdvCate).setActualImageResource(R.drawable.drawable_d8)
            }
            itemView.findViewById<TextView>(ViewIds.tvCateName).text = category.name
            itemView.setOnThrottledClick {
                AppNavigator.startDoEatList(itemView.context, category, babyStage)
            }
        }
    }

    override fun getItemCount(): Int {
        return categories?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_doeat_category, parent, false)
        return CategoryViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories?.get(position)
        // For a null entry binding is skipped, so the recycled holder keeps whatever it showed
        // before.
        if (category != null) {
            holder.bind(category, babyStage)
        }
    }
}
