/*
 * Sets BabyHeaderView's api field directly; a repeat replaces it.
 */
package com.meltatec.teflylife.ui.baby;

import com.meltatec.teflylife.data.Api;

public final class BabyHeaderViewInjector {
  public static void injectApi(BabyHeaderView instance, Api api) {
    instance.api = api;
  }
}
