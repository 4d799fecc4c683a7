/*
 * Gives DoEatDetailActivity its Api by writing the api field directly.
 */
package com.meltatec.teflylife.ui.doeat;

import com.meltatec.teflylife.data.Api;

public final class DoEatDetailActivityInjector {
  public static void injectApi(DoEatDetailActivity instance, Api api) {
    instance.api = api;
  }
}
