// Stand-in for the maker's own ad library's ad event listener (see AdConfig.kt), which the app's
// interstitial and native ad managers notify; no ad loads here, so no event is sent.
package unnamed;

public interface InterstitialCallback {
    void onAdLoaded();

    void onAdFailed();

    void onAdImpression();

    void onAdDisplayed();

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
