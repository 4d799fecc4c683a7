/*
 * Fills SyncService's api, accountHelper and gson fields with direct writes. Each call stands
 * alone, so their order does not matter.
 */
package com.meltatec.teflylife.service;

import com.google.gson.Gson;
import com.meltatec.teflylife.base.UserHelper;
import com.meltatec.teflylife.data.Api;

public final class SyncServiceInjector {
  public static void injectApi(SyncService instance, Api api) {
    instance.api = api;
  }

  /**
   * The UserHelper goes into the field named accountHelper.
   */
  public static void injectBaseHelper(SyncService instance, UserHelper userHelper) {
    instance.accountHelper = userHelper;
  }

  public static void injectGson(SyncService instance, Gson gson) {
    instance.gson = gson;
  }
}
