/*
 * Static setters that put the given Api into a GroupPostListFragment, and the given
 * NativeAdPositions into its omNativeAdForumListAdsManager field.
 */
package com.meltatec.teflylife.ui.forum;

import com.meltatec.teflylife.data.Api;
import unnamed.NativeAdPositions;

public final class ForumSectionInjector {
  public static void injectApi(GroupPostListFragment instance, Api api) {
    instance.api = api;
  }

  public static void injectDataSource(GroupPostListFragment instance, NativeAdPositions adPositions) {
    instance.omNativeAdForumListAdsManager = adPositions;
  }
}
