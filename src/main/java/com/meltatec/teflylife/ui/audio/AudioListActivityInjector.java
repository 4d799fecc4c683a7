/*
 * Sets AudioListActivity's api field directly; a repeat replaces it.
 */
package com.meltatec.teflylife.ui.audio;

import com.meltatec.teflylife.data.Api;

public final class AudioListActivityInjector {
  public static void injectApi(AudioListActivity instance, Api api) {
    instance.api = api;
  }
}
