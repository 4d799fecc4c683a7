/*
 * Gives PregnancyCheckActivity its Api by writing the api field directly.
 */
package com.meltatec.teflylife.ui.antenatal;

import com.meltatec.teflylife.data.Api;

public final class PregnancyCheckActivityInjector {
  public static void injectApi(PregnancyCheckActivity instance, Api api) {
    instance.api = api;
  }
}
