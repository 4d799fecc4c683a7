/*
 * Writes ArticlesFragment's lateinit fields directly; Kotlin gives a lateinit property's backing
 * field the property's visibility, which allows this.
 */
package com.meltatec.teflylife.ui.article;

import com.meltatec.teflylife.data.Api;
import com.meltatec.teflylife.utils.PrefsHelper;

public final class ArticlesFragmentInjector {
  public static void injectApi(ArticlesFragment instance, Api api) {
    instance.api = api;
  }

  public static void injectUtilsHelper(ArticlesFragment instance, PrefsHelper prefsHelper) {
    instance.sharedPreferencesUtils = prefsHelper;
  }
}
