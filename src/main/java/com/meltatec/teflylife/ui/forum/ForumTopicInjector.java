/*
 * Sets the api field of a ForumPostViewHolder to the Api it is given.
 */
package com.meltatec.teflylife.ui.forum;

import com.meltatec.teflylife.data.Api;

public final class ForumTopicInjector {
  public static void injectApi(ForumPostViewHolder instance, Api api) {
    instance.api = api;
  }
}
