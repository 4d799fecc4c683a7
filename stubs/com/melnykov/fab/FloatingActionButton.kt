// Stand-in for com.melnykov:floatingactionbutton (built on the old support RecyclerView, which this
// AndroidX app can't hand it): a round button that slides out of view while a list attached to it
// scrolls down and comes back when it scrolls up.
package com.melnykov.fab

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView

class FloatingActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageButton(context, attrs) {

    var isVisibleOnScreen = true
        private set

    fun show() = toggle(true)

    fun hide() = toggle(false)

    private fun toggle(visible: Boolean) {
        if (isVisibleOnScreen == visible) return
        isVisibleOnScreen = visible
        val offset = if (visible) 0f else (height + ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)).toFloat()
        animate().translationY(offset).setDuration(200).start()
    }

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any nonzero scroll toggles the button here, while the library's listener ignores
                // moves below its scroll threshold.
                if (dy > 0) hide() else if (dy < 0) show()
            }
        })
    }
}
