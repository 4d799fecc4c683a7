package com.meltatec.teflylife.ui.timeline;

import com.meltatec.teflylife.data.Api;

import unnamed.InstanceInjector;

public final class TimelineActivityInjector implements InstanceInjector<TimelineActivity> {
  /**
   * Direct assignment; TimelineActivity.api must not become private.
   */
  public static void injectApi(TimelineActivity instance, Api api) {
    instance.api = api;
  }
}
