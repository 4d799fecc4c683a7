/*
 * Gson request body for a doctor inquiry message. Each property maps to the snake_case key in its
 * annotation, and every field defaults to null.
 */
package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

data class SendDoctorInquiryMessageBody(
    @field:SerializedName("content") val content: String? = null,
    @field:SerializedName("kind") val kind: String? = null,
    @field:SerializedName("patient_inquiry_id") val patientInquiryId: String? = null,
    @field:SerializedName("image_key") val imageKey: String? = null
)
