package com.meltatec.teflylife.ui.baby.data

import unnamed.JsonKey

data class BabyPageRemind(
    @JsonKey("title") val title: String?,
    @JsonKey("desc") val desc: String?) :
  BabyPageItem {
    override fun getType(): Int {
        // Resolves to 4; title and desc may each be null.
        return TYPES2.remindType
    }
}
