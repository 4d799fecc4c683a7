/*
 * Builds the argument arrays and bundles passed to analytics, and adds an extension for logging an
 * event together with those arguments.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Article

/** Analytics arguments of the article search: the keyword, or the opened article, and the source. */
object ArticleAnalytics {
    fun create(keyword: String, source: String): Array<Argument> =
        arrayOf(Argument("keyword", keyword), Argument("source", source))

    /**
     * A null article id is logged as the empty string, so the article_id argument is always
     * present.
     */
    fun create(article: Article, source: String): Array<Argument> =
        arrayOf(Argument("article_id", article.id ?: ""), Argument("source", source))
}

/** A one-entry analytics bundle: [value] under [key]. */
object AnalyticsBundle {
    /**
     * The value comes first and the key second, so create("42", "id") produces a bundle holding
     * id=42.
     */
    fun create(value: String, key: String): Bundle = Bundle().apply { putString(key, value) }
}

/** logEventWithArguments under the parameter names that the search screens pass. */
fun AnalyticsTracker.logEventWithArguments(context: Context, eventName: AnalyticsEvent, vararg args: Argument) =
    logEventWithArguments(context, eventName, *args)
