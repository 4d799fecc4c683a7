package unnamed

/**
 * The body of the push-status request: the device's OneSignal id and whether push is turned off.
 */
class OneSignalConfig(
    val oneSignalId: String,
    val isTesting: Boolean
)
