/*
 * Sets a TimelineActivity's api field to the given Api, without checking for null.
 */
package com.meltatec.teflylife.ui.timeline;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class TimelineActivityInjector {
  public static void injectApi(TimelineActivity instance, Api api) {
    instance.api = api;
  }
}
