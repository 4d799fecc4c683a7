/*
 * Sets CommentReplyView's api field directly; a repeat replaces it.
 */
package com.meltatec.teflylife.ui.article;

import com.meltatec.teflylife.data.Api;

public final class CommentReplyViewInjector {
  public static void injectApi(CommentReplyView instance, Api api) {
    instance.api = api;
  }
}
