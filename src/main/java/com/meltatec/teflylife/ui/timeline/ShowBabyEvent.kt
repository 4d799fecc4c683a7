/*
 * An event value that names a baby by UUID, and ChangeBabyEvent is an alias of the same type.
 */
package com.meltatec.teflylife.ui.timeline

data class ShowBabyEvent(val babyUUID: String, val isFromInvite: Boolean)

typealias ChangeBabyEvent = ShowBabyEvent
