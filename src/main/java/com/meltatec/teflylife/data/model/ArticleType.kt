/*
 * Enumerates article categories; name() yields each lowercase constant exactly as written.
 */
package com.meltatec.teflylife.data.model

enum class ArticleType {
    article, pregnancy,
    food,
    pregnancy_food,
    hotspot, repository,
    food_reminder,
    pregnancy_tips,
    today_series,
    baby_story
}
