/*
 * Fills ArticleDetailActivity's Api, content cache and two ad helpers by direct field writes. Each
 * call is independent of the others.
 */
package com.meltatec.teflylife.ui.article;

import com.meltatec.teflylife.data.Api;
import unnamed.ArticleContentCache;
import unnamed.InterstitialAdManager;
import unnamed.NativeAdsPlacer;

public final class ArticleDetailActivityInjector {
  public static void injectApi(ArticleDetailActivity instance, Api api) {
    instance.api = api;
  }

  public static void injectContentCache(ArticleDetailActivity instance, ArticleContentCache contentCache) {
    instance.articleContentCacheManager = contentCache;
  }

  /**
   * The NativeAdsPlacer goes to omNativeAdArticleListManager, a field that ArticleListFragment's
   * injector also fills on its own class.
   */
  public static void injectPostSource(ArticleDetailActivity instance, NativeAdsPlacer adsPlacer) {
    instance.omNativeAdArticleListManager = adsPlacer;
  }

  /**
   * The InterstitialAdManager goes to omInterstitialAdHomeManager, the same field name
   * HomeActivity uses.
   */
  public static void injectTimelineRepository(ArticleDetailActivity instance, InterstitialAdManager interstitialAdManager) {
    instance.omInterstitialAdHomeManager = interstitialAdManager;
  }
}
