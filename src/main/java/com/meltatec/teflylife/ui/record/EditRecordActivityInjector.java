/*
 * Assigns the given Api to an EditRecordActivity's api field; a null argument is stored as is.
 */
package com.meltatec.teflylife.ui.record;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class EditRecordActivityInjector {
  public static void injectApi(EditRecordActivity instance, Api api) {
    instance.api = api;
  }
}
