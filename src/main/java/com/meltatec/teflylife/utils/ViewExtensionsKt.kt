/*
 * Extension helpers that wrap Android listener interfaces in single lambdas, and that set TextView
 * text while making the view visible. Each listener helper adds a new listener rather than
 * replacing one, so calling it twice leaves both registered. A null callback still registers a
 * listener that does nothing.
 */
package com.meltatec.teflylife.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

fun EditText.setOnTextChanged(callback: ((s: CharSequence, start: Int, before: Int, count: Int) -> Unit)?) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            callback?.invoke(s, start, before, count)
        }

        override fun afterTextChanged(s: Editable) {
        }
    })
}

fun ViewPager.setOnPageSelected(callback: ((position: Int) -> Unit)?) {
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            callback?.invoke(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    })
}

/**
 * A null argument leaves both the text and the visibility untouched. Any non-null value, even an
 * empty one, makes the view visible.
 */
fun TextView.setTextIfNotNull(completion: String?) {
    completion?.let {
        visibility = View.VISIBLE
        text = it
    }
}

fun TextView.setTextRes(resId: Int) {
    this.visibility = View.VISIBLE
    this.setText(resId)
}
