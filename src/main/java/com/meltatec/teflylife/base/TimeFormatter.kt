/*
 * Formats a millisecond duration as h:mm:ss or mm:ss through one Formatter that writes into a
 * shared StringBuilder. The formatter is created on first use with the default locale. The buffer
 * is cleared before each format, so each returned string holds only that call's output.
 */
package com.meltatec.teflylife.base

import java.util.Formatter
import java.util.Locale

object TimeFormatter {
    private val builder = StringBuilder()
    private var formatter: Formatter? = null

    fun formatDuration(durationMs: Long, language: Locale?): String {
        if (formatter == null) formatter =
            Formatter(builder, Locale.getDefault())
        if (durationMs < 0) {
            return "--:--"
        }
        // For 3723000 ms the parts are 3 seconds, 2 minutes and 1 hour, giving "1:02:03"; 125000
        // ms gives "02:05". Hours wrap at a day, so 25 hours shows as 1.
        val ms = durationMs % 60000 / 1000
        val mm = durationMs % 3600000 / 60000
        val hh = durationMs % 86400000 / 3600000

        builder.setLength(0)
        return if (hh > 0) {
            if (language != null) {
                formatter!!.format(language, "%d:%02d:%02d", hh, mm, ms).toString() ?: formatter!!.format(
                    "%d:%02d:%02d",
                    hh,
                    mm,
                    ms
                ).toString()
            } else {
                formatter!!.format("%d:%02d:%02d", hh, mm, ms).toString()
            }
        } else {
            if (language != null) {
                formatter!!.format(language, "%02d:%02d", mm, ms).toString() ?: formatter!!.format(
                    "%02d:%02d",
                    mm,
                    ms
                ).toString()
            } else {
                formatter!!.format("%02d:%02d", mm, ms).toString()
            }
        }
    }
}
