package unnamed

/** The actions that the app sends to its playback service, and their extras. */
object PlaybackConstants {
    val actions: Actions get() = Actions

    object Actions {
        const val SEEK = "com.meltatec.teflylife.playback.SEEK"
        const val NEXT = "com.meltatec.teflylife.playback.NEXT"
        const val PREVIOUS = "action_previous_ignore_item"
        const val RESET = "com.meltatec.teflylife.playback.RESET"
        const val PAUSE = "com.meltatec.teflylife.playback.PLAY_PAUSE"
        const val RELEASE = "com.meltatec.teflylife.playback.RELEASE"
        const val STOP = "com.meltatec.teflylife.playback.STOP"
        const val SEEK_TO = "com.meltatec.teflylife.playback.SEEK_TO"
        const val EXTRA_POSITION = "com.meltatec.teflylife.playback.EXTRA_POSITION"
        const val EXTRA_PLAY_WHEN_READY = "com.meltatec.teflylife.playback.EXTRA_PLAY_WHEN_READY"

        fun seekAction() = SEEK
        fun action() = SEEK
        fun positionKey() = EXTRA_POSITION
        fun positionExtra() = EXTRA_POSITION
        fun playWhenReadyKey() = EXTRA_PLAY_WHEN_READY
        fun flagExtra() = EXTRA_PLAY_WHEN_READY
        fun pauseAction() = PAUSE
        fun playNextAction() = NEXT
        fun stopAction() = STOP
    }
}

typealias Intents = PlaybackConstants.Actions
