/*
 * Downloads every baby's vaccine groups from the server and replaces a stored baby's vaccines only
 * when the downloaded groups differ from the stored ones. isSameVaccineGroups does that comparison
 * position by position, so the same groups in another order count as a change. Babies the server
 * lists that are not stored locally are skipped. The vaccine reminder job is scheduled at the end
 * whether or not the download returned data.
 */
package com.meltatec.teflylife.service

import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.VaccineGroup
import com.meltatec.teflylife.data.model.data
import com.meltatec.teflylife.data.model.inoculationDate
import com.meltatec.teflylife.data.model.suggestedInoculationDate
import com.meltatec.teflylife.jop.VaccinesRemindJob
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.RequestUtils

import io.realm.Realm

import unnamed.RealmHelper

class VaccineSyncer(
        private val api: Api
) {

    fun syncBabiesVaccines() {
        DebugLog.verbose(TAG, "sync babies vaccines")
        val result = RequestUtils.getDataOrNull(api.getAllVaccinesSync())
        if (result != null) {
            val data = result.data
            if (data != null) {
                // All lookups and writes for every baby run inside this single transaction block.
                RealmHelper.executeTransaction(Realm.getDefaultInstance()) { realm ->
                    data.forEach { vaccines ->
                        val baby = realm.where(Baby::class.java).equalTo("id", vaccines.babyId).findFirst()
                        if (baby != null) {
                            if (!isSameVaccineGroups(baby.vaccines, vaccines.data)) {
                                // Old vaccines are cleared first so the new set replaces them
                                // rather than adding to them; if the server sent null data for a
                                // baby that has stored groups, the baby is left with no vaccines.
                                baby.clearAllVaccines()
                                vaccines.data?.let { baby.setBabyVaccines(it) }
                            } else {
                                DebugLog.error(TAG, "sync babies vaccines all same")
                            }
                        }
                    }
                }
            }
        }
        // This runs even when the request or its data was null, so reminders are rescheduled on
        // every call.
        VaccinesRemindJob.schedule()
        DebugLog.verbose(TAG, "sync babies vaccines end")
    }

    fun isSameVaccineGroups(groups1: List<VaccineGroup>?, groups2: List<VaccineGroup>?): Boolean {
        // Null and empty lists differ here: comparing null with an empty list returns false
        // because null?.size is null, while two null lists skip the loop and return true.
        if (groups1?.size != groups2?.size) return false

        groups1?.forEachIndexed { index, vaccineGroup1 ->
            val vaccineGroup2 = groups2?.getOrNull(index)
            if (vaccineGroup2?.inoculationDate != vaccineGroup1.inoculationDate) return false
            if (vaccineGroup2?.suggestedInoculationDate != vaccineGroup1.suggestedInoculationDate) return false

            // Vaccines inside a group are also compared by index; for example, a group holding [A,
            // B] and one holding [B, A] are reported as different.
            if (vaccineGroup1.data?.size != vaccineGroup2?.data?.size) return false

            vaccineGroup1.data?.forEachIndexed { index1, vaccine1 ->
                val vaccine2 = vaccineGroup2?.data?.getOrNull(index1)
                // Only these eight fields are compared, so a change in any other vaccine field
                // does not trigger a replace.
                if (vaccine2?.id != vaccine1?.id) return false
                if (vaccine2?.name != vaccine1?.name) return false
                if (vaccine2?.extraName != vaccine1?.extraName) return false
                if (vaccine2?.forFree != vaccine1?.forFree) return false
                if (vaccine2?.vaccinePrevent != vaccine1?.vaccinePrevent) return false
                if (vaccine2?.inoculationStatus != vaccine1?.inoculationStatus) return false
                if (vaccine2?.isMust != vaccine1?.isMust) return false
                if (vaccine2?.reminderTime != vaccine1?.reminderTime) return false
            }
        }
        return true
    }

    companion object {
        private const val TAG = "SyncService"
    }
}
