/*
 * Assigns the given Api to a MessageFragment's api field, storing whatever reference is passed.
 */
package com.meltatec.teflylife.ui.message;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class MessageFragmentInjector {
  public static void injectApi(MessageFragment instance, Api api) {
    instance.api = api;
  }
}
