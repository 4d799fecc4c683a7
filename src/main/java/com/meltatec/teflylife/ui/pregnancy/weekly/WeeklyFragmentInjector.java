/*
 * Writes a given Api into a PregnancyWeeklyFragment's api field; that field must stay
 * package-visible.
 */
package com.meltatec.teflylife.ui.pregnancy.weekly;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class WeeklyFragmentInjector {
  public static void injectApi(PregnancyWeeklyFragment instance, Api api) {
    instance.api = api;
  }
}
