/*
 * Fills HomeActivity's dependencies by writing its fields directly, so those fields must stay
 * visible within this package. A repeated call replaces the stored value.
 */
package com.meltatec.teflylife.ui;

import android.content.SharedPreferences;
import com.meltatec.teflylife.data.Api;
import com.meltatec.teflylife.utils.PrefsHelper;
import unnamed.InterstitialAdManager;

public final class HomeActivityInjector {
  public static void injectApi(HomeActivity instance, Api api) {
    instance.api = api;
  }

  public static void injectPreferences(HomeActivity instance, SharedPreferences preferences) {
    instance.prefs = preferences;
  }

  /**
   * The PrefsHelper goes to sharedPreferencesUtils, which is separate from the SharedPreferences
   * stored in prefs.
   */
  public static void injectUtils(HomeActivity instance, PrefsHelper prefsHelper) {
    instance.sharedPreferencesUtils = prefsHelper;
  }

  /**
   * The InterstitialAdManager goes to omInterstitialAdHomeManager.
   */
  public static void injectTimelineRepository(HomeActivity instance, InterstitialAdManager interstitialAdManager) {
    instance.omInterstitialAdHomeManager = interstitialAdManager;
  }
}
