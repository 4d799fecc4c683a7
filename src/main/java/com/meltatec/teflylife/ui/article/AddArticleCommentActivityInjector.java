/*
 * Gives AddArticleCommentActivity its Api by writing the api field directly.
 */
package com.meltatec.teflylife.ui.article;

import com.meltatec.teflylife.data.Api;

public final class AddArticleCommentActivityInjector {
  public static void injectApi(AddArticleCommentActivity instance, Api api) {
    instance.api = api;
  }
}
