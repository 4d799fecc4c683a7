/*
 * Assigns the given Api to a TimelineFragment's api field; that field must stay package-visible.
 */
package com.meltatec.teflylife.ui.timeline;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class TimelineFragmentInjector {
  public static void injectApi(TimelineFragment instance, Api api) {
    instance.api = api;
  }
}
