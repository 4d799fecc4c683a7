/*
 * Gives ArticleListFragment2 its Api by writing the api field directly.
 */
package com.meltatec.teflylife.ui.article;

import com.meltatec.teflylife.data.Api;

public final class ArticleListFragment2Injector {
  public static void injectApi(ArticleListFragment2 instance, Api api) {
    instance.api = api;
  }
}
