/*
 * Sets the api field of a CompleteParentInfoActivity to the Api instance it is given.
 */
package com.meltatec.teflylife.ui.invitation;

import com.meltatec.teflylife.data.Api;

public final class CompleteParentInfoActivityInjector {
  public static void injectApi(CompleteParentInfoActivity instance, Api api) {
    instance.api = api;
  }
}
