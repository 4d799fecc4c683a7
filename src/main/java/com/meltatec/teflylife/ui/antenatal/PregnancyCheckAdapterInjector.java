/*
 * Sets PregnancyCheckAdapter's api field directly; a later call replaces it.
 */
package com.meltatec.teflylife.ui.antenatal;

import com.meltatec.teflylife.data.Api;

public final class PregnancyCheckAdapterInjector {
  public static void injectApi(PregnancyCheckAdapter instance, Api api) {
    instance.api = api;
  }
}
