/*
 * Binds cells in a grid of post images. A null item shows as an add-image button, and a non-null
 * item shows as its loaded picture. createItemView inflates item_add_post_item for each cell, and
 * bindItemView chooses which of its two views is visible.
 */
package com.meltatec.teflylife.ui.timeline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.utils.loadNashImage
import com.onemenaapp.teflylife.R
import unnamed.GridAdapter

class AddPostImageDelegate(columnCount: Int) : GridAdapter<NashImage>(columnCount) {

    override fun createItemView(parentView: ViewGroup): View {
        return LayoutInflater.from(parentView.context)
            .inflate(R.layout.item_add_post_item, parentView, false)
    }

    override fun bindItemView(holder: ItemViewHolder, image: NashImage?) {
        // Each branch sets the visibility of both views, so the result never depends on the
        // visibility the holder had before.
        if (image == null) {
            holder.rootView.findViewById<SimpleDraweeView>(ViewIds.ivAddPostImage).visibility =
                View.GONE
            holder.rootView.findViewById<ImageView>(ViewIds.ivAddPostAddImage).visibility =
                View.VISIBLE
        } else {
            holder.rootView.findViewById<SimpleDraweeView>(ViewIds.ivAddPostImage).visibility =
                View.VISIBLE
            holder.rootView.findViewById<ImageView>(ViewIds.ivAddPostAddImage).visibility =
                View.GONE
            holder.rootView.findViewById<SimpleDraweeView>(ViewIds.ivAddPostImage)
                .loadNashImage(image)
        }
    }
}

/**
 * The alias names this same class, so both names share one implementation.
 */
typealias AddPostImageGridAdapter = AddPostImageDelegate
