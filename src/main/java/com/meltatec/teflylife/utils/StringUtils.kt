/*
 * Gives ResourceUtils two more type names and adds top-level and extension functions that forward
 * each call to it unchanged. String lookup, formatting and plural handling all happen in
 * ResourceUtils, so a change in behaviour belongs there and not here.
 */
package com.meltatec.teflylife.utils

/** The names the callers give ResourceUtils and its helpers. */
typealias StringUtils = ResourceUtils

typealias ResUtils = ResourceUtils

fun getString3(resId: Int): String = ResourceUtils.getString(resId)

fun getResString(resId: Int): String = ResourceUtils.getString(resId)

fun Int.getResourcesString(): String = ResourceUtils.getString(this)

fun getFormattedString(resId: Int, vararg args: Any?): String = ResourceUtils.getFormattedString(resId, *args)

fun formatString(resId: Int, vararg args: Any?): String = ResourceUtils.formatString(resId, *args)

fun formatDecimal(number: Float): String = ResourceUtils.formatDecimal(number)

fun getQuantityString(resId: Int, quantity: Int): String = ResourceUtils.getQuantityString(resId, quantity)

/**
 * A null receiver is passed on as it is, so ResourceUtils decides what a null number turns into;
 * the same holds for formatTwoDecimals.
 */
fun Float?.formatOneDecimal(): String = ResourceUtils.formatOneDecimal(this)

fun Float?.formatTwoDecimals(): String = ResourceUtils.formatTwoDecimals(this)

/**
 * Null becomes the empty string before the call, so ResourceUtils never receives null from this
 * extension.
 */
fun String?.addFirstTimePrefix(): String = ResourceUtils.addFirstTimePrefix(this ?: "")
