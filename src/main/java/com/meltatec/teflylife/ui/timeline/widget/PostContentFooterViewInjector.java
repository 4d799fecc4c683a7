/*
 * Writes the given Api into the api field of a PostContentFooterView, so a caller outside the
 * class can set it.
 */
package com.meltatec.teflylife.ui.timeline.widget;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class PostContentFooterViewInjector {
  

  public static void injectApi(PostContentFooterView instance, Api api) {
    instance.api = api;
  }
}
