/*
 * Holds one image's key, read from or written as file_key.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

class UploadDoctorInquiryImage(
    @SerializedName("file_key") var fileKey: String? = null
)
