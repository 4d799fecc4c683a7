/*
 * Sets the api field of a ForumFragment to the Api instance it is given.
 */
package com.meltatec.teflylife.ui.forum;

import com.meltatec.teflylife.data.Api;

public final class ForumItemInjector {
  public static void injectApi(ForumFragment instance, Api api) {
    instance.api = api;
  }
}
