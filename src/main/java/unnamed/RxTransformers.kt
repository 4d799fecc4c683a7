package unnamed

import com.meltatec.teflylife.utils.DebugLog
import io.reactivex.ObservableTransformer

object RxTransformers {
    /** Logs an error on its way to the subscriber, which still receives it. */
    fun <T> defaultErrorHandler(): ObservableTransformer<T, T> =
        ObservableTransformer { upstream -> upstream.doOnError { DebugLog.logException(it) } }
}
