/*
 * Writes a given Api into a PostVisibleUsersActivity's api field, storing whatever reference is
 * passed, null included.
 */
package com.meltatec.teflylife.ui.timeline;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class PostVisibleUsersActivityInjector {
  public static void injectApi(PostVisibleUsersActivity instance, Api api) {
    instance.api = api;
  }
}
