/*
 * Sets the api field of a ParentsGroupActivity to the Api instance it is given.
 */
package com.meltatec.teflylife.ui.invitation;

import com.meltatec.teflylife.data.Api;

public final class ParentsGroupActivityInjector {
  public static void injectApi(ParentsGroupActivity instance, Api api) {
    instance.api = api;
  }
}
