/*
 * Shows media items as RecyclerView rows with an album image, title, size and download state.
 * Assigning the list redraws every row. Binding highlights the playing item and sends throttled
 * row clicks to an optional callback that receives that row's item.
 */
package com.meltatec.teflylife.ui.audio

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.audio.data.MediaItemWrapper
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.utils.CacheManager
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.item_audio_list.view.*

class AudioListAdapter :
    RecyclerView.Adapter<AudioListAdapter.AudioViewHolder>() {

    // Assigning a list refreshes every row through notifyDataSetChanged, with no diffing, so a
    // change to one item still rebinds all visible rows.
    var items: List<MediaItemWrapper>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onItemClickListener: ((MediaItemWrapper) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioViewHolder =
        AudioViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_audio_list, parent, false)
        )

    // A null list shows zero rows.
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: AudioViewHolder, position: Int) {
        items?.get(position)?.let { item ->
            if (item.thumbnailUrl != null) {
                holder.itemView.sdvAudioAlbum.setImageURI(item.thumbnailUrl)
            } else {
                // Rows without a thumbnail URL get a bundled drawable, so a recycled view never
                // keeps the previous row's image.
                holder.itemView.sdvAudioAlbum.setActualImageResource(R.drawable.drawable_d8)
            }
            holder.itemView.tvAudioName.text = item.title
            // The size text is whatever formatSize returns for the item's size, with "M" appended.
            holder.itemView.tvAudioSize.text = "" + CacheManager.formatSize(item.size) + "M"
            // Selection is assigned true or false on every bind, so a recycled row never keeps an
            // old highlight.
            holder.itemView.tvAudioName.isSelected = item.isPlaying
            holder.itemView.tvAudioSize.isSelected = item.isPlaying
            holder.itemView.tvDownloadState.isSelected = item.isPlaying

            holder.itemView.tvDownloadState.setText(
                if (item.downloaded) {
                    R.string.downloaded
                } else {
                    R.string.need_downloaded
                }
            )

            // The listener is read when the row is clicked, not when it is bound, so it can be
            // assigned or replaced after rows appear.
            holder.itemView.setOnThrottledClick {
                onItemClickListener?.invoke(item)
            }
        }
    }

    class AudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
