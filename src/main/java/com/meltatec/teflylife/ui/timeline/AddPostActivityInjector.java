/*
 * Two independent setters put an Api into an AddPostActivity's api field and a UserHelper into its
 * accountHelper field; they can run in either order, and neither checks for null.
 */
package com.meltatec.teflylife.ui.timeline;

import com.meltatec.teflylife.base.UserHelper;
import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class AddPostActivityInjector {
  public static void injectApi(AddPostActivity instance, Api api) {
    instance.api = api;
  }

  public static void injectBaseHelper(AddPostActivity instance, UserHelper userHelper) {
    instance.accountHelper = userHelper;
  }
}
