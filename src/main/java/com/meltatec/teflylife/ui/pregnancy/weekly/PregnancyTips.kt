/*
 * Reads a week's pregnancy tips from bundled JSON assets and emits them as an Observable list.
 * Built lists are kept in one five-entry LruCache that both methods share. Each method clamps the
 * week to 39, turns it into a seven-day span startDay..endDay, and checks the cache before it
 * parses anything. getWeekTipsByDay scans one asset for rows whose "day" matches. getWeekTipsByRow
 * picks rows by position across several asset files. Only non-empty lists are cached, so an empty
 * result is read again on the next call.
 */
package com.meltatec.teflylife.ui.pregnancy.weekly

import android.content.Context
import android.util.LruCache
import com.meltatec.teflylife.data.JsonAssetManager
import org.json.JSONArray
import io.reactivex.Observable

object PregnancyTips {
    val instance: PregnancyTips get() = this

    /**
     * Holds at most five built weeks. Row keys are plain startDay values, at most 274 after the
     * clamp, so they stay below the 1000-offset day keys.
     */
    private val tipsCache by lazy { LruCache<Int, List<String>>(5) }

    fun getWeekTipsByDay(context: Context, weekIndex: Int): Observable<List<String>> {
        return Observable.create<List<String>> {
            var week = weekIndex
            // Only the upper end is clamped: week 39 covers days 274..280, while a negative week
            // gives a startDay below 1.
            if (week > 39) {
                week = 39
            }
            // Week 0 gives days 1..7 and week 5 gives days 36..42.
            val startDay = week * 7 + 1
            val endDay = (week + 1) * 7
            // This local shadows the shared cache, so the cache itself is later reached as
            // PregnancyTips.tipsCache.
            var tipsCache = tipsCache[1000 + startDay/*1000 + day keeps the day tips apart from the row tips*/]
            if (tipsCache != null) {
                it.onNext(tipsCache)
            } else {
                // getJsonMap returns a map keyed by the file name. A missing entry gives null, and
                // in that case this subscriber receives no onNext at all.
                val jsonArray = JsonAssetManager.getJsonMap(
                    context,
                    "pregnant_mom_tips.json"
                )["pregnant_mom_tips.json"] as JSONArray?
                if (jsonArray != null) {
                    tipsCache = mutableListOf()
                    // For each of the seven days the whole array is scanned again from index 0.
                    for (i in startDay..endDay) {
                        for (j in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.optJSONObject(j) ?: continue
                            val day = jsonObject.optString("day")
                            // A "day" that does not parse as an integer makes toInt() throw, and
                            // Observable.create passes that on as onError.
                            if (day == null || day.toInt() != i) {
                                continue
                            }
                            val tips = jsonObject.optString("tips") ?: continue
                            tipsCache.add(tips)
                            // Only the first tip of each day is taken
                            break
                        }
                    }
                    // An empty list is still emitted but is not cached, so the next call reads the
                    // asset again.
                    if (tipsCache.isNotEmpty()) {
                        PregnancyTips.tipsCache.put(1000 + startDay, tipsCache)
                    }

                    it.onNext(tipsCache)
                }
            }
        }
    }


