package com.meltatec.teflylife.ui.timeline.widget;

import com.meltatec.teflylife.data.Api;

import unnamed.ii2;

public final class PostContentFooterViewInjector implements ii2<PostContentFooterView> {
  

  /**
   * Assigns the field directly, so PostContentFooterView's api field cannot be private.
   */
  public static void injectApi(PostContentFooterView instance, Api api) {
    instance.api = api;
  }
}
