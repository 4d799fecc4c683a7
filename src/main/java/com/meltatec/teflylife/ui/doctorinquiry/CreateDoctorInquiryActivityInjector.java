/*
 * Sets CreateDoctorInquiryActivity's PrefsHelper field, named helper, and its api field by direct
 * writes. Either call may come first.
 */
package com.meltatec.teflylife.ui.doctorinquiry;

import com.meltatec.teflylife.data.Api;
import com.meltatec.teflylife.utils.PrefsHelper;

public final class CreateDoctorInquiryActivityInjector {
  public static void injectUtilsHelper(CreateDoctorInquiryActivity instance, PrefsHelper prefsHelper) {
    instance.helper = prefsHelper;
  }

  public static void injectApi(CreateDoctorInquiryActivity instance, Api api) {
    instance.api = api;
  }
}
