// Stand-in for the maker's own ad library's event tracker (see AdConfig.kt): ad events go to the
// maker's ad reporting, and with no ads loaded none occurs, so nothing is tracked.
package unnamed

object AdTracker {
    @JvmStatic fun trackLoaded(source: String, type: String, tier: String) {}
    @JvmStatic fun trackLoadFailed(source: String, type: String, tier: String) {}
    @JvmStatic fun trackFailed(source: String, type: String, tier: String) {}
    @JvmStatic fun trackImpression(source: String, type: String, tier: String) {}
    @JvmStatic fun trackDisplay(source: String, type: String, tier: String) {}
    @JvmStatic fun trackOpened(source: String, type: String, tier: String) {}
    @JvmStatic fun trackClick(source: String, type: String, tier: String) {}
    @JvmStatic fun trackClose(source: String, type: String, tier: String) {}
    @JvmStatic fun trackClosed(source: String, type: String, tier: String) {}
}
