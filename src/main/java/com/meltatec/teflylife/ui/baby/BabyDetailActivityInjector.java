/*
 * Sets BabyDetailActivity's api field directly; a repeat replaces it.
 */
package com.meltatec.teflylife.ui.baby;

import com.meltatec.teflylife.data.Api;

public final class BabyDetailActivityInjector {
  public static void injectApi(BabyDetailActivity instance, Api api) {
    instance.api = api;
  }
}
