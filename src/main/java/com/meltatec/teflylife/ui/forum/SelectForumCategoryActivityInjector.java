/*
 * Static setters that put the given Api into a SelectForumCategoryActivity, and the given
 * PrefsHelper into its sharedPreferencesUtil field.
 */
package com.meltatec.teflylife.ui.forum;

import com.meltatec.teflylife.data.Api;
import com.meltatec.teflylife.utils.PrefsHelper;

public final class SelectForumCategoryActivityInjector {
  public static void injectApi(SelectForumCategoryActivity instance, Api api) {
    instance.api = api;
  }

  public static void injectUtilsHelper(SelectForumCategoryActivity instance, PrefsHelper prefsHelper) {
    instance.sharedPreferencesUtil = prefsHelper;
  }
}
