package com.meltatec.teflylife.ui.vaccine;

import com.meltatec.teflylife.data.Api;

import unnamed.ii2;

public final class VaccinesDetailActivityInjector implements ii2<VaccinesDetailActivity> {
  

  /**
   * Assigns the field directly, so VaccinesDetailActivity's api field cannot be private.
   */
  public static void injectApi(VaccinesDetailActivity instance, Api api) {
    instance.api = api;
  }
}
