/*
 * Sets the api field of a GroupActivity to the Api it is given.
 */
package com.meltatec.teflylife.ui.forum;

import com.meltatec.teflylife.data.Api;

public final class GroupActivityInjector {
  public static void injectApi(GroupActivity instance, Api api) {
    instance.api = api;
  }
}
