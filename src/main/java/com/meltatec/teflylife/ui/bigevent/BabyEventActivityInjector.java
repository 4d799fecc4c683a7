/*
 * Gives BabyEventActivity its Api by writing the api field directly.
 */
package com.meltatec.teflylife.ui.bigevent;

import com.meltatec.teflylife.data.Api;

public final class BabyEventActivityInjector {
  public static void injectApi(BabyEventActivity instance, Api api) {
    instance.api = api;
  }
}
