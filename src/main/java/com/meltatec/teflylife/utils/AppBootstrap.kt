/*
 * Starts the Branch library from the Application object; the second entry point currently does
 * nothing.
 */
package com.meltatec.teflylife.utils

import android.app.Application
import io.branch.referral.Branch

internal object AppBootstrap {

    /**
     * 用应用上下文初始化 Branch.
     */
    fun init(application: Application) {
        Branch.getAutoInstance(application)
    }

    fun ensureApplication(application: Application) {
        // 当前无需额外处理
    }
}
