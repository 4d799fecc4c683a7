/*
 * Assigns the given Api to a PhotoViewActivity's api field; a null argument is stored as is.
 */
package com.meltatec.teflylife.ui.timeline;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class PhotoViewActivityInjector {
  public static void injectApi(PhotoViewActivity instance, Api api) {
    instance.api = api;
  }
}
