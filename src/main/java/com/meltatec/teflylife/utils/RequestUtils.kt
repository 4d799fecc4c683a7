package com.meltatec.teflylife.utils

import android.content.Context
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.dismissSafely
import com.meltatec.teflylife.ui.common.LoadingDialog
import com.onemenaapp.teflylife.R
import java.io.File
import java.io.IOException
import java.net.UnknownHostException
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Action
import unnamed.ApiError
import io.reactivex.Observable
import unnamed.ResponseMapper
import io.reactivex.functions.Consumer
import retrofit2.Call
import okhttp3.MediaType
import okhttp3.MultipartBody
import unnamed.bindLifecycle
import okhttp3.RequestBody
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.Response

/**
 * The flag is true only when code() returns 401. An exception, or any other response that fails isSuccessful(),
 * gives (null, false).
 */
fun <T> Call<T>.toResult(): SimpleResult<T?> {
    val response = try {
        execute()
    } catch (e: Exception) {
        DebugLog.logException(e)
        null
    }
    return if (response == null) {
        SimpleResult(null, false)
    } else {
        when {
            response.isSuccessful -> {
                SimpleResult(response.body(), false)
            }

            response.code() == 401 -> {
                SimpleResult(null, true)
            }
            else -> {
                SimpleResult(null, false)
            }
        }
    }
}

fun <T> Observable<Response<T?>>.subscribeWithContext(
    context: Context?,
    success: (response: T?) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
    onComplete: (() -> Unit)? = null
) {
    subscribeInternal(true, context, success, onError, onComplete)
}

fun <T> Observable<Response<T?>>.subscribe(
    success: (response: T?) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
    onComplete: (() -> Unit)? = null
) {
    subscribeInternal(false, null, success, onError, onComplete)
}

// showLoading 为 true 且有 context 时显示可取消的加载框, 取消时回调 onComplete
fun <T> Observable<Response<T?>>.subscribeInternal(
    showLoading: Boolean,
    context: Context?,
    success: (response: T?) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
    onComplete: (() -> Unit)? = null
) {

    // Without a network, no request is made and onError gets -3. With no context, this check is
    // skipped.
    if (context != null) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            onError?.invoke(-3, StringUtils.getString(R.string.default_http_error_message))
            return
        }
    }

    var loadingRef: LoadingDialog? = null
    // Exceptions thrown by the caller's onError are caught and printed, so they never escape the
    // error consumer.
    val errorHandle: (errorCode: Int, errorMessage: String) -> Unit = { errorCode, errorMessage ->
        try {
            onError?.invoke(errorCode, errorMessage)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    // The dismiss action reads loadingRef when it runs, so it sees the dialog that is created
    // below.
    val observable = this.flatMap(ResponseMapper())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally(Action { loadingRef?.dismissSafely() })

    (context as? BaseActivity)?.let { bindLifecycle(observable, it) }

    // Error codes: ApiError keeps its own code; unknown host and "unexpected end of stream" give -3;
    // everything else gives -2.
    observable.subscribe(Consumer { response ->
        success(response)
    }, Consumer<Throwable> { e ->
        if (e is ApiError) {
            val errorMessage = e.message ?: StringUtils.getString(R.string.unknown_error)
            errorHandle(e.code, errorMessage)
        } else if (e is UnknownHostException) {
            val errorMessage = StringUtils.getString(R.string.default_http_error_message)
            errorHandle(-3, errorMessage)
        } else if (e is IOException) {
            DebugLog.verbose("simpleSubscribe", "${e.message} ")
            if (e.message?.contains("unexpected end of stream on Connection") == true) {
                errorHandle(-3, StringUtils.getString(R.string.default_http_error_message))
            } else {
                errorHandle(-2, StringUtils.getString(R.string.unknown_error))
            }
        } else {
            errorHandle(-2, StringUtils.getString(R.string.unknown_error))
        }
    }, CompleteLogger, SubscribeLogger)

    // The dialog is shown after subscribing. onComplete is called only when the user cancels this
    // dialog.
    if (showLoading && context != null) {
        try {
            LoadingDialog(context).apply {
                loadingRef = this
                setCancelable(true)
                setOnCancelListener {
                    onComplete?.invoke()
                }
                show()
            }
        } catch (e: Throwable) {
            DebugLog.logException(e)
        }
    }
}

/**
 * Uses the same error codes as subscribeInternal, but with no network check, loading dialog or
 * lifecycle binding.
 */
fun <T> Observable<T>.subscribeSimple(
    success: (response: T) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
) {

    val errorHandle: (errorCode: Int, errorMessage: String) -> Unit = { errorCode, errorMessage ->
        try {
            onError?.invoke(errorCode, errorMessage)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    subscribe(Consumer { response ->
        success(response)
    }, Consumer<Throwable> { e ->
        if (e is ApiError) {
            val errorMessage = e.message ?: StringUtils.getString(R.string.unknown_error)
            errorHandle(e.code, errorMessage)
        } else if (e is UnknownHostException) {
            val errorMessage = StringUtils.getString(R.string.default_http_error_message)
            errorHandle(-3, errorMessage)
        } else if (e is IOException) {
            DebugLog.verbose("simpleSubscribe", "${e.message} ")
            if (e.message?.contains("unexpected end of stream on Connection") == true) {
                errorHandle(-3, StringUtils.getString(R.string.default_http_error_message))
            } else {
                errorHandle(-2, StringUtils.getString(R.string.unknown_error))
            }
        } else {
            errorHandle(-2, StringUtils.getString(R.string.unknown_error))
        }
    })
}

/**
 * Null on an exception, when isSuccessful() is false, or when the body itself is null.
 */
fun <T> Call<T?>.getDataOrNull(): T? {
    val response = try {
        execute()
    } catch (e: Exception) {
        DebugLog.logException(e)
        null
    }
    return if (response?.isSuccessful == true) {
        response.body()
    } else null
}

//上传图片image/*
fun File.createImagePart(name: String):MultipartBody.Part {
    val requestBody = RequestBody.create(MediaType.parse("image/*"), this)
    return MultipartBody.Part.createFormData(name, this.name, requestBody)
}

//上传视频video/*
fun File.createVideoPart(name: String): MultipartBody.Part {
    val requestBody = RequestBody.create(MediaType.parse("video/*"), this)
    return MultipartBody.Part.createFormData(name, this.name, requestBody)
}

//上传String
fun String.toFormDataBody(): RequestBody {
    return RequestBody.create(MediaType.parse("form-data"), this)
}
