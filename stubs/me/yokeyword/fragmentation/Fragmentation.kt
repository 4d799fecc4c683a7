// Stand-in for Fragmentation's global configuration (me.yokeyword:fragmentationx, not served):
// Fragmentation.builder()...install() keeps the settings and the exception handler.
package me.yokeyword.fragmentation

import me.yokeyword.fragmentation.helper.ExceptionHandler

class Fragmentation private constructor(builder: FragmentationBuilder) {
    val isDebug = builder.debug
    val mode = builder.mode
    val handler = builder.handler

    class FragmentationBuilder {
        internal var debug = false
        internal var mode = NONE
        internal var handler: ExceptionHandler? = null

        fun debug(debug: Boolean) = apply { this.debug = debug }

        fun stackViewMode(mode: Int) = apply { this.mode = mode }

        fun handleException(handler: ExceptionHandler) = apply { this.handler = handler }

        /**
         * Only stores the settings; unlike the library, no fragment stack view is ever shown in
         * debug mode.
         */
        fun install(): Fragmentation = Fragmentation(this).also { INSTANCE = it }
    }

    companion object {
        const val NONE = 0
        const val SHAKE = 1
        const val BUBBLE = 2

        @Volatile
        var INSTANCE: Fragmentation? = null
            private set

        @JvmStatic
        fun builder() = FragmentationBuilder()
    }
}
