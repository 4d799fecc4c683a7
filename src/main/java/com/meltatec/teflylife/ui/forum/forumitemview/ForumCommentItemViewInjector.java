/*
 * Sets the api field of a ForumCommentItemView to the Api instance it is given.
 */
package com.meltatec.teflylife.ui.forum.forumitemview;

import com.meltatec.teflylife.data.Api;

public final class ForumCommentItemViewInjector {
  public static void injectApi(ForumCommentItemView instance, Api api) {
    instance.api = api;
  }
}
