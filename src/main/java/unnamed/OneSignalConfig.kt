package unnamed

/**
 * The parameters are not declared as properties, so their values are not kept.
 */
class OneSignalConfig(
    oneSignalId: String,
    isTesting: Boolean
)
