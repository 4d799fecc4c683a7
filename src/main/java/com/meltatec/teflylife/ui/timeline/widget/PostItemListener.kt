/*
 * Lets a timeline row report like toggles and comment taps by position.
 */
package com.meltatec.teflylife.ui.timeline.widget

import android.view.View

interface PostItemListener {
    fun onLikeChanged(anchor: View, position: Int, newLikeStatus: Boolean)
    fun onCommentClick(anchor: View, position: Int)
}
