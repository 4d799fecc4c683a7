/*
 * Assigns the given Api to a UserListFragment's api field, storing whatever reference is passed.
 */
package com.meltatec.teflylife.ui.search;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class SearchResultFragmentInjector {
  public static void injectApi(UserListFragment instance, Api api) {
    instance.api = api;
  }
}
