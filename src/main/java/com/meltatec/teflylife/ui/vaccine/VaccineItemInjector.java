/*
 * Writes the given Api into the api field of a VaccineAdapter instance, so a caller outside the
 * class can set it.
 */
package com.meltatec.teflylife.ui.vaccine;

import com.meltatec.teflylife.data.Api;

import dagger.MembersInjector;

public final class VaccineItemInjector {
  

  public static void injectApi(VaccineAdapter instance, Api api) {
    instance.api = api;
  }
}
