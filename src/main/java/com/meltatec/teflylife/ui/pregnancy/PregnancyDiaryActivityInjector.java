/*
 * Assigns the given Api to a PregnancyDiaryActivity's api field, with no null check.
 */
package com.meltatec.teflylife.ui.pregnancy;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class PregnancyDiaryActivityInjector {
  public static void injectApi(PregnancyDiaryActivity instance, Api api) {
    instance.api = api;
  }
}
