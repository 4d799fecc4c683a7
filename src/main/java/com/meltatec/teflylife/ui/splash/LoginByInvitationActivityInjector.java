/*
 * Three static setters write a PrefsHelper, an Api and a UserHelper into separate
 * LoginByInvitationActivity fields, so they are independent and can run in any order.
 */
package com.meltatec.teflylife.ui.splash;

import com.meltatec.teflylife.base.UserHelper;
import com.meltatec.teflylife.data.Api;
import com.meltatec.teflylife.utils.PrefsHelper;

import dagger.MembersInjector;

public final class LoginByInvitationActivityInjector {
  /**
   * The PrefsHelper goes into sharedPreferencesUtils, not a field named after this method.
   */
  public static void injectUtils(LoginByInvitationActivity instance, PrefsHelper prefsHelper) {
    instance.sharedPreferencesUtils = prefsHelper;
  }

  public static void injectApi(LoginByInvitationActivity instance, Api api) {
    instance.api = api;
  }

  /**
   * The UserHelper lands in accountHelper.
   */
  public static void injectBaseHelper(LoginByInvitationActivity instance, UserHelper userHelper) {
    instance.accountHelper = userHelper;
  }
}
