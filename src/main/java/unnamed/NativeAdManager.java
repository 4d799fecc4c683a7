/*
 * Keeps a pool of native ads fetched from the Facebook ads SDK and AdMob, loaded through a
 * waterfall of three placement tiers and handed out one at a time. loadAd starts at Facebook high.
 * A Facebook tier that errors or yields no new ads falls to the AdMob tier of the same level. An
 * AdMob tier that fails or yields nothing falls to the next lower Facebook tier, ending at AdMob
 * low. Accepted ads are wrapped as NativeAdData, appended to loadedAds and allLoadedAds, and their
 * IDs or headlines remembered so repeats are dropped; nextAd moves ads into unshownAds and
 * markShown moves them on to shownAds.
 */
package unnamed;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 原生广告管理类
 */
public class NativeAdManager {
    /**
     * When true, the constructor swaps all three AdMob placement IDs for one fixed unit ID;
     * nothing else reads it.
     */
    private boolean testMode;
    private Context context;

    /**
     * Facebook placement IDs for the three waterfall tiers, read from string resources in the
     * constructor.
     */
    private String facebookHighPlacementId;
    private String facebookMiddlePlacementId;
    private String facebookLowPlacementId;

    /**
     * AdMob unit IDs for the same three tiers, overwritten in the constructor when testMode is on.
     */
    private String admobHighPlacementId;
    private String admobMiddlePlacementId;
    private String admobLowPlacementId;

    /**
     * The pool of ads not yet handed out; nextAd takes from its head and new batches are appended
     * at its tail.
     */
    private LinkedList<NativeAdData> loadedAds = new LinkedList<>();
    /**
     * Ads returned by nextAd whose display has not yet been reported through markShown;
     * getLoadedAds and nextAd can move them back into loadedAds.
     */
    private LinkedList<NativeAdData> unshownAds = new LinkedList<>();
    /**
     * Ads reported through markShown; only ever appended to in this class.
     */
    private LinkedList<NativeAdData> shownAds = new LinkedList<>();
    /**
     * Running record of every ad accepted by any tier; only appended to, so its size counts all
     * accepted ads since construction.
     */
    private LinkedList<NativeAdData> allLoadedAds = new LinkedList<>();

    /**
     * Shared by all three Facebook tiers. It is set when a Facebook load starts and cleared on
     * error or after a batch is handled, so a second Facebook request returns early while one is
     * in flight.
     */
    private boolean facebookLoading = false;
    /**
     * Same guard for the three AdMob tiers; an AdMob tier and a Facebook tier can run at once
     * because they use separate flags.
     */
    private boolean admobLoading = false;
    /**
     * Replaced by each Facebook load; the onAdsLoaded callbacks read this field, not a local, to
     * pull the batch.
     */
    private NativeAdsManager facebookAdsManager;
    /**
     * Replaced by each AdMob load; both AdMob listeners call isLoading() on whatever loader this
     * field holds when they run.
     */
    private com.google.android.gms.ads.AdLoader admobLoader;

    /**
     * IDs of every Facebook ad accepted so far, across all tiers; only added to, so an ID seen
     * once is rejected in every later batch.
     */
    private Set<String> facebookAdIds = new HashSet<>();
    /**
     * Headlines of every AdMob ad accepted so far, used as the AdMob repeat key; like
     * facebookAdIds it is only added to.
     */
    private Set<String> admobAdIds = new HashSet<>();

    /**
     * Receives load, failure, impression, open, click and close events from both networks; every
     * use checks it for null first.
     */
    private InterstitialCallback listener;

    /**
     * Reads the six placement IDs from resources right away, so the Context must be able to
     * resolve them at construction. No load starts until loadAd is called.
     */
    public NativeAdManager(Context context, boolean testMode) {
        this.context = context;
        this.testMode = testMode;

        facebookHighPlacementId = context.getString(ResIds.facebook_native_high_placement_id);
        facebookMiddlePlacementId = context.getString(ResIds.facebook_native_middle_placement_id);
        facebookLowPlacementId = context.getString(ResIds.facebook_native_low_placement_id);

        admobHighPlacementId = context.getString(ResIds.admob_native_high_placement_id);
        admobMiddlePlacementId = context.getString(ResIds.admob_native_middle_placement_id);
        admobLowPlacementId = context.getString(ResIds.admob_native_low_placement_id);

        // Test mode replaces only the AdMob IDs; the Facebook placements keep their resource
        // values.
        if (this.testMode) {
            admobHighPlacementId = "ca-app-pub-3940256099942544/2247696110";
            admobMiddlePlacementId = "ca-app-pub-3940256099942544/2247696110";
            admobLowPlacementId = "ca-app-pub-3940256099942544/2247696110";
        }

        allLoadedAds.clear();
        loadedAds.clear();
        unshownAds.clear();
    }

