// Stand-in for Twitter Kit's core (com.twitter.sdk.android:twitter-core, discontinued and not
// served): App only initializes it with a logger and the debug flag; Twitter.initialize keeps that
// configuration and talks to no service.
package com.twitter.sdk.android.core

import android.content.Context

class Twitter private constructor(val config: TwitterConfig) {
    companion object {
        var instance: Twitter? = null
            private set

        @JvmStatic fun initialize(config: TwitterConfig) {
            instance = Twitter(config)
        }
    }
}

class TwitterConfig private constructor(val context: Context, val logger: DefaultLogger?, val debug: Boolean) {
    class Builder(private val context: Context) {
        private var logger: DefaultLogger? = null
        private var debug = false

        fun logger(logger: DefaultLogger) = apply { this.logger = logger }

        fun debug(debug: Boolean) = apply { this.debug = debug }

        fun build() = TwitterConfig(context.applicationContext, logger, debug)
    }
}

class DefaultLogger(val logLevel: Int)
