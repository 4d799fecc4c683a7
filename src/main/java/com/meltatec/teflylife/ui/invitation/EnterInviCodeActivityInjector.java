/*
 * Sets the api field of an EnterInviCodeActivity to the Api instance it is given.
 */
package com.meltatec.teflylife.ui.invitation;

import com.meltatec.teflylife.data.Api;

public final class EnterInviCodeActivityInjector {
  public static void injectApi(EnterInviCodeActivity instance, Api api) {
    instance.api = api;
  }
}
