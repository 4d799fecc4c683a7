// Stand-in for the maker's own ad library's native ad (see AdConfig.kt): only its list
// placeholder, an AdLoader.AdViewModel that stays without an ad here.
package unnamed

class OmNativeAd {
    class PlaceHolder : AdLoader.AdViewModel()
}
