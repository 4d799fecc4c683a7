/*
 * Sets DoEatListActivity's api field directly; a repeat replaces it.
 */
package com.meltatec.teflylife.ui.doeat;

import com.meltatec.teflylife.data.Api;

public final class DoEatListActivityInjector {
  public static void injectApi(DoEatListActivity instance, Api api) {
    instance.api = api;
  }
}
