/*
 * Three static setters each write one dependency into a LoginActivity field; they share no state,
 * so they can run in any order, and every target field must stay visible within this package.
 */
package com.meltatec.teflylife.ui.login;

import com.meltatec.teflylife.base.UserHelper;
import com.meltatec.teflylife.data.Api;
import com.meltatec.teflylife.utils.PrefsHelper;

import dagger.MembersInjector;

public final class LoginActivityInjector {
  /**
   * injectUtils puts the PrefsHelper into sharedPreferencesUtils; the method and field names differ.
   */
  public static void injectUtils(LoginActivity instance, PrefsHelper prefsHelper) {
    instance.sharedPreferencesUtils = prefsHelper;
  }

  public static void injectApi(LoginActivity instance, Api api) {
    instance.api = api;
  }

  /**
   * Fills accountHelper, a field whose name differs from this method's.
   */
  public static void injectBaseHelper(LoginActivity instance, UserHelper userHelper) {
    instance.accountHelper = userHelper;
  }
}
