/*
 * Hands a UserHelper to an EditUserInfoActivity by assigning it to the activity's accountHelper
 * field, unchecked.
 */
package com.meltatec.teflylife.ui.personal;

import com.meltatec.teflylife.base.UserHelper;

import dagger.MembersInjector;

public final class EditUserInfoActivityInjector {
  public static void injectBaseHelper(EditUserInfoActivity instance, UserHelper userHelper) {
    instance.accountHelper = userHelper;
  }
}
