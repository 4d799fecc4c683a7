/*
 * Hosts a row of TabView children inside the inflated layoutTabs container and tracks which one is
 * selected. addTab numbers each tab by its insertion index, gives it an equal share of the width
 * and wires its click to the selection logic. A click either reports a reselect or moves the
 * selected flag and reports the switch through listener. The selected index survives view
 * recreation through SavedState.
 */
package com.meltatec.teflylife.ui.widget.bottombar

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.LinearLayout
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setOnThrottledClick
import com.onemenaapp.teflylife.R

class Bottombar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    interface TabSelectionListener {
        fun onTabSelected(position: Int)
        fun onTabSwitching(newPosition: Int, currentPosition: Int)
        fun onTabReselected(position: Int)
    }

    /**
     * Every selection change happens inside the click handler's listener?.let, so while this is
     * null, taps neither move the selection nor update currentItemPosition.
     */
    var listener: TabSelectionListener? = null
    val currentItemPosition: Int get() = _currentItemPosition

    init {
        inflate(context, R.layout.layout_bottombar, this)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        // Moves the selected flag from the tab at the current index to the saved one only when
        // they differ; both indexes must exist as children, so tabs have to be added before state
        // is restored.
        if (_currentItemPosition != state.position) {
            findViewById<LinearLayout>(ViewIds.layoutTabs).getChildAt(_currentItemPosition).isSelected = false
            findViewById<LinearLayout>(ViewIds.layoutTabs).getChildAt(state.position).isSelected = true
        }
        _currentItemPosition = state.position
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val state = SavedState(superState)
        state.position = currentItemPosition
        return state
    }

    /**
     * Starts at 0 with no tab marked, so the first tap on tab 0 is reported as a reselect, not a
     * selection.
     */
    private var _currentItemPosition: Int = 0

    // Create a LayoutParams with weight to make tabs of equal size fill the entire width
    private val tabLayoutParams by lazy {
        LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
            weight = 1f
        }
    }

    fun setCurrentItem(position: Int) {
        // Posting defers the click to a later turn of the main thread, and position must index an
        // existing child when the block runs.
        findViewById<LinearLayout>(ViewIds.layoutTabs).post {
            findViewById<LinearLayout>(ViewIds.layoutTabs).getChildAt(position).performClick()
        }
    }

    /**
     * Returns null when position is outside the row or the child is not a TabView.
     */
    fun getTabAt(position: Int): TabView? {
        return findViewById<LinearLayout>(ViewIds.layoutTabs).getChildAt(position) as? TabView
    }

    /**
     * Marks the tab and records its index without clearing the previously selected tab or calling
     * listener.
     */
    fun selectTab(position: Int) {
        getTabAt(position)?.isSelected = true
        _currentItemPosition = position
    }

    fun addTab(tab: TabView) {
        // With tab 0 current, tapping tab 2 calls onTabSwitching(2, 0), marks tab 2, calls
        // onTabSelected(2), then unmarks tab 0 and stores 2; during both callbacks
        // currentItemPosition still reads 0.
        tab.setOnThrottledClick {
            listener?.let { l ->
                val newPosition = tab.tabPosition
                if (_currentItemPosition == newPosition) {
                    l.onTabReselected(newPosition)
                } else {
                    l.onTabSwitching(newPosition, _currentItemPosition)
                    tab.isSelected = true
                    l.onTabSelected(newPosition)
                    findViewById<LinearLayout>(ViewIds.layoutTabs).getChildAt(_currentItemPosition).isSelected = false
                    _currentItemPosition = newPosition
                }
            }
        }
        // The child count before adding becomes the index, so tabs are numbered 0, 1, 2 in the
        // order they are added, matching getChildAt.
        tab.tabPosition = findViewById<LinearLayout>(ViewIds.layoutTabs).childCount
        tab.layoutParams = tabLayoutParams
        findViewById<LinearLayout>(ViewIds.layoutTabs).addView(tab)
    }

    class SavedState : BaseSavedState {
        private var parentState: Parcelable? = null
        var position = 0

        /**
         * Hands EMPTY_STATE to the base class and keeps the given parent state in parentState,
         * which is written to the parcel separately.
         */
        constructor(parcelable: Parcelable?) : super(EMPTY_STATE) {
            parentState = parcelable
        }

        /**
         * Reads in the same order writeToParcel writes: parent state first, then position.
         */
        private constructor(`in`: Parcel) : super(`in`) {
            parentState = `in`.readParcelable(SavedState::class.java.classLoader)
            position = `in`.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeParcelable(parentState, flags)
            out.writeInt(position)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = SavedStateCreator()
        }

        private class SavedStateCreator : Parcelable.Creator<SavedState> {
            override fun createFromParcel(source: Parcel): SavedState {
                return SavedState(source)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
