/*
 * Static setters that put the given Api into a ForumListFragment, and the given NativeAdPositions
 * into its omNativeAdForumListAdsManager field.
 */
package com.meltatec.teflylife.ui.forum;

import com.meltatec.teflylife.data.Api;
import unnamed.NativeAdPositions;

public final class ForumFeedInjector {
  public static void injectApi(ForumListFragment instance, Api api) {
    instance.api = api;
  }

  public static void injectDataSource(ForumListFragment instance, NativeAdPositions adPositions) {
    instance.omNativeAdForumListAdsManager = adPositions;
  }
}
