/*
 * Gives ArticleCollectionFragment its Api by writing the api field directly.
 */
package com.meltatec.teflylife.ui.collection;

import com.meltatec.teflylife.data.Api;

public final class ArticleCollectionFragmentInjector {
  public static void injectApi(ArticleCollectionFragment instance, Api api) {
    instance.api = api;
  }
}
