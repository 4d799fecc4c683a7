/*
 * Assigns the given PrefsHelper to a TimelineFragment2's sharedPreferencesUtils field, so that
 * field must stay visible in this package.
 */
package com.meltatec.teflylife.ui.timeline;

import com.meltatec.teflylife.utils.PrefsHelper;

import dagger.MembersInjector;

public final class PostFragmentInjector {
  public static void injectUtils(TimelineFragment2 instance, PrefsHelper prefsHelper) {
    instance.sharedPreferencesUtils = prefsHelper;
  }
}
