/*
 * Sets the api field of a ForumFollowersActivity to the Api instance it is given.
 */
package com.meltatec.teflylife.ui.forum;

import com.meltatec.teflylife.data.Api;

public final class ForumFollowersActivityInjector {
  public static void injectApi(ForumFollowersActivity instance, Api api) {
    instance.api = api;
  }
}
