/*
 * Fills BabyHomeFragment's fields with direct writes, chosen by type: injectBaseHelper takes the
 * UserHelper and injectBabySource the NativeAdsManager.
 */
package com.meltatec.teflylife.ui.baby;

import com.meltatec.teflylife.base.UserHelper;
import com.meltatec.teflylife.data.Api;
import unnamed.NativeAdsManager;

public final class BabyHomeFragmentInjector {
  public static void injectApi(BabyHomeFragment instance, Api api) {
    instance.api = api;
  }

  public static void injectBaseHelper(BabyHomeFragment instance, UserHelper userHelper) {
    instance.accountHelper = userHelper;
  }

  public static void injectBabySource(BabyHomeFragment instance, NativeAdsManager adsManager) {
    instance.omNativeAdHomeListAdManager = adsManager;
  }
}
