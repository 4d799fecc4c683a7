/*
 * Tips row that bundles a list of tools with a Baby; because it is a data class, equality compares
 * both fields.
 */
package com.meltatec.teflylife.ui.baby.data

import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Tool

data class BabyPageTipsNew(
  val tools: List<Tool>,
  val baby: Baby
) : BabyPageItem {
  override fun getType(): Int {
    return TYPES2.tipsType
  }
}
