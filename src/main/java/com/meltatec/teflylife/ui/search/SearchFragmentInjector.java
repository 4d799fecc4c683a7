package com.meltatec.teflylife.ui.search;

import com.meltatec.teflylife.data.Api;

import unnamed.InstanceInjector;

/**
 * Injects ArticleSearchFragment, not a class named SearchFragment; its api must stay non-private.
 */
public final class SearchFragmentInjector implements InstanceInjector<ArticleSearchFragment> {
  public static void injectApi(ArticleSearchFragment instance, Api api) {
    instance.api = api;
  }
}
