/*
 * Sets BabyAdapter's gson field directly; a second call replaces the first value.
 */
package com.meltatec.teflylife.data.converter;

import com.google.gson.Gson;

public final class BabyAdapterInjector {
  public static void injectGson(BabyAdapter instance, Gson gson) {
    instance.gson = gson;
  }
}
