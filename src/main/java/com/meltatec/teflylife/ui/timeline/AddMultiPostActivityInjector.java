package com.meltatec.teflylife.ui.timeline;

import com.meltatec.teflylife.base.UserHelper;

import dagger.MembersInjector;

public final class AddMultiPostActivityInjector {
  /**
   * Stores the UserHelper in userHelper; keep that field non-private.
   */
  public static void injectBaseHelper(AddMultiPostActivity instance, UserHelper userHelper) {
    instance.userHelper = userHelper;
  }
}
