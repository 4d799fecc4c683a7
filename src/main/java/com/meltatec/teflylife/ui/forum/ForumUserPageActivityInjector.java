/*
 * Static setters that put the given Api into a ForumUserPageActivity, and the given UserHelper
 * into its accountHelper field.
 */
package com.meltatec.teflylife.ui.forum;

import com.meltatec.teflylife.base.UserHelper;
import com.meltatec.teflylife.data.Api;

public final class ForumUserPageActivityInjector {
  public static void injectApi(ForumUserPageActivity instance, Api api) {
    instance.api = api;
  }

  public static void injectBaseComponent(ForumUserPageActivity instance, UserHelper userHelper) {
    instance.accountHelper = userHelper;
  }
}
