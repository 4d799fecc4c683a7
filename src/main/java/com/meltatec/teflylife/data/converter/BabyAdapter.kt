/*
 * Builds a Baby by letting an injected Gson map the ordinary fields, then reads the nested
 * can_copy_relation_baby object by hand. When that object holds an id that is not JSON null, the
 * id overwrites relativeBabyId.
 */
package com.meltatec.teflylife.data.converter

import com.meltatec.teflylife.App
import com.meltatec.teflylife.data.model.Baby
import java.lang.reflect.Type
import javax.inject.Inject
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

class BabyAdapter : JsonDeserializer<Baby> {

    @Inject
    lateinit var gson: Gson

    /**
     * Injection runs in the constructor, so gson is set before any deserialize call.
     */
    init {
        App.api.inject(this)
    }

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Baby {
        val baby = gson.fromJson<Baby>(json, Baby::class.java)
        val obj = json.asJsonObject
        val canCopyRelation = obj["can_copy_relation_baby"]
        if (canCopyRelation != null && canCopyRelation.isJsonObject) {
            val canCopyRelationId = canCopyRelation.asJsonObject.get("id")?.takeIf { !it.isJsonNull }?.asString
            if (canCopyRelationId != null) baby.relativeBabyId = canCopyRelationId
        }

        return baby
    }
}
