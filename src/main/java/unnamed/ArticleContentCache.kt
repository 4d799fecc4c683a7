/*
 * Prefetches article pages and keeps them as complete HTML in a disk cache. cacheArticle runs only
 * on Wi-Fi and passes to cacheArticleContent. That method skips kinds not listed in isCacheable,
 * articles without an id or file, and pages already stored. Otherwise it fetches the body through
 * api and hands it to renderAndCache, which wraps it in the asset template and stores it.
 * getCachedHtml reads a page back under the same key built from the file URL. cacheManger and api
 * are lateinit and must be set before any call reaches them.
 */
package unnamed

import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticleContent
import com.meltatec.teflylife.data.model.ArticleType
import com.meltatec.teflylife.data.model.WrapperBaseResult
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.NetworkUtils
import com.meltatec.teflylife.utils.subscribeResult
import okio.buffer
import okio.source

class ArticleContentCache {

    companion object {
        private const val KEY_ = "ArticleContentCacheManager"
    }

    lateinit var cacheManger: DiskCacheStore

    lateinit var api: Api

    /**
     * Read from the assets only once; while it is null, applyTemplate returns null and
     * renderAndCache stores nothing.
     */
    private var htmlTemplate: String? = null

    /**
     * Writes and reads share this key, so the same URL always maps to one entry. If md5 yields
     * null, callers skip the cache: isCached reports false, and getCachedHtml returns null.
     */
    private fun buildCacheKey(url: String): String? {
        return AppUtils.md5(url)?.let { "tefly_h5_data_$it" }
    }

    private fun isCached(article: Article): Boolean {
        article.file?.let {
            val key = buildCacheKey(it)
            if (key != null) {
                return cacheManger.containsKey(key)
            }
        }
        return false
    }

    fun cacheHtml(url: String, htmlData: String) {
        buildCacheKey(url)?.let {
            cacheManger.put(it, htmlData)
        }
    }

    private fun cacheArticleContent(article: Article) {
        if (!isCacheable(article)) {
            return
        }
        // Loaded here before the id check, so the template is ready when the asynchronous result
        // arrives.
        loadTemplate()
        val id = article.id ?: return
        // The file URL is what getCachedHtml is later called with, so it serves as the cache key
        // input instead of the id.
        val cacheKey = article.file ?: return
        if (isCached(article)) {
            return
        }
        DebugLog.verbose(KEY_, "cache article: {${article.id}, ${article.title}}")
        // Results whose data or content is null are dropped, and nothing is cached for them.
        api.getArticleContent(id)
                .subscribeResult({ result: WrapperBaseResult<ArticleContent> ->
                    result.data?.content?.let {
                        renderAndCache(cacheKey, it)
                    }
                })
    }

    fun applyTemplate(content: String): String? {
        loadTemplate()
        // The article body is inserted at the template's placeholder comment
        return htmlTemplate?.replace("<!--{content insert here }-->", content)
    }

    fun renderAndCache(url: String, content: String): String? {
        val html = applyTemplate(content)
        html?.let {
            cacheHtml(url, it)
        }
        return html
    }

    fun getCachedHtml(url: String): String? {
        DebugLog.verbose(KEY_, "get cache url = $url}")
        return buildCacheKey(url)?.let {
            cacheManger.get(it)
        }
    }

    fun isCacheable(articleItem: Article): Boolean {
        // The kind string is matched against the enum names, and only these seven kinds are
        // prefetched.
        return articleItem.kind == ArticleType.article.name
                || articleItem.kind == ArticleType.food.name
                || articleItem.kind == ArticleType.food_reminder.name
                || articleItem.kind == ArticleType.pregnancy.name
                || articleItem.kind == ArticleType.pregnancy_tips.name
                || articleItem.kind == ArticleType.pregnancy_food.name
                || articleItem.kind == ArticleType.hotspot.name
    }

    private fun loadTemplate() {
        runSafely({
            if (htmlTemplate == null) {
                val html = App.getInstance().assets.open("web/index.html").let {
                    it.source().buffer().let { bufferedSource ->
                        val html = bufferedSource.readUtf8()
                        // Both the buffered source and the underlying asset stream are closed once
                        // the text is read.
                        bufferedSource.close()
                        it.close()
                        html
                    }
                }
                htmlTemplate = html
            }
        })
    }

    fun cacheArticle(article: Article) {
        if (NetworkUtils.isWifiConnected(App.getInstance())) {
            cacheArticleContent(article)
        }
    }

    /**
     * Another name for cacheArticle, so the same Wi-Fi check applies.
     */
    fun saveArticle(article: Article) = cacheArticle(article)
}

/** The article lists' prefetch of each shown article's page, under the names that they call. */
fun Api.recordArticle(article: Article) = App.appComponent.articleStore.cacheArticle(article)

/**
 * Another name for recordArticle.
 */
fun Api.trackArticle(article: Article) = recordArticle(article)
