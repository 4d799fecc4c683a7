/*
 * Writes the given Api into the api field of a PostDetailActivity, so a caller outside the class
 * can set it.
 */
package com.meltatec.teflylife.ui.timeline.detail;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class PostDetailActivityInjector {
  

  public static void injectApi(PostDetailActivity instance, Api api) {
    instance.api = api;
  }
}