    /**
     * The rows are split over several asset files, one row per day,
     * and the tips are read from the "tips_ar" key of each row.
     */
    fun getWeekTipsByRow(context: Context, weekIndex: Int): Observable<List<String>> {
        return Observable.create<List<String>> {
            var week = weekIndex
            if (week > 39) {
                week = 39
            }
            val startDay = week * 7 + 1
            val endDay = (week + 1) * 7

            var tipsCache = tipsCache[startDay]
            if (tipsCache != null) {
                it.onNext(tipsCache)
            } else {
                val jsonArray1: JSONArray?
                val jsonArray2: JSONArray?
                var row2start: Int
                val file1 = "pregnancy_data_row_"
                var file2: String
                // Each branch covers a 50-day bucket of startDay. jsonArray1 is the file that
                // holds startDay. jsonArray2 is the next file, loaded only when the week runs past
                // the bucket, and row2start is the first day read from it. Example: week 14 gives
                // days 99..105, so 51_100 is jsonArray1, 101_150 is jsonArray2 and row2start is
                // 100.
                if (startDay >= 1 && startDay <= 49) {
                    file2 = file1 + "1_50.json"
                    jsonArray1 = JsonAssetManager.getJsonMap(context, file2)[file2] as JSONArray?
                    if (endDay >= 50) {
                        file2 = file1 + "51_100.json"
                        jsonArray2 = JsonAssetManager.getJsonMap(context, file2)[file2] as JSONArray?
                    } else jsonArray2 = null
                    row2start = 50
                } else if (50 <= startDay && 99 >= startDay) {
                    file2 = file1 + "51_100.json"
                    jsonArray1 = JsonAssetManager.getJsonMap(context, file2)[file2] as JSONArray?

                    if (endDay >= 100) {
                        file2 = file1 + "101_150.json"
                        jsonArray2 = JsonAssetManager.getJsonMap(context, file2)[file2] as JSONArray?
                    } else jsonArray2 = null
                    row2start = 100
                } else if (100 <= startDay && 149 >= startDay) {
                    file2 = file1 + "101_150.json"
                    jsonArray1 = JsonAssetManager.getJsonMap(context, file2)[file2] as JSONArray?
                    if (endDay >= 150) {
                        file2 = file1 + "151_200.json"
                        jsonArray2 = JsonAssetManager.getJsonMap(context, file2)[file2] as JSONArray?
                    } else jsonArray2 = null
                    row2start = 150
                } else if (150 <= startDay && 199 >= startDay) {
                    file2 = file1 + "151_200.json"
                    jsonArray1 = JsonAssetManager.getJsonMap(context, file2)[file2] as JSONArray?
                    if (endDay >= 200) {
                        file2 = file1 + "201_250.json"
                        jsonArray2 = JsonAssetManager.getJsonMap(context, file2)[file2] as JSONArray?
                    } else jsonArray2 = null
                    row2start = 200
                } else if (200 <= startDay && 249 >= startDay) {
                    file2 = file1 + "201_250.json"
                    jsonArray1 = JsonAssetManager.getJsonMap(context, file2)[file2] as JSONArray?
                    if (endDay >= 250) {
                        file2 = file1 + "251_294.json"
                        jsonArray2 = JsonAssetManager.getJsonMap(context, file2)[file2] as JSONArray?
                    } else jsonArray2 = null
                    row2start = 250
                } else if (250 <= startDay && 294 >= startDay) {
                    file2 = file1 + "251_294.json"
                    jsonArray1 = JsonAssetManager.getJsonMap(context, file2)[file2] as JSONArray?
                    jsonArray2 = null
                    // The last file has no successor, and 300 is above any day reached after the
                    // clamp, so every day in this bucket reads jsonArray1.
                    row2start = 300
                } else {
                    // Reached only when startDay is below 1, which comes from a negative week. The
                    // loop then adds nothing and an empty list is emitted.
                    jsonArray1 = null
                    jsonArray2 = null
                    row2start = 0
                }
                tipsCache = mutableListOf()
                for (i in startDay..endDay) {
                    // Days from row2start on are read from jsonArray2 at index i - row2start; in
                    // the week 14 example, days 100..105 read indices 0..5.
                    if (i >= row2start && jsonArray2 != null) {
                        val jsonObject = jsonArray2.optJSONObject(i - row2start)
                        // A null row, for example an index past the array's end, skips the day
                        // instead of adding an entry.
                        val tips = jsonObject?.optString("tips_ar") ?: continue
                        tipsCache.add(tips)
                        continue
                    }
                    if (jsonArray1 == null) {
                        continue
                    }
                    // Turns the day into an index in jsonArray1. With row2start 50 the index is i
                    // - 1, so day 1 reads index 0. Otherwise it is i - (row2start - 50), so day 99
                    // with row2start 100 reads index 49 of 51_100.
                    val aInt = i - row2start + 50
                    val jsonObject = jsonArray1.optJSONObject(aInt - if (row2start == 50) 1 else 0)
                    val tips = jsonObject?.optString("tips_ar") ?: continue
                    tipsCache.add(tips)
                }
                if (tipsCache.isNotEmpty()) {
                    PregnancyTips.tipsCache.put(startDay, tipsCache)
                }
                it.onNext(tipsCache)
            }
        }
    }
}
