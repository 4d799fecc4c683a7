package com.meltatec.teflylife.ui.timeline;

import com.meltatec.teflylife.base.UserHelper;

import unnamed.InstanceInjector;

public final class AddMultiPostActivityInjector implements InstanceInjector<AddMultiPostActivity> {
  /**
   * Stores the UserHelper in accountHelper; keep that field non-private.
   */
  public static void injectBaseHelper(AddMultiPostActivity instance, UserHelper userHelper) {
    instance.accountHelper = userHelper;
  }
}
