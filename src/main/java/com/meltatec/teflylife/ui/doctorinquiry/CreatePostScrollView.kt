/*
 * A ScrollView that runs scrollCallback whenever a touch on it ends with ACTION_UP or
 * ACTION_CANCEL, then handles the touch as usual; the inquiry screen uses it to hide the keyboard.
 */
package com.meltatec.teflylife.ui.doctorinquiry

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class CreatePostScrollView : ScrollView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs,
            defStyleAttr)

    var scrollCallback: (() -> Unit)? = null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_CANCEL ||
                event?.action == MotionEvent.ACTION_UP) {
            scrollCallback?.invoke()
        }

        return super.onTouchEvent(event)
    }
}
