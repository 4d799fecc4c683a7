/*
 * Realm query filter that narrows PregnancyCheck results to those whose babyId equals the given
 * baby's id.
 */
package com.meltatec.teflylife.ui.antenatal

import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.PregnancyCheck
import io.realm.RealmQuery

internal class BabyChecksQuery(private val baby: Baby) : (RealmQuery<PregnancyCheck>) -> Unit {
  override fun invoke(p1: RealmQuery<PregnancyCheck>) {
    p1.equalTo("babyId", baby.id)
  }
}
