/*
 * Realm query filter that narrows a Baby query to records whose "id" field equals babyId.
 */
package com.meltatec.teflylife.ui.pregnancy

import com.meltatec.teflylife.data.model.Baby
import io.realm.RealmQuery

internal class BabyIdQuery(private val babyId: String) : (RealmQuery<Baby>) -> Unit {
    override fun invoke(query: RealmQuery<Baby>) {
        query.equalTo("id",babyId)
    }
}
