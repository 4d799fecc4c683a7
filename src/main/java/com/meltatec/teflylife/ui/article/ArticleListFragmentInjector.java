/*
 * Sets ArticleListFragment's api field and its NativeAdsPlacer field,
 * omNativeAdArticleListManager, by direct writes.
 */
package com.meltatec.teflylife.ui.article;

import com.meltatec.teflylife.data.Api;
import unnamed.NativeAdsPlacer;

public final class ArticleListFragmentInjector {
  public static void injectApi(ArticleListFragment instance, Api api) {
    instance.api = api;
  }

  public static void injectPostSource(ArticleListFragment instance, NativeAdsPlacer adsPlacer) {
    instance.omNativeAdArticleListManager = adsPlacer;
  }
}
