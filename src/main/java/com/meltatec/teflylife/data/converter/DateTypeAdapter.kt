package com.meltatec.teflylife.data.converter

import com.meltatec.teflylife.ui.common.formatFullTimestampLegacy
import unnamed.a02
import unnamed.b02
import unnamed.f02
import unnamed.g02
import unnamed.h02
import unnamed.i02
import unnamed.zz1
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Null dates are written as the epoch; reading accepts either a zoned timestamp or a date-only
 * string.
 */
class DateTypeAdapter : a02<Date>, i02<Date> {
    override fun ʻ(date: Date?, type: Type?, context: h02?): b02 {
        return g02((date ?: Date(0)).formatFullTimestampLegacy())
    }

    @Throws(f02::class)
    override fun ʻ(json: b02?, typeOfT: Type, context: zz1): Date? {
        // Inputs failing either check deserialize as null instead of throwing.
        if (json == null || !json.ˎ()) return null
        val primitive = json as g02
        if (!primitive.ᴵ()) return null
        val jsonStr = primitive.ˈ()
        // Only a "+" selects the zoned pattern; any other string is read with the date-only
        // pattern.
        if (jsonStr.contains("+")) {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()).parse(jsonStr)
        } else {
            // Date-only values parse as midnight GMT regardless of device zone.
            return SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("GMT+0:00")
            }.parse(jsonStr)
        }
    }
}
