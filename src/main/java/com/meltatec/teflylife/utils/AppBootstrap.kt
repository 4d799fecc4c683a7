package com.meltatec.teflylife.utils

import android.app.Application
import unnamed.xi2

internal object AppBootstrap {

    /**
     * 用应用上下文初始化 xi2.
     */
    fun init(application: Application) {
        xi2.ʻ(application)
    }

    /**
     * Empty on purpose; calling it has no effect.
     */
    fun ensureApplication(application: Application) {
        // 当前无需额外处理
    }
}
