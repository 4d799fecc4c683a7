/*
 * Assigns the given Api to a BabyActivitiesActivity's api field; a null argument is stored as is.
 */
package com.meltatec.teflylife.ui.message;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class BabyActivitiesActivityInjector {
  public static void injectApi(BabyActivitiesActivity instance, Api api) {
    instance.api = api;
  }
}
