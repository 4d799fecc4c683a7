/*
 * Sets DoctorInquiryDetailActivity's api field and its PrefsHelper field, named helper, by direct
 * writes. Either call may come first.
 */
package com.meltatec.teflylife.ui.doctorinquiry;

import com.meltatec.teflylife.data.Api;
import com.meltatec.teflylife.utils.PrefsHelper;

public final class DoctorInquiryDetailActivityInjector {
  public static void injectApi(DoctorInquiryDetailActivity instance, Api api) {
    instance.api = api;
  }

  public static void injectUtilsHelper(DoctorInquiryDetailActivity instance, PrefsHelper prefsHelper) {
    instance.helper = prefsHelper;
  }
}
