package com.meltatec.teflylife.ui.timeline.widget;

import com.meltatec.teflylife.data.Api;

import unnamed.ii2;

public final class PostCommentViewInjector implements ii2<PostCommentView> {
  

  /**
   * Assigns the field directly, so PostCommentView's api field cannot be private.
   */
  public static void injectApi(PostCommentView instance, Api api) {
    instance.api = api;
  }
}
