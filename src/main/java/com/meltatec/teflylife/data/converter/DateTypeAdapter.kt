/*
 * Gson adapter for java.util.Date: writing formats each date, or the epoch when null, with
 * formatFullTimestampLegacy, and reading picks one of two string patterns by whether the text
 * holds a plus sign.
 */
package com.meltatec.teflylife.data.converter

import com.meltatec.teflylife.ui.common.formatFullTimestampLegacy
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonDeserializationContext
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateTypeAdapter : JsonDeserializer<Date>, JsonSerializer<Date> {
    override fun serialize(date: Date?, type: Type?, context: JsonSerializationContext?): JsonElement {
        // A null date is written as Date(0), so the output is never JSON null.
        return JsonPrimitive((date ?: Date(0)).formatFullTimestampLegacy())
    }

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Date? {
        // Null input, objects, arrays, numbers and booleans all read back as null instead of
        // failing.
        if (json == null || !json.isJsonPrimitive) return null
        val primitive = json as JsonPrimitive
        if (!primitive.isString) return null
        val jsonStr = primitive.asString
        // Text like yyyy-MM-dd HH:mm:ss +0800 keeps its time and zone; anything else is read as a
        // plain date at midnight UTC.
        if (jsonStr.contains("+")) {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()).parse(jsonStr)
        } else {
            return SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("GMT+0:00")
            }.parse(jsonStr)
        }
    }
}
