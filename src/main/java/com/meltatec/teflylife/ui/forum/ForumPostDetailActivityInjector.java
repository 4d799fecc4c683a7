/*
 * Static setters that put the given Api into a ForumPostDetailActivity, and the given
 * NativeAdsPlacer into its omNativeAdArticleListManager field.
 */
package com.meltatec.teflylife.ui.forum;

import com.meltatec.teflylife.data.Api;
import unnamed.NativeAdsPlacer;

public final class ForumPostDetailActivityInjector {
  public static void injectApi(ForumPostDetailActivity instance, Api api) {
    instance.api = api;
  }

  public static void injectPostSource(ForumPostDetailActivity instance, NativeAdsPlacer adsPlacer) {
    instance.omNativeAdArticleListManager = adsPlacer;
  }
}
