package com.meltatec.teflylife.ui.vaccine;

import com.meltatec.teflylife.data.Api;

import unnamed.ii2;

public final class VaccinesActivityInjector implements ii2<VaccinesActivity> {
  

  /**
   * Assigns the field directly, so VaccinesActivity's api field cannot be private.
   */
  public static void injectApi(VaccinesActivity instance, Api api) {
    instance.api = api;
  }
}