    /**
     * Logs the sizes of the four lists; nextAd and markShown log the same four counts inline.
     */
    private void logAdStats() {
        AdLogger.log("未使用广告数量:" + loadedAds.size());
        AdLogger.log("已使用未显示的广告数量:" + unshownAds.size());
        AdLogger.log("已显示广告数量:" + shownAds.size());
        AdLogger.log("全部加载广告数量:" + allLoadedAds.size());
    }

    /**
     * Requests up to five AdMob native ads for the high placement, reached after Facebook high
     * misses. It returns at once if any AdMob tier is loading. A non-empty batch joins the pool
     * and the listener hears onAdLoaded; an all-repeat batch or a failure drops to
     * loadFacebookMiddle.
     */
    private void loadAdmobHigh() {
        if (admobLoading) {
            AdLogger.log("AdMob High正在加载广告中");
            return;
        }
        admobLoading = true;
        // Created fresh on each call and captured by the callback, so ads from separate loads
        // never share a batch.
        final LinkedList<NativeAdData> newAds = new LinkedList<>();
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader
                .Builder(context, admobHighPlacementId);
        builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd admobAd) {
                // An ad is dropped if its headline was accepted in any earlier load or tier. For
                // example, if five ads arrive and two headlines were seen before, newAds ends with
                // three.
                if (admobAdIds.contains(admobAd.getHeadline())) {
                    AdLogger.log("admob high 重复广告");
                } else {
                    NativeAdData data = new NativeAdData(admobAd);
                    data.setTier("high");
                    data.setSource("admob");
                    data.setType("native");
                    data.setPlatform("android");
                    newAds.add(data);
                    // The headline is recorded at once, so a repeat later in this same batch is
                    // also dropped.
                    admobAdIds.add(admobAd.getHeadline());
                }
                // Ads arrive one per callback and collect in newAds. The batch is committed, or
                // the waterfall moves down, only in the callback where admobLoader.isLoading() returns
                // false.
                if (admobLoader.isLoading()) {
                    AdLogger.log("admob high原生广告正在加载");
                } else {
                    AdLogger.log("admob high原生广告加载成功");
                    // A batch where every ad was a repeat counts as a miss, like a failure, and
                    // moves the waterfall on.
                    if (newAds.size() > 0) {
                        loadedAds.addAll(newAds);
                        allLoadedAds.addAll(newAds);
                        logAdStats();
                        // Cleared before the listener runs, so any AdMob load the listener starts
                        // is not blocked by the guard.
                        admobLoading = false;
                        AdTracker.trackLoaded("admob", "native", "high");
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    } else {
                        // The flag must be cleared here, since a later AdMob tier in the waterfall
                        // checks it before starting.
                        admobLoading = false;
                        loadFacebookMiddle();
                    }
                }
            }
        });
        // Besides failures, these callbacks forward impression, open, click and close events for
        // ads from this loader to the tracker and listener, tagged with the high tier.
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // The failure is acted on only once admobLoader.isLoading() returns false. The next tier
                // is started before the listener is told about the failure.
                if (!admobLoader.isLoading()) {
                    AdLogger.log("admob low原生广告加载失败:" + i);
                    // Cleared before the next tier so the waterfall can later reach AdMob middle,
                    // whose guard checks this flag.
                    admobLoading = false;
                    loadFacebookMiddle();
                    AdTracker.trackFailed("admob", "native", "high");
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AdLogger.log("admob 原生广告Impression");
                AdTracker.trackImpression("admob", "native", "high");
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdLogger.log("admob 原生广告打开");
                AdTracker.trackOpened("admob", "native", "high");
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdLogger.log("admob 原生广告点击");
                AdTracker.trackClick("admob", "native", "high");
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdLogger.log("admob 原生广告关闭");
                AdTracker.trackClosed("admob", "native", "high");
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        // Default native options; no custom settings are applied.
        builder.withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder().build());
        // Stored in the field before loadAds runs, because both listeners above call
        // admobLoader.isLoading() from their callbacks.
        admobLoader = builder.build();
        // Asks for at most five ads in one request; results come back one per
        // onUnifiedNativeAdLoaded call, and failures through onAdFailedToLoad.
        admobLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), 5);
        AdLogger.log("adMob原生广告初始化：" + admobHighPlacementId);
    }

    /**
     * First step of the waterfall: requests five Facebook native ads for the high placement,
     * returning at once if a Facebook load is running. An error, or a batch with no new IDs, moves
     * on to loadAdmobHigh; otherwise the new ads join the pool.
     */
    private void loadFacebookHigh() {
        if (facebookLoading) {
            AdLogger.log("Facebook High正在加载广告中,不加载");
            return;
        }
        facebookLoading = true;
        // A new manager is built for every load and stored in the shared field; the count of five
        // matches the loop in onAdsLoaded.
        facebookAdsManager = new NativeAdsManager(context, facebookHighPlacementId, 5);
        facebookAdsManager.setListener(new NativeAdsManager.Listener() {
            // Clears facebookLoading so a later Facebook tier in the waterfall can start, then
            // tries AdMob at the same tier. The listener is not told of this error.
            @Override
            public void onAdError(AdError adError) {
                AdLogger.log("facebook High原生广告加载失败:" + adError.getErrorMessage());
                facebookLoading = false;
                loadAdmobHigh();
            }

            @Override
            public void onAdsLoaded() {
                AdLogger.log("facebook High原生广告加载成功");
                // Ads are pulled from the manager only when it reports itself loaded.
                if (facebookAdsManager.isLoaded()) {
                    LinkedList<NativeAdData> newAds = new LinkedList<>();
                    // Takes five ads, the same count requested when the manager was built.
                    for (int i = 0; i < 5; i++) {
                        NativeAd nativeAd = facebookAdsManager.nextNativeAd();
                        // Each ad gets its own listener that forwards load, error, click and
                        // impression events tagged high; onMediaDownloaded is left empty. The
                        // batch commit below never calls the listener itself.
                        nativeAd.setAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {

                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                AdLogger.log("原生广告加载失败");
                                AdTracker.trackFailed("facebook", "native", "high");
                                if (listener != null) {
                                    listener.onAdFailed();
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                AdLogger.log("原生广告加载成功");
                                AdTracker.trackLoaded("facebook", "native", "high");
                                if (listener != null) {
                                    listener.onAdLoaded();
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                AdLogger.log("原生广告点击");
                                AdTracker.trackClick("facebook", "native", "high");
                                if (listener != null) {
                                    listener.onAdClicked();
                                }
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                AdLogger.log("原生广告Impression");
                                AdTracker.trackImpression("facebook", "native", "high");
                                if (listener != null) {
                                    listener.onAdImpression();
                                }
                            }
                        });
                        AdLogger.log("广告id:" + nativeAd.getId());
                        // Facebook ads are compared by ID against every ID accepted earlier in any
                        // tier. For example, if three of the five IDs were seen before, two ads
                        // are added.
                        if (facebookAdIds.contains(nativeAd.getId())) {
                            AdLogger.log("重复广告，不可用");
                        } else {
                            AdLogger.log("可用广告");
                            NativeAdData data = new NativeAdData(nativeAd);
                            data.setTier("high");
                            data.setSource("facebook");
                            data.setType("native");
                            data.setPlatform("android");
                            newAds.add(data);
                            facebookAdIds.add(nativeAd.getId());
                        }
                    }
                    // The batch is committed only if at least one ad is new; an all-repeat batch
                    // counts as a miss and goes to AdMob high.
                    if (newAds.size() > 0) {
                        AdLogger.log("当前加载可用广告数量：" + newAds.size());
                        loadedAds.addAll(newAds);
                        allLoadedAds.addAll(newAds);
                        logAdStats();
                        // Cleared after the lists are updated so the next loadAd can start a fresh
                        // Facebook high request.
                        facebookLoading = false;
                    } else {
                        // The flag is cleared before loadAdmobHigh so that later Facebook tiers in
                        // the same waterfall pass their guard.
                        AdLogger.log("当前加载可用广告数量为0，加载AdMob High");
                        facebookLoading = false;
                        loadAdmobHigh();
                    }
                }
            }
        });
        facebookAdsManager.loadAds();
        AdLogger.log("facebook High原生广告加载：" + facebookHighPlacementId);
    }

    /**
     * Last tier of the waterfall, with the same flow as loadAdmobHigh on the low placement. An
     * empty batch or a failure calls no further tier, so the chain stops here until loadAd is
     * called again.
     */
    private void loadAdmobLow() {
        if (admobLoading) {
            AdLogger.log("AdMob Low正在加载广告中");
            return;
        }
        admobLoading = true;
        final LinkedList<NativeAdData> newAds = new LinkedList<>();
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader
                .Builder(context, admobLowPlacementId);
        builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd admobAd) {
                // Headlines accepted by the high and middle tiers also count as repeats here,
                // since admobAdIds is shared.
                if (admobAdIds.contains(admobAd.getHeadline())) {
                    AdLogger.log("admob low 重复广告");
                } else {
                    NativeAdData data = new NativeAdData(admobAd);
                    data.setTier("low");
                    data.setSource("admob");
                    data.setType("native");
                    data.setPlatform("android");
                    newAds.add(data);
                    admobAdIds.add(admobAd.getHeadline());
                }
                if (admobLoader.isLoading()) {
                    AdLogger.log("admob low原生广告正在加载");
                } else {
                    AdLogger.log("admob low原生广告加载成功");
                    if (newAds.size() > 0) {
                        loadedAds.addAll(newAds);
                        allLoadedAds.addAll(newAds);
                        logAdStats();
                        admobLoading = false;
                        AdTracker.trackLoaded("admob", "native", "low");
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    } else {
                        // With no lower tier, an all-repeat batch only clears the flag and logs;
                        // unlike a load error, it reaches neither the tracker nor the listener.
                        admobLoading = false;
                        AdLogger.log("admob low原生广告加载失败");
                    }
                }
            }
        });
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Acts only once the loader has finished; it reports the failure to the tracker
                // and listener but starts no other load.
                if (!admobLoader.isLoading()) {
                    admobLoading = false;
                    AdTracker.trackFailed("admob", "native", "low");
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                    AdLogger.log("admob low原生广告加载失败");
                }
            }

            // These event callbacks match the high tier's, tagged low.
            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AdLogger.log("admob 原生广告Impression");
                AdTracker.trackImpression("admob", "native", "low");
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdLogger.log("admob 原生广告打开");
                AdTracker.trackOpened("admob", "native", "low");
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdLogger.log("admob 原生广告点击");
                AdTracker.trackClick("admob", "native", "low");
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdLogger.log("admob 原生广关闭");
                AdTracker.trackClosed("admob", "native", "low");
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        builder.withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder().build());
        admobLoader = builder.build();
        admobLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), 5);
        AdLogger.log("adMob low 原生广告初始化：" + admobLowPlacementId);
    }

    /**
     * Requests five Facebook native ads for the low placement, reached after AdMob middle misses.
     * An error or all-repeat batch falls to loadAdmobLow, the final tier.
     */
    private void loadFacebookLow() {
        if (facebookLoading) {
            AdLogger.log("Facebook Low正在加载广告中");
            return;
        }
        facebookLoading = true;
        // Replaces the shared manager field that the callbacks below read.
        facebookAdsManager = new NativeAdsManager(context, facebookLowPlacementId, 5);
        facebookAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdError(AdError adError) {
                AdLogger.log("facebook Low原生广告加载失败:" + adError.getErrorMessage());
                facebookLoading = false;
                // AdMob low is the only step left after this error.
                loadAdmobLow();
            }

            @Override
            public void onAdsLoaded() {
                AdLogger.log("facebook Low原生广告加载成功");
                if (facebookAdsManager.isLoaded()) {
                    LinkedList<NativeAdData> newAds = new LinkedList<>();
                    // Pulls the five requested ads; each is tagged low and checked against
                    // facebookAdIds as in the high tier.
                    for (int i = 0; i < 5; i++) {
                        NativeAd nativeAd = facebookAdsManager.nextNativeAd();
                        nativeAd.setAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {

                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                AdLogger.log("原生广告加载失败");
                                AdTracker.trackFailed("facebook", "native", "low");
                                if (listener != null) {
                                    listener.onAdFailed();
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                AdLogger.log("原生广告加载成功");
                                AdTracker.trackLoaded("facebook", "native", "low");
                                if (listener != null) {
                                    listener.onAdLoaded();
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                AdLogger.log("原生广告点击");
                                AdTracker.trackClick("facebook", "native", "low");
                                if (listener != null) {
                                    listener.onAdClicked();
                                }
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                AdLogger.log("原生广告Impression");
                                AdTracker.trackImpression("facebook", "native", "low");
                                if (listener != null) {
                                    listener.onAdImpression();
                                }
                            }
                        });
                        AdLogger.log("广告id:" + nativeAd.getId());
                        // IDs accepted by the high and middle Facebook tiers also count as repeats
                        // here.
                        if (facebookAdIds.contains(nativeAd.getId())) {
                            AdLogger.log("重复广告，不可用");
                        } else {
                            AdLogger.log("可用广告");
                            NativeAdData data = new NativeAdData(nativeAd);
                            data.setTier("low");
                            data.setSource("facebook");
                            data.setType("native");
                            data.setPlatform("android");
                            newAds.add(data);
                            facebookAdIds.add(nativeAd.getId());
                        }
                    }
                    if (newAds.size() > 0) {
                        AdLogger.log("当前加载可用广告数量：" + newAds.size());
                        loadedAds.addAll(newAds);
                        allLoadedAds.addAll(newAds);
                        logAdStats();
                        facebookLoading = false;
                    } else {
                        AdLogger.log("当前加载可用广告数量为0，加载AdMob Low");
                        facebookLoading = false;
                        // The waterfall's last fallback; if AdMob low is already loading, its
                        // guard returns at once.
                        loadAdmobLow();
                    }
                }
            }
        });
        facebookAdsManager.loadAds();
        AdLogger.log("facebook Low原生广告加载：" + facebookLowPlacementId);
    }

    /**
     * AdMob middle tier, reached after Facebook middle misses, with the same batch handling as
     * loadAdmobHigh. An empty batch or a failure drops to loadFacebookLow.
     */
    private void loadAdmobMiddle() {
        if (admobLoading) {
            AdLogger.log("AdMob Middle正在加载广告中");
            return;
        }
        admobLoading = true;
        final LinkedList<NativeAdData> newAds = new LinkedList<>();
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader
                .Builder(context, admobMiddlePlacementId);
        builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd admobAd) {
                // Repeats are judged against headlines from every AdMob tier, not just this one.
                if (admobAdIds.contains(admobAd.getHeadline())) {
                    AdLogger.log("admob middle 重复广告");
                } else {
                    NativeAdData data = new NativeAdData(admobAd);
                    data.setTier("middle");
                    data.setSource("admob");
                    data.setType("native");
                    data.setPlatform("android");
                    newAds.add(data);
                    admobAdIds.add(admobAd.getHeadline());
                }
                if (admobLoader.isLoading()) {
                    AdLogger.log("admob middle 原生广告正在加载");
                } else {
                    AdLogger.log("admob middle 原生广告加载成功");
                    if (newAds.size() > 0) {
                        loadedAds.addAll(newAds);
                        allLoadedAds.addAll(newAds);
                        logAdStats();
                        admobLoading = false;
                        AdTracker.trackLoaded("admob", "native", "middle");
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    } else {
                        admobLoading = false;
                        // Clearing admobLoading first does not affect loadFacebookLow, which
                        // checks only the Facebook flag.
                        loadFacebookLow();
                    }
                }
            }
        });
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Only the final callback, when the loader is no longer loading, moves the
                // waterfall on; earlier partial failures are ignored.
                if (!admobLoader.isLoading()) {
                    AdLogger.log("admob middle原生广告加载失败");
                    admobLoading = false;
                    loadFacebookLow();
                    AdTracker.trackFailed("admob", "native", "middle");
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AdLogger.log("admob 原生广告Impression");
                AdTracker.trackImpression("admob", "native", "middle");
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdLogger.log("admob 原生广告打开");
                AdTracker.trackOpened("admob", "native", "middle");
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdLogger.log("admob 原生广告点击");
                AdTracker.trackClick("admob", "native", "middle");
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdLogger.log("admob 原生广告关闭");
                AdTracker.trackClosed("admob", "native", "middle");
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        builder.withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder().build());
        admobLoader = builder.build();
        admobLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), 5);
        AdLogger.log("adMob middle原生广告初始化：" + admobMiddlePlacementId);
    }

    /**
     * Facebook middle tier, reached after AdMob high misses; an error or all-repeat batch falls to
     * loadAdmobMiddle.
     */
    private void loadFacebookMiddle() {
        if (facebookLoading) {
            AdLogger.log("Facebook Middle正在加载广告中");
            return;
        }
        facebookLoading = true;
        // Like the other Facebook tiers, this overwrites the manager from any earlier load.
        facebookAdsManager = new NativeAdsManager(context, facebookMiddlePlacementId, 5);
        facebookAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdError(AdError adError) {
                AdLogger.log("facebook Middle原生广告加载失败:" + adError.getErrorMessage());
                facebookLoading = false;
                loadAdmobMiddle();
            }

            @Override
            public void onAdsLoaded() {
                AdLogger.log("facebook Middle原生广告加载成功");
                if (facebookAdsManager.isLoaded()) {
                    LinkedList<NativeAdData> newAds = new LinkedList<>();
                    for (int i = 0; i < 5; i++) {
                        NativeAd nativeAd = facebookAdsManager.nextNativeAd();
                        nativeAd.setAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {

                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                AdLogger.log("原生广告加载失败");
                                AdTracker.trackFailed("facebook", "native", "middle");
                                if (listener != null) {
                                    listener.onAdFailed();
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                AdLogger.log("原生广告加载成功");
                                AdTracker.trackLoaded("facebook", "native", "middle");
                                if (listener != null) {
                                    listener.onAdLoaded();
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                AdLogger.log("原生广告点击");
                                AdTracker.trackClick("facebook", "native", "middle");
                                if (listener != null) {
                                    listener.onAdClicked();
                                }
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                AdLogger.log("原生广告Impression");
                                AdTracker.trackImpression("facebook", "native", "middle");
                                if (listener != null) {
                                    listener.onAdImpression();
                                }
                            }
                        });
                        AdLogger.log("广告id:" + nativeAd.getId());
                        if (facebookAdIds.contains(nativeAd.getId())) {
                            AdLogger.log("重复广告，不可用");
                        } else {
                            AdLogger.log("可用广告");
                            NativeAdData data = new NativeAdData(nativeAd);
                            data.setTier("middle");
                            data.setSource("facebook");
                            data.setType("native");
                            data.setPlatform("android");
                            newAds.add(data);
                            facebookAdIds.add(nativeAd.getId());
                        }
                    }
                    // On success the waterfall stops here; AdMob middle is tried only when no new
                    // ad was found.
                    if (newAds.size() > 0) {
                        AdLogger.log("当前加载可用广告数量：" + newAds.size());
                        loadedAds.addAll(newAds);
                        allLoadedAds.addAll(newAds);
                        logAdStats();
                        facebookLoading = false;
                    } else {
                        AdLogger.log("当前加载可用广告数量为0，加载AdMob Middle");
                        facebookLoading = false;
                        loadAdmobMiddle();
                    }
                }
            }
        });
        facebookAdsManager.loadAds();
        AdLogger.log("facebook Middle原生广告加载：" + facebookMiddlePlacementId);
    }

    /**
     * Public entry point that starts the waterfall at Facebook high unless ads are turned off in
     * AdConfig. If a Facebook load is already running, loadFacebookHigh returns without starting
     * another.
     */
    public void loadAd() {
        // Checked on every call, so nextAd's automatic refill also stops while ads are turned off.
        if (!AdConfig.getInstance().isAdEnabled()) {
            AdLogger.log("广告禁用");
            return;
        }
        AdLogger.log("广告加载");
        loadFacebookHigh();
    }

    /**
     * Returns the live loadedAds list, not a copy, so a caller that changes it changes the pool.
     * Before returning, it recycles handed-out but unshown ads once there are more than eight of
     * them.
     */
    public LinkedList<NativeAdData> getLoadedAds() {
        // Too many fetched-but-unshown ads: put them back into the pool
        if (unshownAds.size() > 8) {
            // For example, with 9 unshown and 2 loaded, the pool becomes 11 and unshownAds
            // empties; with exactly 8 unshown, nothing moves.
            loadedAds.addAll(unshownAds);
            unshownAds.clear();
        }
        return loadedAds;
    }

    /**
     * Hands out the head of the pool and records it in unshownAds until markShown is called with
     * its ID. Returns null when the pool is empty, even if a load was just started.
     */
    public NativeAdData nextAd() {
        LinkedList<NativeAdData> ads = getLoadedAds();
        // Checked before polling, so a pool of 5 triggers loadAd and leaves 4 after this call. New
        // ads arrive later through callbacks, not in time for this call.
        if (ads.size() <= 5) {
            loadAd();
        }
        // poll returns null on an empty list instead of throwing.
        NativeAdData data = ads.poll();
        if (data != null) {
            unshownAds.add(data);
            AdLogger.log("获取到广告:" + data.getId());
        } else {
            // With nothing left to hand out, ads handed out earlier but never marked shown go back
            // into the pool for the next call; this call still returns null.
            if (unshownAds.size() > 0) {
                loadedAds.addAll(unshownAds);
                unshownAds.clear();
            }
        }
        AdLogger.log("未使用广告数量:" + loadedAds.size());
        AdLogger.log("已使用未显示的广告数量:" + unshownAds.size());
        AdLogger.log("已显示广告数量:" + shownAds.size());
        AdLogger.log("全部加载广告数量:" + allLoadedAds.size());
        return data;
    }

    /**
     * Linear search of unshownAds by ID, returning the first match or -1. Every stored ad must
     * have a non-null ID, since equals is called on it.
     */
    private int indexOfUnshownAd(String adId) {
        int matchIndex = -1;
        for (int i = 0; i < unshownAds.size(); i++) {
            NativeAdData data = unshownAds.get(i);
            if (data.getId().equals(adId)) {
                matchIndex = i;
                break;
            }
        }
        return matchIndex;
    }

    /**
     * Moves the ad with this ID to shownAds, taking it from unshownAds and, in a separate search,
     * from loadedAds, so it is found whether or not it went through nextAd. An unknown ID changes
     * nothing.
     */
    public void markShown(String adId) {
        try {
            int useIndex = indexOfUnshownAd(adId);
            if ((useIndex != -1) && useIndex < unshownAds.size()) {
                NativeAdData data = unshownAds.get(useIndex);
                AdLogger.log("移除已经显示的广告:" + data.getId());
                shownAds.add(data);
                // Removes by index, the same element fetched just above.
                unshownAds.remove(useIndex);
            }
            // The pool is searched too, because getLoadedAds or nextAd may have moved an unshown
            // ad back into it before it was displayed.
            useIndex = indexOfLoadedAd(adId);
            if ((useIndex != -1) && useIndex < loadedAds.size()) {
                NativeAdData data = loadedAds.get(useIndex);
                AdLogger.log("移除已经显示的广告:" + data.getId());
                shownAds.add(data);
                loadedAds.remove(useIndex);
            }
            AdLogger.log("未使用广告数量:" + loadedAds.size());
            AdLogger.log("已使用未显示的广告数量:" + unshownAds.size());
            AdLogger.log("已显示广告数量:" + shownAds.size());
            AdLogger.log("全部加载广告数量:" + allLoadedAds.size());
        } catch (Exception e) {
            // Any exception from the searches or list changes ends here with only this log line,
            // so callers never see it.
            AdLogger.log("记录异常");
        }
    }

    /**
     * Same search as indexOfUnshownAd, over loadedAds; the first match wins and -1 means none.
     */
    private int indexOfLoadedAd(String adId) {
        int matchIndex = -1;
        for (int i = 0; i < loadedAds.size(); i++) {
            NativeAdData data = loadedAds.get(i);
            if (data.getId().equals(adId)) {
                matchIndex = i;
                break;
            }
        }
        return matchIndex;
    }
}
