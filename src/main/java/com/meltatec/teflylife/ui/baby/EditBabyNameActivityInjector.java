/*
 * Gives EditBabyNameActivity its Api by writing the api field directly.
 */
package com.meltatec.teflylife.ui.baby;

import com.meltatec.teflylife.data.Api;

public final class EditBabyNameActivityInjector {
  public static void injectApi(EditBabyNameActivity instance, Api api) {
    instance.api = api;
  }
}
