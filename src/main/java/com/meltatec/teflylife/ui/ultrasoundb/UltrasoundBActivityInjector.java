package com.meltatec.teflylife.ui.ultrasoundb;

import dagger.MembersInjector;
import com.google.gson.Gson;

public final class UltrasoundBActivityInjector {
  

  /**
   * Stores the Gson argument in the gson field; no other field is set.
   */
  public static void injectViewModel(UltrasoundBActivity instance, Gson gson) {
    instance.gson = gson;
  }
}
