/*
 * Writes a given Api into a SearchActivity's api field, without checking for null.
 */
package com.meltatec.teflylife.ui.search;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class SearchActivityInjector {
  public static void injectApi(SearchActivity instance, Api api) {
    instance.api = api;
  }
}
