package com.meltatec.teflylife.base

import unnamed.p02

/**
 * Every field defaults to null, so any of them may be absent.
 */
data class CustomAdData(
  @p02("icon") val icon: String? = null,
  @p02("title") val title: String? = null,
  @p02("action") val action: String? = null
)
