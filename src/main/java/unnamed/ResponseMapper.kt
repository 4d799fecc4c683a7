/*
 * Turns each Retrofit Response into an Observable that emits the body once on success, or fails
 * with ApiError otherwise. ResponseMapper serves both as a transformer for compose and as the
 * flatMap function, and each response gets its own ResponseSubscriber. On failure, the error body
 * is parsed as BaseResult through the app's Gson to get the server's status and error text. The
 * failure is then logged to analytics with the request URL.
 */
package unnamed

import android.text.TextUtils
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.data.model.BaseResult
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Function
import retrofit2.Response

class ResponseMapper<T> : Function<Response<T>, ObservableSource<T>>, ObservableTransformer<Response<T>, T> {
    override fun apply(upstream: Observable<Response<T>>): ObservableSource<T> = upstream.flatMap(this)


    override fun apply(response: Response<T>): ObservableSource<T> {
        return Observable.create(ResponseSubscriber(response))

    }

    class ResponseSubscriber<T>(private val response: Response<T>) : ObservableOnSubscribe<T> {
        override fun subscribe(it: ObservableEmitter<T>) {
            try {

                // A successful response with a null body also takes the error path: errorBody is
                // then absent, so the result is ApiError(-1, "").
                if(response.isSuccessful && response.body()!=null) {

                    var data = response.body()
                    it.onNext(data!!)
                }else {

                    var error = ""
                    // These defaults stand whenever the error body is empty or fails to parse.
                    var code = -1
                    var errorBody: String ?= null
                    try {
                        errorBody = response.errorBody()?.string()
                    }
                    catch (ex:Exception){
                        DebugLog.logException(ex)
                    }

                    if(!TextUtils.isEmpty(errorBody)){
                        try {

                            val result = App.instance.getGson().fromJson<BaseResult>(errorBody!!, BaseResult::class.java)

                            if(result!=null){
                                error = if(!TextUtils.isEmpty(result.error)) result.error!! else error
                                code = result.status
                            }
                        }
                        catch (ex:Exception){
                            DebugLog.logException(ex)
                        }
                    }

                    val url = runSafelyForResult { response.raw().request().url().toString() }
                    AnalyticsTracker.logServerError(App.appContext, code, url)
                    it.onError(ApiError(code, error))
                }
            } catch (t: Throwable) {
                DebugLog.logException(t)
                val error = StringUtils.getString(R.string.unknown_error)
                // -2 marks an exception thrown while building the result, paired with the
                // localized unknown_error text.
                it.onError(ApiError(-2, error))
            }
            // After onError, the emitter is disposed, so this onComplete takes effect only after a
            // successful onNext.
            it.onComplete()
        }
    }

}
