/*
 * Sets a ParkActivity's api field to the given Api, without checking for null.
 */
package com.meltatec.teflylife.ui.park;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class ParkActivityInjector {
  public static void injectApi(ParkActivity instance, Api api) {
    instance.api = api;
  }
}
