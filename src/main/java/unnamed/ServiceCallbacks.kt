package unnamed

/** What the playback handler asks of the service that runs it. */
interface ServiceCallbacks {
    fun stop()

    fun stopForegroundState(removeNotification: Boolean)

    fun setPlayWhenReady(removeNotification: Boolean) = stopForegroundState(removeNotification)
}

typealias PlayerListener = ServiceCallbacks
