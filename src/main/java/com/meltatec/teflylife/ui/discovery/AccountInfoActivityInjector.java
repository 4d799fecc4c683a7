/*
 * Sets AccountInfoActivity's api field and, through injectBaseComponent, its UserHelper field
 * accountHelper, by direct writes.
 */
package com.meltatec.teflylife.ui.discovery;

import com.meltatec.teflylife.base.UserHelper;
import com.meltatec.teflylife.data.Api;

public final class AccountInfoActivityInjector {
  public static void injectApi(AccountInfoActivity instance, Api api) {
    instance.api = api;
  }

  public static void injectBaseComponent(AccountInfoActivity instance, UserHelper userHelper) {
    instance.accountHelper = userHelper;
  }
}
