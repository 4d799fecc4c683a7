package com.meltatec.teflylife.ui.login

import android.app.Activity

interface FirstStartAware {

    fun isFirstStart(activity: Activity): Boolean {
        // A missing extra counts as not a first start.
        return activity.intent.getBooleanExtra("is_first_start_app", false)
    }

    // isFirstStart under the names the add-baby screens call it by.
    fun isActivityValid(activity: Activity): Boolean = isFirstStart(activity)

    fun canAttach(activity: Activity): Boolean = isFirstStart(activity)
}
