/*
 * Gives DoctorInquiryListActivity its Api by writing the api field directly.
 */
package com.meltatec.teflylife.ui.doctorinquiry;

import com.meltatec.teflylife.data.Api;

public final class DoctorInquiryListActivityInjector {
  public static void injectApi(DoctorInquiryListActivity instance, Api api) {
    instance.api = api;
  }
}
