/*
 * Three independent static setters each store one dependency in a SplashActivity field without
 * null checks; each target field must stay visible within this package.
 */
package com.meltatec.teflylife.ui.splash;

import com.meltatec.teflylife.base.UserHelper;
import com.meltatec.teflylife.data.Api;
import com.meltatec.teflylife.utils.PrefsHelper;

import dagger.MembersInjector;

public final class SplashActivityInjector {
  /**
   * Writes into accountHelper, whose name differs from this method's.
   */
  public static void injectBaseHelper(SplashActivity instance, UserHelper userHelper) {
    instance.accountHelper = userHelper;
  }

  public static void injectApi(SplashActivity instance, Api api) {
    instance.api = api;
  }

  public static void injectUtils(SplashActivity instance, PrefsHelper prefsHelper) {
    instance.sharedPreferencesUtils = prefsHelper;
  }
}
