package com.meltatec.teflylife.ui.ultrasoundb;

import unnamed.ii2;
import unnamed.vz1;

public final class UltrasoundBActivityInjector implements ii2<UltrasoundBActivity> {
  

  /**
   * Stores the vz1 argument in the gson field; no other field is set.
   */
  public static void injectViewModel(UltrasoundBActivity instance, vz1 gson) {
    instance.gson = gson;
  }
}
