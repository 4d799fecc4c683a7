/*
 * Sets DoEatCatesActivity's api field directly; a repeat replaces it.
 */
package com.meltatec.teflylife.ui.doeat;

import com.meltatec.teflylife.data.Api;

public final class DoEatCatesActivityInjector {
  public static void injectApi(DoEatCatesActivity instance, Api api) {
    instance.api = api;
  }
}
