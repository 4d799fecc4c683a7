/*
 * Gives CommentListActivity its Api by writing the api field directly.
 */
package com.meltatec.teflylife.ui.article;

import com.meltatec.teflylife.data.Api;

public final class CommentListActivityInjector {
  public static void injectApi(CommentListActivity instance, Api api) {
    instance.api = api;
  }
}
