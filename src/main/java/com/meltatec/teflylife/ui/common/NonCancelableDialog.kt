/*
 * Shows the same styled progress dialog as LoadingDialog, but neither back nor outside touches
 * dismiss it, so callers must dismiss it in code.
 */
package com.meltatec.teflylife.ui.common

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.onemenaapp.teflylife.R

class NonCancelableDialog(context: Context) : ProgressDialog(context,R.style.LoadingDialog){
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.progress_dialog)
        // Reassigning the attributes pushes the wrap-content width and height to the window.
        window!!.attributes.let{
            it.width= ViewGroup.LayoutParams.WRAP_CONTENT
            it.height= ViewGroup.LayoutParams.WRAP_CONTENT
            window!!.attributes=it
        }
    }
}
