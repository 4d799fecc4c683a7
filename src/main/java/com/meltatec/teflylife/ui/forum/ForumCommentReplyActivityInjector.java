/*
 * Hands a ForumCommentReplyActivity its Api by setting the activity's api field directly.
 */
package com.meltatec.teflylife.ui.forum;

import com.meltatec.teflylife.data.Api;

public final class ForumCommentReplyActivityInjector {
  public static void injectApi(ForumCommentReplyActivity instance, Api api) {
    instance.api = api;
  }
}
