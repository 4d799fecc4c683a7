/*
 * Loads one interstitial ad at a time from Facebook Audience Network or Google AdMob, walking
 * through placement tiers in a fixed fallback order, and shows whichever one loaded. load() enters
 * at Facebook high. Each failure listener clears the shared loading flag and calls the next
 * method, so the order is Facebook high, AdMob high, Facebook middle, AdMob middle, Facebook low,
 * AdMob low. A successful load writes its tier number to adLevel, which show() reads to pick the
 * ad object to display. Listeners report ad events to AdTracker and to the optional callback, and
 * release() drops the held ads and resets both flags.
 */
package unnamed;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class InterstitialAdManager {
    /**
     * Used for two things: reading the placement IDs from string resources and constructing every
     * ad object.
     */
    private Context context;
    /**
     * Read only by the constructor, to decide whether the AdMob placement IDs are replaced.
     */
    private boolean testMode;
    /**
     * Receives forwarded ad events. Every listener checks it for null first, so with no callback
     * the events still reach AdTracker but go no further.
     */
    private InterstitialCallback callback;
    private int adLevel;    //0未加载 1facebook高  2 facebook中   3 facebook低   4 admob高   5 admob中   6 admob低
    /**
     * True while a request from any tier is in flight. Every load method returns early when it is
     * set, so at most one ad request runs at a time. Success and failure listeners clear it, and
     * so does release().
     */
    private boolean loading = false;
    /**
     * Placement IDs, one per network and tier, read from resources in the constructor. The three
     * AdMob ones are overwritten in test mode.
     */
    private String facebookHighPlacementId;
    private String facebookMiddlePlacementId;
    private String facebookLowPlacementId;
    private String admobHighPlacementId;
    private String admobMiddlePlacementId;
    private String admobLowPlacementId;
    /**
     * Ad objects for each tier. A new one is built on every load attempt of that tier, and show()
     * uses only the one that matches adLevel.
     */
    private com.google.android.gms.ads.InterstitialAd admobHighAd;
    private com.google.android.gms.ads.InterstitialAd admobMiddleAd;
    private com.google.android.gms.ads.InterstitialAd admobLowAd;
    private InterstitialAd facebookHighAd;
    private InterstitialAd facebookMiddleAd;
    private InterstitialAd facebookLowAd;

    /**
     * Reads all six placement IDs eagerly, so each string resource must exist when the manager is
     * built. No ad is requested until load() is called.
     */
    public InterstitialAdManager(Context context, boolean testMode) {
        this.context = context;
        this.testMode = testMode;

        facebookHighPlacementId = context.getString(ResIds.facebook_interstitial_high_placement_id);
        facebookMiddlePlacementId = context.getString(ResIds.facebook_interstitial_middle_placement_id);
        facebookLowPlacementId = context.getString(ResIds.facebook_interstitial_low_placement_id);
        admobHighPlacementId = context.getString(ResIds.admob_interstitial_high_placement_id);
        admobMiddlePlacementId = context.getString(ResIds.admob_interstitial_middle_placement_id);
        admobLowPlacementId = context.getString(ResIds.admob_interstitial_low_placement_id);
        // In test mode all three AdMob tiers share one literal ad unit ID. The Facebook IDs keep
        // the values read from resources.
        if (this.testMode) {
            admobHighPlacementId = "ca-app-pub-3940256099942544/1033173712";
            admobMiddlePlacementId = "ca-app-pub-3940256099942544/1033173712";
            admobLowPlacementId = "ca-app-pub-3940256099942544/1033173712";
        }
    }


    /**
     * Fourth step of the chain, reached only from the Facebook middle failure listener. If AdMob
     * is not initialized it returns without trying the next tier, so the chain ends and adLevel
     * keeps its old value.
     */
    private void loadAdmobMiddle() {
        if (!AdConfig.getInstance().isAdmobInitialized()) {
            AdLogger.log("Admob初始化未完成不加载:" + admobMiddlePlacementId);
            return;
        }
        if (loading) return;
        loading = true;
        AdLogger.log("Admob插屏广告开始加载:" + admobMiddlePlacementId);
        try {
            // A fresh object replaces any earlier one for this tier on every attempt, so show()
            // always checks the most recent request.
            admobMiddleAd = new com.google.android.gms.ads.InterstitialAd(context);
            admobMiddleAd.setAdUnitId(admobMiddlePlacementId);
            admobMiddleAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    AdLogger.log("Admob Ad 加载失败");
                    AdTracker.trackLoadFailed("admob", "interstitial","middle");
                    if (callback != null) {
                        callback.onAdFailed();
                    }
                    // The flag must be cleared before the next tier is called; otherwise
                    // loadFacebookLow would hit its own loading guard and return at once.
                    loading = false;
                    // Falls back to Facebook low. AdMob low is reached only after Facebook low
                    // also fails.
                    InterstitialAdManager.this.loadFacebookLow();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    AdTracker.trackImpression("admob", "interstitial","middle");
                    if (callback != null) {
                        callback.onAdImpression();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdLogger.log("Admob Ad 加载完成");
                    AdTracker.trackLoaded("admob", "interstitial","middle");
                    if (callback != null) {
                        callback.onAdLoaded();
                    }
                    loading = false;
                    // A value of 5 makes show() display admobMiddleAd.
                    adLevel = 5;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdTracker.trackDisplay("admob", "interstitial","middle");
                    if (callback != null) {
                        callback.onAdDisplayed();
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdTracker.trackClick("admob", "interstitial","middle");
                    if (callback != null) {
                        callback.onAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdLogger.log("Admob Ad 关闭");
                    AdTracker.trackClose("admob", "interstitial","middle");
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                    // Resetting to 0 after close makes the next show() call load() rather than try
                    // the used ad again.
                    adLevel = 0;
                }
            });
            admobMiddleAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception e1) {
            AdLogger.log("加载出错");
        }
    }

    /**
     * Third step, reached from the AdMob high failure listener. Unlike loadFacebookHigh, an
     * uninitialized Facebook SDK does not skip ahead here: the method returns and the chain ends.
     */
    private void loadFacebookMiddle() {
        if (!AdConfig.getInstance().isFacebookInitialized()) {
            AdLogger.log("Facebook Ad初始化未完成不加载:");
            return;
        }
        if (loading) return;
        loading = true;
        AdLogger.log("facebook插屏广告开始加载+" + facebookMiddlePlacementId);
        facebookMiddleAd = new InterstitialAd(context, facebookMiddlePlacementId);
        facebookMiddleAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                AdLogger.log("Facebook Ad 点击");
                AdTracker.trackClick("facebook", "interstitial","middle");
                if (callback != null) {
                    callback.onAdClicked();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdLogger.log("Facebook Ad 加载完成");
                AdTracker.trackLoaded("facebook", "interstitial","middle");
                if (callback != null) {
                    callback.onAdLoaded();
                }
                loading = false;
                // A value of 2 makes show() display facebookMiddleAd.
                adLevel = 2;

            }

            @Override
            public void onError(Ad ad, AdError e) {
                AdLogger.log("Facebook Ad 出错");
                AdTracker.trackLoadFailed("facebook", "interstitial","middle");
                if (callback != null) {
                    callback.onAdFailed();
                }
                // Cleared before the fallback call below so that loadAdmobMiddle passes its
                // loading guard.
                loading = false;

                InterstitialAdManager.this.loadAdmobMiddle();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdLogger.log("Facebook Ad 关闭");
                AdTracker.trackClose("facebook", "interstitial","middle");
                if (callback != null) {
                    callback.onAdClosed();
                }
                // Back to 0 so the next show() starts a new load.
                adLevel = 0;
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AdLogger.log("Facebook Ad 显示");
                AdTracker.trackDisplay("facebook", "interstitial","middle");
                if (callback != null) {
                    callback.onAdDisplayed();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AdLogger.log("Facebook Ad onLoggingImpression");
                AdTracker.trackImpression("facebook", "interstitial","middle");
                if (callback != null) {
                    callback.onAdImpression();
                }
            }
        });
        // The result arrives later through onAdLoaded or onError. This method returns before
        // either of them runs.
        facebookMiddleAd.loadAd();
    }

    /**
     * Second step, called when Facebook high fails or when Facebook is not initialized. If AdMob
     * is not initialized, the whole chain stops here with nothing loading.
     */
    private void loadAdmobHigh() {
        if (!AdConfig.getInstance().isAdmobInitialized()) {
            AdLogger.log("Admob初始化未完成不加载:" + admobHighPlacementId);
            return;
        }

        if (loading) return;
        loading = true;
        AdLogger.log("Admob插屏广告开始加载:" + admobHighPlacementId);
        try {
            admobHighAd = new com.google.android.gms.ads.InterstitialAd(context);
            admobHighAd.setAdUnitId(admobHighPlacementId);
            admobHighAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AdLogger.log("Admob Ad 加载出错");
                    super.onAdFailedToLoad(errorCode);
                    AdTracker.trackLoadFailed("admob", "interstitial","high");
                    if (callback != null) {
                        callback.onAdFailed();
                    }
                    loading = false;
                    // Moves on to Facebook middle. If both networks fail at every tier, the chain
                    // makes six requests, one per tier, and then stops.
                    loadFacebookMiddle();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    AdLogger.log("Admob Ad onAdImpression");
                    AdTracker.trackImpression("admob", "interstitial","high");
                    if (callback != null) {
                        callback.onAdImpression();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdLogger.log("Admob Ad 加载完成");
                    AdTracker.trackLoaded("admob", "interstitial","high");
                    if (callback != null) {
                        callback.onAdLoaded();
                    }
                    loading = false;
                    // A value of 4 makes show() display admobHighAd.
                    adLevel = 4;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdLogger.log("Admob Ad打开");
                    AdTracker.trackDisplay("admob", "interstitial","high");
                    if (callback != null) {
                        callback.onAdDisplayed();
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdLogger.log("Admob Ad 点击");
                    AdTracker.trackClick("admob", "interstitial","high");
                    if (callback != null) {
                        callback.onAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdLogger.log("Admob Ad 关闭");
                    AdTracker.trackClose("admob", "interstitial","high");
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                    // Back to 0 so the next show() reloads instead of reusing the closed ad.
                    adLevel = 0;
                }
            });
            admobHighAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception e1) {
            AdLogger.log("加载出错");
        }
    }

    /**
     * First step, called only from load(). It is the only step that skips ahead when its network
     * is not ready: an uninitialized Facebook SDK sends control straight to AdMob high, before the
     * loading check runs.
     */
    private void loadFacebookHigh() {
        if (!AdConfig.getInstance().isFacebookInitialized()) {
            AdLogger.log("Facebook Ad 初始化未完成不加载:");
            // Example: Facebook is not ready and AdMob is. loadAdmobHigh starts a request, and if
            // it succeeds adLevel becomes 4.
            loadAdmobHigh();
            return;
        }
        // A load() made while any tier is in flight, including one triggered by show(), returns
        // here, so repeated calls do not start a second chain.
        if (loading) return;
        loading = true;
        AdLogger.log("facebook插屏广告开始加载+" + facebookHighPlacementId);
        facebookHighAd = new InterstitialAd(context, facebookHighPlacementId);
        facebookHighAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                AdLogger.log("Facebook Ad点击");
                AdTracker.trackClick("facebook", "interstitial","high");
                if (callback != null) {
                    callback.onAdClicked();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdLogger.log("Facebook Ad加载完成");
                AdTracker.trackLoaded("facebook", "interstitial","high");
                if (callback != null) {
                    callback.onAdLoaded();
                }
                loading = false;
                // A value of 1 makes show() display facebookHighAd.
                adLevel = 1;
            }

            @Override
            public void onError(Ad ad, AdError e) {
                AdLogger.log("Facebook Ad加载出错");
                AdTracker.trackLoadFailed("facebook", "interstitial","high");
                if (callback != null) {
                    callback.onAdFailed();
                }
                loading = false;
                loadAdmobHigh();
            }

            // This close handler leaves adLevel at 1. The next show() therefore checks
            // facebookHighAd.isAdLoaded() and calls load() when that reports false.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdLogger.log("Facebook Ad关闭");
                AdTracker.trackClose("facebook", "interstitial","high");
                if (callback != null) {
                    callback.onAdClosed();
                }
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AdLogger.log("Facebook Ad显示");
                AdTracker.trackDisplay("facebook", "interstitial","high");
                if (callback != null) {
                    callback.onAdDisplayed();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AdLogger.log("Facebook Ad onLoggingImpression");
                AdTracker.trackImpression("facebook", "interstitial","high");
                if (callback != null) {
                    callback.onAdImpression();
                }
            }
        });
        facebookHighAd.loadAd();
    }

    /**
     * Last step, reached only from the Facebook low failure listener.
     */
    private void loadAdmobLow() {
        if (!AdConfig.getInstance().isAdmobInitialized()) {
            AdLogger.log("Admob初始化未完成不加载:" + admobLowPlacementId);
            return;
        }
        if (loading) return;
        loading = true;
        AdLogger.log("Admob插屏广告开始加载:" + admobLowPlacementId);
        try {
            admobLowAd = new com.google.android.gms.ads.InterstitialAd(context);
            admobLowAd.setAdUnitId(admobLowPlacementId);
            admobLowAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    AdLogger.log("Admob Ad 加载出错");
                    AdTracker.trackLoadFailed("admob", "interstitial","low");
                    if (callback != null) {
                        callback.onAdFailed();
                    }
                    // No further tier follows. After this failure adLevel keeps its previous
                    // value, and nothing loads until load() runs again, for example from show().
                    loading = false;
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    AdTracker.trackImpression("admob", "interstitial","low");
                    if (callback != null) {
                        callback.onAdImpression();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdLogger.log("Admob Ad 加载完成");
                    AdTracker.trackLoaded("admob", "interstitial","low");
                    if (callback != null) {
                        callback.onAdLoaded();
                    }
                    loading = false;
                    // A value of 6 makes show() display admobLowAd.
                    adLevel = 6;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdTracker.trackDisplay("admob", "interstitial","low");
                    if (callback != null) {
                        callback.onAdDisplayed();
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdTracker.trackClick("admob", "interstitial","low");
                    if (callback != null) {
                        callback.onAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdLogger.log("Admob Ad 关闭");
                    AdTracker.trackClose("admob", "interstitial","low");
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                    // Back to 0 so the next show() starts a new load.
                    adLevel = 0;
                }
            });
            admobLowAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception e1) {
            AdLogger.log("加载出错");
        }
    }

    /**
     * Fifth step, reached only from the AdMob middle failure listener. An uninitialized Facebook
     * SDK ends the chain here.
     */
    private void loadFacebookLow() {
        if (!AdConfig.getInstance().isFacebookInitialized()) {
            AdLogger.log("Facebook Ad初始化未完成不加载:");
            return;
        }
        if (loading) return;
        loading = true;
        AdLogger.log("facebook插屏广告开始加载+" + facebookLowPlacementId);
        facebookLowAd = new InterstitialAd(context, facebookLowPlacementId);
        facebookLowAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                AdLogger.log("Facebook Ad 点击");
                AdTracker.trackClick("facebook", "interstitial","low");
                if (callback != null) {
                    callback.onAdClicked();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdLogger.log("Facebook Ad 加载完成");
                AdTracker.trackLoaded("facebook", "interstitial","low");
                if (callback != null) {
                    callback.onAdLoaded();
                }
                loading = false;
                // A value of 3 makes show() display facebookLowAd.
                adLevel = 3;

            }

            @Override
            public void onError(Ad ad, AdError e) {
                AdLogger.log("Facebook Ad 加载出错");
                AdTracker.trackLoadFailed("facebook", "interstitial","low");
                if (callback != null) {
                    callback.onAdFailed();
                }
                // Cleared before the fallback call so that loadAdmobLow passes its loading guard.
                loading = false;

                InterstitialAdManager.this.loadAdmobLow();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdLogger.log("Facebook Ad 关闭");
                AdTracker.trackClose("facebook", "interstitial","low");
                if (callback != null) {
                    callback.onAdClosed();
                }
                // Back to 0 so the next show() starts a new load.
                adLevel = 0;
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AdLogger.log("Facebook Ad 显示");
                AdTracker.trackDisplay("facebook", "interstitial","low");
                if (callback != null) {
                    callback.onAdDisplayed();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AdLogger.log("Facebook Ad onLoggingImpression");
                AdTracker.trackImpression("facebook", "interstitial","low");
                if (callback != null) {
                    callback.onAdImpression();
                }
            }
        });
        facebookLowAd.loadAd();
    }


    /**
     * Returns true only when the ad object for the current adLevel exists and its SDK reports it
     * as loaded; in that case the ad is shown. Every other case calls load() and returns false.
     * Example: adLevel is 4 but admobHighAd.isLoaded() is false, so load() restarts the chain at
     * Facebook high and the caller gets false.
     */
    public boolean show() {
        AdLogger.log("显示插屏广告");
        // Facebook ads are checked with isAdLoaded() and AdMob ads with isLoaded(), the readiness
        // method each SDK provides. A missing object counts as not loaded.
        if (adLevel == 1) {
            if (facebookHighAd != null && facebookHighAd.isAdLoaded()) {
                AdLogger.log("显示facebook高级广告");
                facebookHighAd.show();
                return true;
            } else {
                AdLogger.log("facebook高级广告已过期或者不存在，重新加载广告");
                load();
                return false;
            }
        } else if (adLevel == 2) {
            if (facebookMiddleAd != null && facebookMiddleAd.isAdLoaded()) {
                AdLogger.log("显示facebook中级广告");
                facebookMiddleAd.show();
                return true;
            } else {
                AdLogger.log("facebook中级广告已过期或者不存在，重新加载广告");
                load();
                return false;
            }
        } else if (adLevel == 3) {
            if (facebookLowAd != null && facebookLowAd.isAdLoaded()) {
                AdLogger.log("显示facebook中级广告");
                facebookLowAd.show();
                return true;
            } else {
                AdLogger.log("facebook低级广告已过期或者不存在，重新加载广告");
                load();
                return false;
            }
        } else if (adLevel == 4) {
            if (admobHighAd != null && admobHighAd.isLoaded()) {
                AdLogger.log("显示Admob高级广告");
                admobHighAd.show();
                return true;
            } else {
                AdLogger.log("Admob高级广告已过期或者不存在，重新加载广告");
                load();
                return false;
            }
        } else if (adLevel == 5) {
            if (admobMiddleAd != null && admobMiddleAd.isLoaded()) {
                AdLogger.log("显示Admob中级广告");
                admobMiddleAd.show();
                return true;
            } else {
                AdLogger.log("Admob中级广告已过期或者不存在，重新加载广告");
                load();
                return false;
            }
        } else if (adLevel == 6) {
            if (admobLowAd != null && admobLowAd.isLoaded()) {
                AdLogger.log("显示Admob低级广告");
                admobLowAd.show();
                return true;
            } else {
                AdLogger.log("Admob低级广告已过期或者不存在，重新加载广告");
                load();
                return false;
            }
        } else {
            AdLogger.log("广告未加载，开始加载");
            load();
            return false;
        }
    }

    // Starts at the Facebook high tier; each failed load falls back to the next source/tier
    public void load() {
        // When ads are disabled, no state changes. show() keeps returning false while adLevel is
        // 0, and loading stays as it was.
        if (!AdConfig.getInstance().isAdEnabled()) {
            AdLogger.log("广告禁用");
            return;
        }
        // Only the entry tier is started here; the later tiers are reached through the failure
        // listeners.
        loadFacebookHigh();
    }

    /** Frees the ads it holds (Home calls it when it exits); a later load() starts over. */
    public void release() {
        // Only the Facebook ads are destroyed here. The AdMob references are just set to null
        // below.
        for (InterstitialAd ad : new InterstitialAd[]{facebookHighAd, facebookMiddleAd, facebookLowAd}) {
            if (ad != null) ad.destroy();
        }
        facebookHighAd = facebookMiddleAd = facebookLowAd = null;
        admobHighAd = admobMiddleAd = admobLowAd = null;
        // With adLevel at 0, show() starts a new load. Clearing loading lets that load pass its
        // guard even if a request was in flight.
        adLevel = 0;
        loading = false;
    }
}
