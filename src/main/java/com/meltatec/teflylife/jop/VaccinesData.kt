/*
 * Pairs a baby with one of its vaccines and adds getter-style extension functions that read the
 * Realm models' properties.
 */
package com.meltatec.teflylife.jop

import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Vaccine
import com.meltatec.teflylife.data.model.VaccineGroup
import io.realm.RealmList
import java.util.Date

data class VaccinesData(val baby: Baby, val vaccine: Vaccine)

// The getter forms that VaccinesRemindJob calls on the models' properties.
fun Baby.getBabyVaccines(): RealmList<VaccineGroup>? = babyVaccines

fun Baby.getName(): String? = name

fun Vaccine.getId(): String? = id

fun Vaccine.getName(): String? = name

fun Vaccine.getInoculationStatus(): Boolean = inoculationStatus

fun Vaccine.getReminderTime(): Date? = reminderTime
