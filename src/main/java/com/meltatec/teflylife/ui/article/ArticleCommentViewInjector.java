/*
 * Sets ArticleCommentView's api field directly; a later call replaces it.
 */
package com.meltatec.teflylife.ui.article;

import com.meltatec.teflylife.data.Api;

public final class ArticleCommentViewInjector {
  public static void injectApi(ArticleCommentView instance, Api api) {
    instance.api = api;
  }
}
