/*
 * Event carrying a baby id, record id and new result; VaccineStateChangeEvent aliases it.
 */
package com.meltatec.teflylife.ui.timeline

/**
 * 疫苗接种状态改变
 */
data class InoculationStatusChangeEvent(
        val babyId: String,
        val id: String,
        val result: Boolean
)

typealias VaccineStateChangeEvent = InoculationStatusChangeEvent
