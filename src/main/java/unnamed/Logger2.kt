package unnamed

object Logger2 {
    /**
     * Always false, so neither log method ever produces output.
     */
    private val enabled = false
    fun logDebug(text: String){
        if (enabled){
            // No log output in this build.
        }
    }

    fun logWarn(text: String) {
        if (enabled) {
            // No log output in this build.
        }
    }
}
