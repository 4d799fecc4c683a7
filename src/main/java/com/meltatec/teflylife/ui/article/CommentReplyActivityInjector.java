/*
 * Gives CommentReplyActivity its Api by writing the api field directly.
 */
package com.meltatec.teflylife.ui.article;

import com.meltatec.teflylife.data.Api;

public final class CommentReplyActivityInjector {
  public static void injectApi(CommentReplyActivity instance, Api api) {
    instance.api = api;
  }
}
