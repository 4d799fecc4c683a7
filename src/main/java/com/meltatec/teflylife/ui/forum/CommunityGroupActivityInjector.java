/*
 * Gives CommunityGroupActivity its Api by writing the api field directly.
 */
package com.meltatec.teflylife.ui.forum;

import com.meltatec.teflylife.data.Api;

public final class CommunityGroupActivityInjector {
  public static void injectApi(CommunityGroupActivity instance, Api api) {
    instance.api = api;
  }
}
