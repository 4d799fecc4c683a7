/*
 * Puts headerCount rows before an OrderedRealmCollection, offsetting positions by that count. A
 * null or invalid collection counts as zero rows. The change listener is added at most once, on
 * first attach, and only for RealmResults. After that, detaching only mutes it through the
 * attached flag.
 */
package com.meltatec.teflylife.ui.common

import androidx.recyclerview.widget.RecyclerView
import io.realm.OrderedRealmCollection
import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmResults

/**
 * RecyclerView adapter over a live Realm collection. While attached to a list, a change committed to
 * the Realm redraws the list when updateOnModification or enableChangeDetector is set.
 * [headerCount] rows come before the data rows.
 */
abstract class BaseRealmAdapter<T : RealmModel, VH : RecyclerView.ViewHolder>(
    private val data: OrderedRealmCollection<T>?,
    private val updateOnModification: Boolean,
    private val enableChangeDetector: Boolean = false,
    private val headerCount: Int = 0
) : RecyclerView.Adapter<VH>() {

    private var attached = false
    /**
     * Set once the listener is added, so a re-attach does not register it twice; this class never
     * clears it.
     */
    private var listening = false

    // The collection's listeners end when its Realm closes; until then this one redraws only while
    // the adapter is attached.
    private val changeListener = RealmChangeListener<RealmResults<T>> { if (attached) notifyDataSetChanged() }

    fun getData(): OrderedRealmCollection<T>? = data

    fun getItem(position: Int): T? {
        val collection = data ?: return null
        // With headerCount 2, positions 0 and 1 are headers and give null, and position 2 gives
        // item 0. Position 2 plus the size is past the end and also gives null.
        val index = position - headerCount
        return if (collection.isValid && index >= 0 && index < collection.size) collection[index] else null
    }

    override fun getItemCount(): Int {
        val collection = data ?: return headerCount
        return headerCount + if (collection.isValid) collection.size else 0
    }

    private fun listens() = updateOnModification || enableChangeDetector

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        if (!listening) {
            (data as? RealmResults<T>)?.takeIf { listens() && it.isValid }?.let {
                it.addChangeListener(changeListener)
                listening = true
            }
        }
        attached = true
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        attached = false
    }
}
