/*
 * Sets an ArticleSearchFragment's api field to the given Api; that field must stay
 * package-visible.
 */
package com.meltatec.teflylife.ui.search;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class SearchFragmentInjector {
  public static void injectApi(ArticleSearchFragment instance, Api api) {
    instance.api = api;
  }
}
