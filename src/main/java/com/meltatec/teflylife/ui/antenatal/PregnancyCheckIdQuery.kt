/*
 * Realm query filter matching a stored check by both its id and the baby's id, so the same check
 * id under another baby does not match.
 */
package com.meltatec.teflylife.ui.antenatal

import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.PregnancyCheck
import io.realm.RealmQuery

internal class PregnancyCheckIdQuery(private val check: PregnancyCheck, private val baby: Baby) : (RealmQuery<PregnancyCheck>) -> Unit {
  override fun invoke(p1: RealmQuery<PregnancyCheck>) {
    p1.equalTo("id", check.id)
        .equalTo("babyId", baby.id)
  }
}
