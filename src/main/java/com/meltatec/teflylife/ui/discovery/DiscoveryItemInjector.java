/*
 * Targets DiscoveryFragment: injectBaseComponent writes its UserHelper into accountHelper, and
 * injectApi writes its api field, both directly.
 */
package com.meltatec.teflylife.ui.discovery;

import com.meltatec.teflylife.base.UserHelper;
import com.meltatec.teflylife.data.Api;

public final class DiscoveryItemInjector {
  public static void injectBaseComponent(DiscoveryFragment instance, UserHelper userHelper) {
    instance.accountHelper = userHelper;
  }

  public static void injectApi(DiscoveryFragment instance, Api api) {
    instance.api = api;
  }
}
