package com.meltatec.teflylife.ui.pregnancy;

import com.meltatec.teflylife.data.Api;

import unnamed.InstanceInjector;

public final class PregnancyDiaryActivityInjector implements InstanceInjector<PregnancyDiaryActivity> {
  /**
   * Sets api directly, so the field cannot be private.
   */
  public static void injectApi(PregnancyDiaryActivity instance, Api api) {
    instance.api = api;
  }
}
