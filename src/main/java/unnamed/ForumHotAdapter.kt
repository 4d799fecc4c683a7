package unnamed

/** The hot posts list: forum posts with the list's native ads mixed in by [adsManager]. */
class ForumHotAdapter(adsManager: AdLoader) : ForumPostAdapter(adLoader = adsManager)
