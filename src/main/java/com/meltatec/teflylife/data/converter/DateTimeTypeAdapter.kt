package com.meltatec.teflylife.data.converter

import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTime
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

class DateTimeTypeAdapter : JsonDeserializer<DateTime>, JsonSerializer<DateTime> {

    /**
     * A null DateTime is written as the epoch (0 ms), in the same pattern the zoned branch of
     * deserialize reads.
     */
    override fun serialize(src: DateTime?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
            JsonPrimitive(src?.toString("yyyy-MM-dd HH:mm:ss Z") ?: DateTime(0L).toString("yyyy-MM-dd HH:mm:ss Z"))

    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): DateTime? {
        // Null, non-primitive and non-string input all become the epoch rather than null.
        if (json == null || !json.isJsonPrimitive) return DateTime(0L)
        val primitive = json as JsonPrimitive
        if (!primitive.isString) return DateTime(0L)
        val dateStr = json.asString
        val format: SimpleDateFormat
        // This is the same rule as parseDate in AppMessageAdapter. A '+' selects the zoned
        // timestamp; otherwise the text is a plain date at UTC midnight. Unparseable text throws
        // ParseException.
        if (dateStr.contains("+"))
            format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault())
        else {
            format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("GMT+0:00")
            }
        }
        return DateTime(format.parse(dateStr))
    }
}
