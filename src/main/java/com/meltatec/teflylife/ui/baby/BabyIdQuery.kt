/*
 * Filters a Realm Baby query to records whose "id" field equals the given id.
 */
package com.meltatec.teflylife.ui.baby

import com.meltatec.teflylife.data.model.Baby
import io.realm.RealmQuery

internal class BabyIdQuery(private val babyId:String?):Function1<RealmQuery<Baby>,Unit>{
    override fun invoke(query:RealmQuery<Baby>) {
        query.equalTo("id",babyId)
    }

}
