/*
 * Writes a given Api into a FlowersActivity's api field; that field must stay package-visible.
 */
package com.meltatec.teflylife.ui.park;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class FlowersActivityInjector {
  public static void injectApi(FlowersActivity instance, Api api) {
    instance.api = api;
  }
}
