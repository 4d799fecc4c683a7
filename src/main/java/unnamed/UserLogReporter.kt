/*
 * Reports user actions to an HTTP log collector as GET query parameters. Each public report method
 * names an action and passes its ids to sendLog. sendLog builds the URL from a configurable root,
 * adds fixed app, time, user and device fields plus only the non-null optional ones, and enqueues
 * the request on a lazily built OkHttp client. Nothing is sent when App.api.session.mySelf or its
 * id is null.
 */
package unnamed

import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.getAndroidId
import com.meltatec.teflylife.data.model.id
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object UserLogReporter {

    /**
     * Returns this same singleton object; there is no separate instance.
     */
    val instance: UserLogReporter get() = this


    /**
     * Built on the first send, with 30-second connect, read and write timeouts.
     */
    private val httpClient by lazy{
        OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
    }

    /**
     * Read once on first use and reused for every later report.
     */
    private val devId by lazy {
        getAndroidId(App.localizedResources)
    }
    //用户下拉刷新
    fun reportDownFresh(catgId: String) {
        sendLog("downFresh", catgId = catgId)
    }

    //主动收藏
    fun reportCollect(docId: String?, docType: String?) {
        sendLog("collect", docId = docId, docType = docType)
    }

    //上传的文章信息
    fun reportUpLoad(catgId: String) {
        sendLog("upLoad", catgId = catgId)
    }

    //不喜欢
    fun reportDisLike(docId: String?, docType: String?) {
        sendLog("disLike", docId = docId, docType = docType)
    }

    //主动点赞
    fun reportLike(docId: String?, docType: String?) {
        sendLog("like", docId = docId, docType = docType)
    }

    //主动分享
    fun reportShare(docId: String?, docType: String?) {
        sendLog("share", docId = docId, docType = docType)
    }

    //主动点击
    fun reportClick(docId: String?, docType: String?) {
        sendLog("click", docId = docId, docType = docType)
    }

    //主动搜索文章
    fun reportSearch(keyword: String) {
        sendLog("search", kword = keyword)
    }

    //添加评论
    fun reportComment(docId: String?, docType: String?) {
        sendLog("comment", docId = docId, docType = docType)
    }


    /**
     * The pattern gives 14 digits: a four-digit year, then two digits each for month, day, 24-hour
     * hour, minute and second, in the default time zone.
     */
    private val sdf by lazy { SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA) }

    private fun sendLog(
        action: String,
        catgId: String? = null,
        docId: String? = null,
        docType: String? = null,
        kword: String? = null,
        recomId: String? = null,
        searchId: String? = null
    ) {
        // The whole send is skipped when no user id is available, so reports made before that
        // point are simply lost.
        App.api.session.mySelf?.id?.let { userId ->
            // The collector's root is a setting (teflylife.log.url), the given host by default.
            val url = HttpUrl.parse(System.getProperty("teflylife.log.url", "http://logs.example:8115/"))!!.newBuilder()
                .addPathSegments("user/log/collect.do")
                .apply {
                    addQueryParameter("app", "7")
                    // The timestamp is taken when the URL is built, not when the request is
                    // delivered.
                    addQueryParameter("acTime", currentTime())
                    addQueryParameter("action", action)
                    addQueryParameter("userId", userId)
                    addQueryParameter("devid", devId)
                    addQueryParameter("devType", "Android")

                    // Optional parameters are added only when non-null, so absent fields never
                    // appear as empty values.
                    if (catgId != null) addQueryParameter("catgId", catgId)
                    if (docId != null) addQueryParameter("docId", docId)
                    if (docType != null) addQueryParameter("docType", docType)
                    if (kword != null) addQueryParameter("kword", kword)
                    if (searchId != null) addQueryParameter("searchId", searchId)
                    if (recomId != null) addQueryParameter("recomId", recomId)

                }
                .build()
            // Sent asynchronously and the response is discarded, so a failed send is dropped
            // without retry or any sign to the caller.
            httpClient.newCall(Request.Builder().url(url).build()).enqueue(object : Callback{
                override fun onFailure(call: Call, e: IOException) {
                }
                override fun onResponse(call: Call, response: Response) {
                    // Closing the response releases its connection; the body is never read.
                    response.close()
                }
            })
        }

    }


    private fun currentTime(): String {
        // Formats the current wall-clock time with the shared lazy pattern above.
        return sdf.format(Date(System.currentTimeMillis()))

    }
}
