/*
 * Writes a given Api into a CalEDOFResultActivity's api field; null is stored as given.
 */
package com.meltatec.teflylife.ui.pregnancy;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class CalEDOFResultActivityInjector {
  public static void injectApi(CalEDOFResultActivity instance, Api api) {
    instance.api = api;
  }
}
