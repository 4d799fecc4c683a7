/*
 * Remind row with a title and a description, both nullable, which Gson reads from the keys title
 * and desc.
 */
package com.meltatec.teflylife.ui.baby.data

import com.google.gson.annotations.SerializedName

data class BabyPageRemind(
    @SerializedName("title") val title: String?,
    @SerializedName("desc") val desc: String?) :
  BabyPageItem {
    override fun getType(): Int {
        return TYPES2.remindType
    }
}
