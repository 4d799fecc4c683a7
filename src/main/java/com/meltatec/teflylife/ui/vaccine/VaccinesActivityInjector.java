/*
 * Writes the given Api into the api field of a VaccinesActivity, so a caller outside the class can
 * set it.
 */
package com.meltatec.teflylife.ui.vaccine;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class VaccinesActivityInjector {
  

  public static void injectApi(VaccinesActivity instance, Api api) {
    instance.api = api;
  }
}
