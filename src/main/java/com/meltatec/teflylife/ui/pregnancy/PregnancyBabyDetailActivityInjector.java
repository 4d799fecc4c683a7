package com.meltatec.teflylife.ui.pregnancy;

import com.meltatec.teflylife.data.Api;

import unnamed.InstanceInjector;

public final class PregnancyBabyDetailActivityInjector implements InstanceInjector<PregnancyBabyDetailActivity> {
  /**
   * Direct field write; PregnancyBabyDetailActivity.api must stay non-private.
   */
  public static void injectApi(PregnancyBabyDetailActivity instance, Api api) {
    instance.api = api;
  }
}
