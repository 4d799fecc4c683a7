/*
 * Reads bundled JSON asset files on the IO scheduler and delivers formatted results to callbacks
 * on the Android main thread. Each public loader builds an Observable from a private
 * ObservableOnSubscribe source, which picks a row by an index (pregnancy row number, age in
 * months, or day number) and emits a map or string. A matching private consumer unpacks that value
 * into the callback's arguments, and errors go through ActionConsumer to handlers that only print
 * the stack trace. No state is held in this object between calls.
 */
package com.meltatec.teflylife.ui.baby

import android.annotation.SuppressLint
import android.content.Context
import com.meltatec.teflylife.base.MathUtils
import com.meltatec.teflylife.data.JsonAssetManager
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.gender
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.pregnancy.PregnancyFormatter
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.TimeUtils
import org.joda.time.Days
import org.joda.time.LocalDate
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.DecimalFormat

/**
 * Loads baby growth ranges, pregnancy data and tips from JSON files.
 */
object BabyGrowthHelper {

    // ── Pregnancy data ──────────────────────────────────────────

    @SuppressLint("CheckResult")
    fun loadWeekData(
        context: Context,
        weekIndex: Int,
        alternativeOutput: Boolean = false,
        callback: (height: String?, weight: String?, tips: String?) -> Unit
    ) {
        // The source runs on an IO thread and the callback on the main thread; on error only the
        // log handler runs and the callback is never called.
        Observable.create(WeekDataSource(weekIndex, context, alternativeOutput))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                WeekDataConsumer(callback),
                ActionConsumer(WeekErrorHandler())
            )
    }

    // ── Growth ranges (height / weight / tip) ───────────────────

    @SuppressLint("CheckResult")
    fun loadRanges(
        baby: Baby,
        context: Context,
        endDate: LocalDate?,
        callback: (heightRange: String?, weightRange: String?, tip: String?) -> Unit
    ): Observable<Map<String, String>> {
        // The same cold Observable is subscribed here and also returned, so each further
        // subscription by the caller runs GrowthRangeSource again, on the caller's own threads.
        val observable = Observable.create(GrowthRangeSource(context, baby, endDate))
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                RangeResultConsumer(callback),
                ActionConsumer(RangeErrorHandler())
            )
        return observable
    }

    /**
     * Picks one tip file per year of age and one entry per day within that year. For example, 400
     * days gives year 1, file daily_tips_1_2.json and entry 400 % 365 = 35. Ages of three years or
     * more, and an endDate before the birthday (negative days, year -1), return an empty string.
     */
    private fun buildTip(context: Context, birthDay: LocalDate, endDate: LocalDate?): String {
        val days = Days.daysBetween(birthDay, endDate ?: LocalDate.now()).days
        val year = MathUtils.floorDiv(days, 365)
        val fileName = year.takeIf { it in 0..2 }?.let {
            when (it) {
                0 -> "daily_tips_0_1.json"
                1 -> "daily_tips_1_2.json"
                2 -> "daily_tips_2_3.json"
                else -> null
            }
        } ?: return ""

        // The map is keyed by file name; a missing file, a missing entry or a missing "ar" field
        // all end in an empty string, and every "_" becomes a double quote.
        val jsonArray = JsonAssetManager.getJsonMap(context, arrayOf(fileName))[fileName] ?: return ""
        return (jsonArray.optJSONObject(days % 365)
            ?.optString("ar")
            ?: "")
            .replace("_", "\"")
    }

    // ── Daily tip (single tip for a given day) ──────────────────

    fun loadDailyTip(
        context: Context,
        dayIndex: Int,
        callback: (tip: String?) -> Unit
    ) {
        Observable.create(DailyTipSource(dayIndex, context))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                DailyTipConsumer(callback),
                ActionConsumer(DailyTipErrorHandler())
            )
    }

    // ── Internal source classes ─────────────────────────────────

    private class WeekDataSource(
        private val weekIndex: Int,
        private val context: Context,
        private val alternativeOutput: Boolean
    ) : ObservableOnSubscribe<Map<String, String>> {
        override fun subscribe(emitter: ObservableEmitter<Map<String, String>>) {
            // Indexes above 294 are capped at 294, then each block of indexes reads its own file
            // with a block-relative row. For example, 120 reads row 20 of the 101_150 file, and
            // 300 reads row 44 of the 251_294 file. Zero or negative indexes match no block and
            // give no row.
            val weekJson = when (val sw = if (weekIndex > 294) 294 else weekIndex) {
                in 1..49 -> JsonAssetManager.getJsonMap(context, arrayOf("pregnancy_data_row_1_50.json"))["pregnancy_data_row_1_50.json"]
                    ?.optJSONObject(sw - 1)
                in 50..99 -> JsonAssetManager.getJsonMap(context, arrayOf("pregnancy_data_row_51_100.json"))["pregnancy_data_row_51_100.json"]
                    ?.optJSONObject(sw - 50)
                in 100..149 -> JsonAssetManager.getJsonMap(context, arrayOf("pregnancy_data_row_101_150.json"))["pregnancy_data_row_101_150.json"]
                    ?.optJSONObject(sw - 100)
                in 150..199 -> JsonAssetManager.getJsonMap(context, arrayOf("pregnancy_data_row_151_200.json"))["pregnancy_data_row_151_200.json"]
                    ?.optJSONObject(sw - 150)
                in 200..249 -> JsonAssetManager.getJsonMap(context, arrayOf("pregnancy_data_row_201_250.json"))["pregnancy_data_row_201_250.json"]
                    ?.optJSONObject(sw - 200)
                in 250..294 -> JsonAssetManager.getJsonMap(context, arrayOf("pregnancy_data_row_251_294.json"))["pregnancy_data_row_251_294.json"]
                    ?.optJSONObject(sw - 250)
                else -> null
            }

            // With no row the map stays empty, so the callback gets three nulls. A missing height
            // or weight reaches the formatter as NaN from optDouble.
            val data = HashMap<String, String>()
            weekJson?.let {
                if (alternativeOutput) {
                    data["height"] = PregnancyFormatter.formatHeightAlt(it.optDouble("height"))
                    data["weight"] = PregnancyFormatter.formatWeightAlt(it.optDouble("weight"))
                } else {
                    data["height"] = PregnancyFormatter.formatHeight(it.optDouble("height"))
                    data["weight"] = PregnancyFormatter.formatWeight(it.optDouble("weight"))
                }
                data["tips"] = it.optString("tips_ar").replace("_", "\"")
            }
            // Exactly one map is emitted per subscription, even when it is empty.
            emitter.onNext(data)
            emitter.onComplete()
        }
    }

    private class WeekDataConsumer(
        private val callback: (height: String?, weight: String?, tips: String?) -> Unit
    ) : Consumer<Any?> {
        /**
         * Keys absent from the map become null arguments to the callback.
         */
        override fun accept(any: Any?) {
            @Suppress("UNCHECKED_CAST")
            val data = any as Map<String, String>
            callback(data["height"], data["weight"], data["tips"])
        }
    }

    private class WeekErrorHandler : (Throwable) -> Unit {
        /**
         * Logging is the only reaction to a failure; the caller is not told.
         */
        override fun invoke(t: Throwable) = DebugLog.printStackTrace(t)
    }

    private class GrowthRangeSource(
        private val context: Context,
        private val baby: Baby,
        private val endDate: LocalDate?
    ) : ObservableOnSubscribe<Map<String, String>> {
        override fun subscribe(emitter: ObservableEmitter<Map<String, String>>) {
            val jsonMap = JsonAssetManager.getJsonMap(
                context, arrayOf("height.json", "weight.json"), true
            )
            val heightJson = jsonMap["height.json"]
            val weightJson = jsonMap["weight.json"]

            // Without a birth date nothing is emitted, so the callback is not called.
            baby.getBirthDayAsLocalDate()?.let { birthDate ->
                val end = endDate ?: LocalDate.now()
                val days = TimeUtils.daysBetween(birthDate, end)
                val months = TimeUtils.daysToMonths(days)
                // Ages are capped at 72 months. A negative age gives an out-of-range row, which
                // optJSONObject turns into null, so both ranges are left out.
                val monthIndex = if (months > 72) 72 else months

                val result = HashMap<String, String>()
                // Any sex other than boy reads the girl keys.
                val isBoy = baby.gender == Sex.boy

                // Bounds are stored as strings; a missing or non-numeric value becomes null and
                // drops that whole range from the result.
                val minHeight = heightJson?.optJSONObject(monthIndex)
                    ?.optString(if (isBoy) "bl" else "gl")?.toFloatOrNull()
                val maxHeight = heightJson?.optJSONObject(monthIndex)
                    ?.optString(if (isBoy) "bh" else "gh")?.toFloatOrNull()
                val minWeight = weightJson?.optJSONObject(monthIndex)
                    ?.optString(if (isBoy) "bl" else "gl")?.toFloatOrNull()
                val maxWeight = weightJson?.optJSONObject(monthIndex)
                    ?.optString(if (isBoy) "bh" else "gh")?.toFloatOrNull()

                if (minHeight != null && maxHeight != null)
                    // Both bounds are shown with two decimals, so 49.9 and 54.7 give
                    // "49.90-54.70"; the decimal separator follows the default locale.
                    result["height_range"] = DecimalFormat("##0.00").format(minHeight) +
                            "-" + DecimalFormat("##0.00").format(maxHeight)

                if (minWeight != null && maxWeight != null)
                    result["weight_range"] = DecimalFormat("##0.00").format(minWeight) +
                            "-" + DecimalFormat("##0.00").format(maxWeight)

                // The tip key is always present, possibly as an empty string.
                result["tip"] = buildTip(context, birthDate, end)

                emitter.onNext(result)
                emitter.onComplete()
            }
        }
    }

    private class RangeResultConsumer(
        private val callback: (heightRange: String?, weightRange: String?, tip: String?) -> Unit
    ) : Consumer<Any?> {
        override fun accept(any: Any?) {
            @Suppress("UNCHECKED_CAST")
            val result = any as Map<String, String>
            callback(result["height_range"], result["weight_range"], result["tip"])
        }
    }

    private class RangeErrorHandler : (Throwable) -> Unit {
        override fun invoke(t: Throwable) = DebugLog.printStackTrace(t)
    }

    private class DailyTipSource(
        private val dayIndex: Int,
        private val context: Context
    ) : ObservableOnSubscribe<String> {
        override fun subscribe(emitter: ObservableEmitter<String>) {
            // Day numbers above 294 are capped at 294.
            val sd = if (dayIndex > 294) 294 else dayIndex
            val data = JsonAssetManager.getJsonMap(
                context, arrayOf("pregnant_mom_tips.json"), true
            )["pregnant_mom_tips.json"]

            data?.let {
                for (i in 0 until it.length()) {
                    val tip = it.optJSONObject(i)
                    // Entries are scanned in order and the first whose "day" equals the day number
                    // wins. A missing or non-numeric "day" throws NumberFormatException, which
                    // Observable.create routes to the error handler, ending the scan.
                    if (tip?.optString("day")?.toInt() == sd) {
                        val t = tip.optString("tips")
                        if (t != null) {
                            emitter.onNext(t)
                            break
                        }
                    }
                }
            }
            // When nothing matched, the stream completes without a value and the callback is not
            // called.
            emitter.onComplete()
        }
    }

    private class DailyTipConsumer(
        private val callback: (String?) -> Unit
    ) : Consumer<String> {
        /**
         * Each emitted tip string goes straight to the callback, which is never given null here.
         */
        override fun accept(tip: String) = callback(tip)
    }

    private class DailyTipErrorHandler : (Throwable) -> Unit {
        override fun invoke(t: Throwable) = DebugLog.printStackTrace(t)
    }
}
