/*
 * Sets BabyListActivity's api field directly; a repeat replaces it.
 */
package com.meltatec.teflylife.ui.baby;

import com.meltatec.teflylife.data.Api;

public final class BabyListActivityInjector {
  public static void injectApi(BabyListActivity instance, Api api) {
    instance.api = api;
  }
}
