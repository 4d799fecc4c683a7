/*
 * Defines the four stages used to filter do/eat content; each wire value equals its constant name,
 * so valueOf(getValue()) gives back the same constant.
 */
package com.meltatec.teflylife.ui.doeat

import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R

enum class BabyStage(private val value: String) {
    pregnancy("pregnancy"),
    postpartum("postpartum"),
    lactation("lactation"),
    baby("baby");

    fun getValue() = value

    /**
     * Returns the stage's localized label, looked up from string resources by matching the
     * constant name.
     */
    fun getLabel(): String? {
        return when (name) {
            postpartum.name -> StringUtils.getString(R.string.postpartum)
            pregnancy.name -> StringUtils.getString(R.string.pregnancy)
            baby.name -> StringUtils.getString(R.string.baby)
            lactation.name -> StringUtils.getString(R.string.lactation)
            else -> null
        }
    }
}
