/*
 * Sets an EditPostVisibleRangeActivity's api field to the given Api, which requires that field to
 * be package-visible.
 */
package com.meltatec.teflylife.ui.timeline;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class EditPostVisibleRangeActivityInjector {
  public static void injectApi(EditPostVisibleRangeActivity instance, Api api) {
    instance.api = api;
  }
}
