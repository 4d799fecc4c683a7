/*
 * Writes a given Api straight into a BindAccountTipActivity's api field, with no null check.
 */
package com.meltatec.teflylife.ui.login;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class BindAccountTipActivityInjector {
  public static void injectApi(BindAccountTipActivity instance, Api api) {
    instance.api = api;
  }
}
