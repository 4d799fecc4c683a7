/*
 * Sets a DevRecordActivity's api field to the given Api, storing whatever reference is passed.
 */
package com.meltatec.teflylife.ui.record;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class DevRecordActivityInjector {
  public static void injectApi(DevRecordActivity instance, Api api) {
    instance.api = api;
  }
}
