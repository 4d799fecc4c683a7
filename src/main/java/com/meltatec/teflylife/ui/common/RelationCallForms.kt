/*
 * Each alias returns what displayText or defaultAvatarRes returns, so changing those two changes
 * every alias. possessiveName alone needs a non-null Relation.
 */
package com.meltatec.teflylife.ui.common

// Relation's name and icon under the names the post screens read them by; no relation reads as an
// empty name and the "other" icon.
fun Relation?.displayText(): String = this?.getName() ?: ""

fun Relation?.relationName(): String = displayText()

val Relation?.label: String get() = displayText()

fun Relation?.defaultAvatarRes(): Int = (this ?: Relation.other).iconResId

fun Relation?.getImageRes(): Int = defaultAvatarRes()

val Relation.possessiveName: String? get() = getPossessiveName()
