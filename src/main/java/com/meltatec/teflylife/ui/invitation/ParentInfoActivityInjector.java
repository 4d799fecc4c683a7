/*
 * Sets the api field of a ParentInfoActivity to the Api instance it is given.
 */
package com.meltatec.teflylife.ui.invitation;

import com.meltatec.teflylife.data.Api;

public final class ParentInfoActivityInjector {
  public static void injectApi(ParentInfoActivity instance, Api api) {
    instance.api = api;
  }
}
