/*
 * Pairs inquiry text with image keys, serialized as content and image_keys.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

data class UploadDoctorInquiryBody(
        @SerializedName("content") val content: String? = null,
        @SerializedName("image_keys") val imageKeys: List<String>? = null
)
