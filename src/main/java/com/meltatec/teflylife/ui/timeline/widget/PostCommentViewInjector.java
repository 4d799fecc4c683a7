/*
 * Writes the given Api into the api field of a PostCommentView, so a caller outside the class can
 * set it.
 */
package com.meltatec.teflylife.ui.timeline.widget;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class PostCommentViewInjector {
  

  public static void injectApi(PostCommentView instance, Api api) {
    instance.api = api;
  }
}
