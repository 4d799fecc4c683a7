/*
 * Writes a given Api into an AddCommentActivity's api field, with no null check.
 */
package com.meltatec.teflylife.ui.timeline;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class AddCommentActivityInjector {
  public static void injectApi(AddCommentActivity instance, Api api) {
    instance.api = api;
  }
}
