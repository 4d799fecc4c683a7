/*
 * Sets a PregnancyBabyDetailActivity's api field to the given Api, which requires that field to be
 * package-visible.
 */
package com.meltatec.teflylife.ui.pregnancy;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class PregnancyBabyDetailActivityInjector {
  public static void injectApi(PregnancyBabyDetailActivity instance, Api api) {
    instance.api = api;
  }
}
