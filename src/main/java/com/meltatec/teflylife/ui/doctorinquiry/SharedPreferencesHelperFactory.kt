/*
 * No-argument factory serving as a lazy initializer for DoctorInquirySharedPreferencesHelper.
 */
package com.meltatec.teflylife.ui.doctorinquiry

internal object SharedPreferencesHelperFactory : () -> DoctorInquirySharedPreferencesHelper {
    override operator fun invoke() = DoctorInquirySharedPreferencesHelper()
}
