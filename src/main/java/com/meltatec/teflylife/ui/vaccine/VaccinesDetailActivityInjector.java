/*
 * Writes the given Api into the api field of a VaccinesDetailActivity, so a caller outside the
 * class can set it.
 */
package com.meltatec.teflylife.ui.vaccine;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class VaccinesDetailActivityInjector {
  

  public static void injectApi(VaccinesDetailActivity instance, Api api) {
    instance.api = api;
  }
}
