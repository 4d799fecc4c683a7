/*
 * Hands a UserHelper to an EditUserNameActivity by assigning it to the activity's accountHelper
 * field, unchecked.
 */
package com.meltatec.teflylife.ui.personal;

import com.meltatec.teflylife.base.UserHelper;

import dagger.MembersInjector;

public final class EditUserNameActivityInjector {
  public static void injectBaseHelper(EditUserNameActivity instance, UserHelper userHelper) {
    instance.accountHelper = userHelper;
  }
}
