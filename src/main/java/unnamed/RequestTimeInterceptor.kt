/*
 * An OkHttp interceptor that times each request as it passes down the rest of the chain, and
 * reports failed or slow calls to analytics. intercept notes a start time and proceeds. If that
 * throws, it logs the error, sends a bad_http_request event of type exception, and rethrows. On
 * success it turns the elapsed nanoseconds into milliseconds. Above the configured threshold it
 * sends a took_long_time event with the host, path, method and query.
 */
package unnamed

import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppUpdateConfig
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.utils.DebugLog
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

class RequestTimeInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val url = request.url()
        // nanoTime is monotonic, so changes to the wall clock cannot distort the elapsed time.
        val startTimeNs = System.nanoTime()
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            DebugLog.verbose(TAG, "Exception")
            DebugLog.logException(e)
            AnalyticsTracker.logEventWithArguments(
                App.instance,
                AnalyticsEvent.bad_http_request,
                Argument("type", "exception"),
                Argument("host", url.host()),
                Argument("path", url.encodedPath()),
                Argument("error", e.message ?: ""),
                Argument("method", request.method()),
                Argument("params", url.encodedQuery() ?: "")
            )
            // Rethrowing keeps the failure visible to the caller after it has been reported.
            throw e
        }
        // toMillis truncates, so 1,500,999,999 ns becomes 1500 ms.
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTimeNs)
        // The check is strictly greater, so a call taking exactly the threshold is not reported.
        if (tookMs > AppUpdateConfig.instance.badRequestTimeThreshold) {
            AnalyticsTracker.logEventWithArguments(
                App.instance,
                AnalyticsEvent.bad_http_request,
                Argument("type", "took_long_time"),
                Argument("tookMs", tookMs.toString()),
                Argument("host", url.host()),
                Argument("path", url.encodedPath()),
                Argument("method", request.method()),
                Argument("params", url.encodedQuery() ?: "")
            )
        }

        DebugLog.verbose(TAG, "$url, tookMs: $tookMs")
        return response
    }

    companion object {
        private const val TAG = "RequestTimeInterceptor"
    }
}
