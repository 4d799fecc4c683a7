package com.meltatec.teflylife.ui.timeline;

import com.meltatec.teflylife.data.Api;

import unnamed.InstanceInjector;

public final class PostVisibleUsersActivityInjector implements InstanceInjector<PostVisibleUsersActivity> {
  /**
   * Assigns api directly; the field cannot be made private.
   */
  public static void injectApi(PostVisibleUsersActivity instance, Api api) {
    instance.api = api;
  }
}
