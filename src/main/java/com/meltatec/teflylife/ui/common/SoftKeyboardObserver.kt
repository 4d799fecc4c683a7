/*
 * Detects the soft keyboard opening or closing by measuring the visible window height of an
 * activity on every global layout pass. The first pass only records a baseline height. Later
 * passes report a shrink or growth of more than 200px to the listener and then adopt the new
 * height as the baseline.
 */
package com.meltatec.teflylife.ui.common

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class SoftKeyboardObserver(activity: Activity) {

    private val decorView: View

    /**
     * Holds the last accepted visible window height, not a keyboard height; 0 means no baseline
     * has been taken yet.
     */
    private var keyboardHeight = 0

    var listener: OnSoftKeyBoardChangeListener? =null

    interface OnSoftKeyBoardChangeListener{
        fun onKeyboardShown(height:Int)
        fun onKeyboardHidden(height:Int)
    }
    init{
        val window=activity.window
        decorView=window.decorView
        decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout(){
                val rect=Rect()
                decorView.getWindowVisibleDisplayFrame(rect)
                val height=rect.height()
                if (keyboardHeight==0){
                    keyboardHeight=height
                    return
                }
                if(keyboardHeight==height)
                    return
                // A change of more than 200px in the visible height is taken as the keyboard toggling.
                if (keyboardHeight-height> 200){
                    // For example, 1800px dropping to 1000px reports 800 as the keyboard height.
                    listener?.onKeyboardShown(keyboardHeight-height)
                    keyboardHeight=height
                    return
                }
                // Growth of more than 200px counts as hidden; changes of 200px or less leave the
                // baseline as it was.
                if (height-keyboardHeight> 200){
                    listener?.onKeyboardHidden(height-keyboardHeight)
                    keyboardHeight=height
                }

            }
        })
    }
    companion object Companion {
        /**
         * The observer is not returned; the layout callback it registered keeps it reporting to
         * the listener.
         */
        fun  observe(activity: Activity,onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener){
            val observer=SoftKeyboardObserver(activity)
            observer.listener=onSoftKeyBoardChangeListener
        }
    }

}
