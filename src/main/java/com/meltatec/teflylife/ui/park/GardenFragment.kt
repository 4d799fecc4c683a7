/*
 * Shows a list of park categories in a two-column grid inside a dialog fragment. newInstance packs
 * the list into the arguments under the "cates" key with Parceler. onActivityCreated unwraps it,
 * gives it to a GardenAdapter, and attaches that adapter, a grid layout manager and even spacing
 * to the rvGarden list.
 */
package com.meltatec.teflylife.ui.park

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.data.model.ParkCategory
import com.onemenaapp.teflylife.R
import org.parceler.Parcels

class GardenFragment : SimpleBaseDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_garden, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no arguments or no "cates" entry the method returns here, so the list gets no
        // layout manager, decoration or adapter and stays empty. This is what happens when
        // newInstance was given null.
        val categories = Parcels.unwrap<List<ParkCategory>>(arguments?.getParcelable("cates") ?: return)
        val gardenAdapter = GardenAdapter().also {
            it.setCategories(categories)
        }

        requireView().findViewById<RecyclerView>(ViewIds.rvGarden).layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(ViewIds.rvGarden).addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Computed once when the decoration is created, and 0 when there is no context. Every
            // cell gets 6dp on each side, so two neighbouring cells end up 12dp apart while the
            // outer edge of the grid gets 6dp.
            private val spacing = context?.dpToPx(6f)?.toInt() ?: 0
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.set(spacing, spacing, spacing, spacing)
            }
        })
        requireView().findViewById<RecyclerView>(ViewIds.rvGarden).adapter = gardenAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object factory {
        fun newInstance(categories: List<ParkCategory>?): GardenFragment {
            return GardenFragment().apply {
                // A null list leaves arguments unset instead of storing an empty list.
                categories?.let {
                    arguments = Bundle().apply {

                        putParcelable("cates", Parcels.wrap(it))
                    }
                }
            }
        }
    }
}
