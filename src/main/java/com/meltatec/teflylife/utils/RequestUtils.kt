/*
 * Connects Retrofit calls and RxJava observables to plain callbacks that receive either the body
 * or an integer code with a message. The main path, subscribeInternal, checks connectivity when it
 * is given a context and maps each Response through ResponseMapper. It runs the work on the io
 * scheduler, delivers results on the main thread and ties the subscription to a BaseActivity's
 * lifecycle. It also turns throwables into codes (-2, -3 or the ApiError's own) and can show a
 * cancelable LoadingDialog that is dismissed when the stream ends. subscribeSimple applies the
 * same codes to an observable as it is, getDataOrNull and toResult wait for a Call on the calling
 * thread, and the rest builds multipart bodies or forwards under other names.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.meltatec.teflylife.utils

import android.content.Context
import android.widget.Toast
import com.meltatec.teflylife.App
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
    // execute() blocks the calling thread until the call finishes; any Exception it throws is
    // logged and turns into a null response.
    val response = try {
        execute()
    } catch (e: Exception) {
        DebugLog.logException(e)
        null
    }
    return if (response == null) {
        SimpleResult(null, false)
    } else {
        // A successful response whose body is null also gives (null, false), which callers cannot
        // tell apart from a failure.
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

fun <T> Observable<Response<T>>.subscribeWithContext(
    context: Context?,
    success: (response: T) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
    onComplete: (() -> Unit)? = null
) {
    subscribeInternal(true, context, success, onError, onComplete)
}

fun <T> Observable<Response<T>>.subscribe(
    success: (response: T) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
    onComplete: (() -> Unit)? = null,
    onFailure: (() -> Unit)? = null
) {
    // Example: with both onError and onFailure set, a -3 error calls onError(-3, message) and then
    // onFailure(). Without onFailure, onError is passed on unchanged and may be null.
    val failureHandle: ((Int, String) -> Unit)? = if (onFailure == null) onError else { code, message ->
        onError?.invoke(code, message)
        onFailure()
    }
    subscribeInternal(false, null, success, failureHandle, onComplete)
}

// showLoading 为 true 且有 context 时显示可取消的加载框, 取消时回调 onComplete
fun <T> Observable<Response<T>>.subscribeInternal(
    showLoading: Boolean,
    context: Context?,
    success: (response: T) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
    onComplete: (() -> Unit)? = null
) {

    // With a context and no connection, only onError(-3, ...) runs: nothing is subscribed, no
    // dialog appears, and success and onComplete are never called. With a null context this check
    // is skipped.
    if (context != null) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            onError?.invoke(-3, StringUtils.getString(R.string.default_http_error_message))
            return
        }
    }

    // Declared before subscribing so that the doFinally action can capture it; it is filled in
    // only after subscribe returns, when the dialog is built below.
    var loadingRef: LoadingDialog? = null
    // Wraps the caller's onError so that anything thrown inside it is printed instead of being
    // passed back into the RxJava error path.
    val errorHandle: (errorCode: Int, errorMessage: String) -> Unit = { errorCode, errorMessage ->
        try {
            onError?.invoke(errorCode, errorMessage)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    // flatMap with ResponseMapper turns each Response<T> into items of type T. subscribeOn moves
    // that work to the io scheduler, and observeOn delivers the callbacks on the main thread.
    // doFinally dismisses the dialog on success, on error or on disposal.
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
            // ApiError keeps its own code; a null message falls back to the generic unknown-error
            // text.
            val errorMessage = e.message ?: StringUtils.getString(R.string.unknown_error)
            errorHandle(e.code, errorMessage)
        } else if (e is UnknownHostException) {
            // UnknownHostException is a subclass of IOException, so this check must stay ahead of
            // the IOException branch; placed below it, a DNS failure would get -2 instead of -3.
            val errorMessage = StringUtils.getString(R.string.default_http_error_message)
            errorHandle(-3, errorMessage)
        } else if (e is IOException) {
            DebugLog.verbose("simpleSubscribe", "${e.message} ")
            // A case-sensitive substring match on the message; a null message or any other
            // IOException, such as a socket timeout, gives -2.
            if (e.message?.contains("unexpected end of stream on Connection") == true) {
                errorHandle(-3, StringUtils.getString(R.string.default_http_error_message))
            } else {
                errorHandle(-2, StringUtils.getString(R.string.unknown_error))
            }
        } else {
            // Any non-IO throwable gives -2, and that includes one thrown from the success
            // callback, because RxJava reroutes an exception from onNext to the error consumer.
            errorHandle(-2, StringUtils.getString(R.string.unknown_error))
        }
    }, CompleteLogger, SubscribeLogger)

    // The dialog is created after subscribing; any failure to build or show it is logged, and the
    // request goes on without it.
    if (showLoading && context != null) {
        try {
            LoadingDialog(context).apply {
                loadingRef = this
                setCancelable(true)
                // A back press cancels the dialog and calls onComplete. The plain dismiss from
                // doFinally does not fire this listener, so onComplete runs only when the user
                // cancels.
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
 * Subscribes to the observable as it is: no scheduler change, no ResponseMapper, no connectivity
 * check, no dialog and no lifecycle binding, so the caller must have prepared the observable. The
 * error-to-code mapping below repeats the one in subscribeInternal, and the two must be kept in
 * step.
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
fun <T> Call<T>.getDataOrNull(): T? {
    // Blocks like toResult, but a 401 is not told apart from any other failure.
    val response = try {
        execute()
    } catch (e: Exception) {
        DebugLog.logException(e)
        null
    }
    // The ?. turns a null response from the catch into false, so that case also returns null.
    return if (response?.isSuccessful == true) {
        response.body()
    } else null
}

/**
 * The top-level createImagePart(File, String) and the extension below would both compile to the
 * same static JVM signature, because an extension's receiver becomes its first parameter; the
 * JvmName keeps them from clashing.
 */
@JvmName("createImagePartOf")
fun createImagePart(file: File, name: String): MultipartBody.Part = file.createImagePart(name)

//上传图片image/*
fun File.createImagePart(name: String):MultipartBody.Part {
    // The part's body is the file itself, read when the request is written. Example:
    // createImagePart("avatar") on /tmp/a.jpg gives form field avatar with filename a.jpg.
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

// The helpers above under the other names and argument names that their callers use. A
// Response observable goes through ResponseMapper; a plain observable is already mapped.

/** A call whose body comes back directly, waited for on this thread: null on an error. */
fun <T> Observable<T>.getDataOrNull(): T? = try {
    // Waits on the calling thread for the first item. An empty observable throws
    // NoSuchElementException, which is logged and returns null like any other error.
    blockingFirst()
} catch (e: Exception) {
    DebugLog.logException(e)
    null
}

/**
 * A lone lambda is the success handler; a loading dialog is shown, and errors are mapped and then
 * dropped.
 */
fun <T> Observable<Response<T>>.subscribeWithContext(context: Context?, success: (T) -> Unit) =
    subscribeInternal(true, context, success)

fun <T> Observable<Response<T>>.subscribeWithContext(
    context: Context?,
    success: (T) -> Unit,
    onError: (errorCode: Int, errorMessage: String) -> Unit
) = subscribeInternal(true, context, success, onError)

// The success handler comes last, so a trailing lambda is never taken for an error handler.
fun <T> Observable<Response<T>>.subscribeWithContext(
    context: Context?,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
    onSuccess: ((T) -> Unit)? = null,
    onFailed: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
    onNext: ((T) -> Unit)? = null
) = subscribeInternal(true, context, onNext ?: onSuccess ?: {}, onError ?: onFailed)

/**
 * Same JVM-signature clash as with createImagePartOf: this form and the extension above would both
 * become subscribeWithContext(Observable, Context, Function1, Function2).
 */
@JvmName("subscribeWithContextOf")
fun <T> subscribeWithContext(
    observable: Observable<Response<T>>,
    context: Context?,
    success: (T) -> Unit,
    onError: (errorCode: Int, errorMessage: String) -> Unit
) = observable.subscribeInternal(true, context, success, onError)

/**
 * The named onComplete = null makes this call resolve to the five-parameter version, since only
 * that one has the parameter, instead of back to this overload.
 */
fun <T> Observable<Response<T>>.subscribeInternal(
    showLoading: Boolean,
    context: Context?,
    success: (T) -> Unit,
    onError: (errorCode: Int, errorMessage: String) -> Unit
) = subscribeInternal(showLoading, context, success, onError, onComplete = null)

/**
 * block is passed on as showLoading. The success handler is onSuccess, else onNext, else a no-op,
 * and the error handler is onError, else onFailure. Example: if only onNext and onFailure are
 * given, onNext becomes success and onFailure becomes the error handler.
 */
fun <T> Observable<Response<T>>.subscribeInternal(
    block: Boolean,
    context: Context?,
    onSuccess: ((T) -> Unit)? = null,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
    onNext: ((T) -> Unit)? = null,
    onFailure: ((errorCode: Int, errorMessage: String) -> Unit)? = null
) = subscribeInternal(block, context, onSuccess ?: onNext ?: {}, onError ?: onFailure)

/** A plain observable (already mapped) with the loading, lifecycle and error handling above. */
@JvmName("subscribeMappedInternal")
fun <T> Observable<T>.subscribeInternal(
    onReceive: (T) -> Unit,
    showLoading: Boolean = false,
    context: Context? = null,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null
) = map { Response.success(it) }.subscribeInternal(showLoading, context, onReceive, onError)

/**
 * Only a new name for subscribeInternal; it reports no progress beyond showing the loading dialog.
 */
fun <T> Observable<Response<T>>.subscribeWithProgress(
    showLoading: Boolean,
    context: Context?,
    onReceive: (T) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null
) = subscribeInternal(showLoading, context, onReceive, onError)

/**
 * With no context there is no connectivity check, no dialog and no lifecycle binding; errors are
 * dropped.
 */
fun <T> Observable<Response<T>>.subscribeRequest(success: (T) -> Unit) = subscribeInternal(false, null, success)

fun <T> Observable<Response<T>>.subscribeRequest(
    showLoading: Boolean,
    context: Context?,
    success: (T) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
    onComplete: (() -> Unit)? = null
) = subscribeInternal(showLoading, context, success, onError, onComplete)

/**
 * subscribeResult, subscribeApi and subscribeData behave the same: no dialog, no connectivity
 * check, and errors go to onError.
 */
fun <T> Observable<Response<T>>.subscribeResult(
    success: (T) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null
) = subscribeInternal(false, null, success, onError)

/** The trailing-lambda form: a lone lambda is the success handler. */
fun <T> Observable<Response<T>>.subscribeResult(success: (T) -> Unit) = subscribeInternal(false, null, success)

fun <T> Observable<Response<T>>.subscribeApi(
    success: (T) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null
) = subscribeInternal(false, null, success, onError)

fun <T> Observable<Response<T>>.subscribeData(
    success: (T) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null
) = subscribeInternal(false, null, success, onError)

/**
 * Errors are mapped and then dropped, since no error handler is passed.
 */
fun <T> Observable<Response<T>>.subscribeSilently(success: (T) -> Unit) = subscribeInternal(false, null, success)

fun <T> Observable<Response<T>>.subscribeWithCallbacks(
    success: (T) -> Unit,
    onError: (errorCode: Int, errorMessage: String) -> Unit
) = subscribeInternal(false, null, success, onError)

/**
 * The dialog, the connectivity check and the lifecycle binding all depend on the context: a null
 * context turns off all three.
 */
fun <T> Observable<Response<T>>.subscribe2(
    context: Context? = null,
    onSuccess: (T) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null
) = subscribeInternal(context != null, context, onSuccess, onError)

/** Errors are shown to the user as a toast. */
fun <T> Observable<Response<T>>.subscribeAutoToast(
    success: (T) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null
) = subscribeInternal(false, null, success) { code, message ->
    Toast.makeText(App.instance, message, Toast.LENGTH_SHORT).show()
    // The toast comes first, using App.instance as its context, and then the caller's onError, if
    // there is one, gets the same code and message.
    onError?.invoke(code, message)
}

/**
 * Forwards to subscribeSimple, so none of the scheduling, mapping or dialog handling applies.
 */
fun <T> Observable<T>.subscribeWithError(
    success: (response: T) -> Unit,
    onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null
) = subscribeSimple(success, onError)

/**
 * JvmName for the same reason: this function and the subscribeSimple extension would share the
 * static signature (Observable, Function1, Function1).
 */
@JvmName("subscribeSimpleOf")
fun <T> subscribeSimple(
    observable: Observable<T>,
    success: (response: T) -> Unit,
    fail: ((errorCode: Int, errorMessage: String) -> Unit)? = null
) = observable.subscribeSimple(success, fail)

/** The helpers above with the observable, call or file as the first argument. */
object RequestUtils {

    // These Observable-first forms are member functions of the object, so they need no JvmName;
    // each one forwards to the matching extension.
    fun <T> subscribe(
        observable: Observable<Response<T>>,
        success: (T) -> Unit,
        onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
        onComplete: (() -> Unit)? = null
    ) = observable.subscribeInternal(false, null, success, onError, onComplete)

    fun <T> subscribe(
        observable: Observable<Response<T>>,
        showLoading: Boolean,
        context: Context?,
        success: (T) -> Unit,
        onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null
    ) = observable.subscribeInternal(showLoading, context, success, onError)

    // Success is onNext, else onSuccess, else a no-op; the error handler is onFailure, else
    // onRequestError.
    fun <T> subscribe(
        observable: Observable<Response<T>>,
        onNext: ((T) -> Unit)? = null,
        onSuccess: ((T) -> Unit)? = null,
        onFailure: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
        onRequestError: ((errorCode: Int, errorMessage: String) -> Unit)? = null
    ) = observable.subscribeInternal(false, null, onNext ?: onSuccess ?: {}, onFailure ?: onRequestError)

    // The dialog and the connectivity check apply only when context is not null.
    fun <T> subscribeWithContext(
        observable: Observable<Response<T>>,
        context: Context?,
        success: (T) -> Unit,
        onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
        onComplete: (() -> Unit)? = null
    ) = observable.subscribeInternal(true, context, success, onError, onComplete)

    fun <T> subscribeWithContext(
        observable: Observable<Response<T>>,
        context: Context?,
        success: (T) -> Unit,
        onError: (errorCode: Int, errorMessage: String) -> Unit
    ) = observable.subscribeInternal(true, context, success, onError)

    // onNext takes precedence over success, and onError over error; with neither success handler
    // given, a no-op is used.
    fun <T> subscribeWithContext(
        observable: Observable<Response<T>>,
        context: Context?,
        onNext: ((T) -> Unit)? = null,
        onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
        success: ((T) -> Unit)? = null,
        error: ((errorCode: Int, errorMessage: String) -> Unit)? = null
    ) = observable.subscribeInternal(true, context, onNext ?: success ?: {}, onError ?: error)

    fun <T> subscribeInternal(
        observable: Observable<Response<T>>,
        showLoading: Boolean,
        context: Context?,
        success: (T) -> Unit,
        onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null,
        onComplete: (() -> Unit)? = null
    ) = observable.subscribeInternal(showLoading, context, success, onError, onComplete)

    // A null onSuccess becomes a no-op, so the request is still subscribed and its errors still
    // reach onError.
    fun <T> subscribeInternal(
        observable: Observable<Response<T>>,
        showLoading: Boolean,
        context: Context?,
        onSuccess: ((T) -> Unit)? = null,
        onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null
    ) = observable.subscribeInternal(showLoading, context, onSuccess ?: {}, onError)

    fun <T> subscribeSimple(
        observable: Observable<T>,
        success: (T) -> Unit,
        onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null
    ) = observable.subscribeSimple(success, onError)

    /** An observable that is already mapped and scheduled. */
    fun <T> request(
        observable: Observable<T>,
        success: (T) -> Unit,
        onError: ((errorCode: Int, errorMessage: String) -> Unit)? = null
    ) = observable.subscribeSimple(success, onError)

    // Blocks the calling thread until the call completes.
    fun <T> getDataOrNull(call: Call<T>): T? = call.getDataOrNull()

    // Blocks until the observable's first item arrives; returns null on any error or when the
    // observable is empty.
    fun <T> getDataOrNull(call: Observable<T>): T? = call.getDataOrNull()

    fun <T> toResult(call: Call<T>): SimpleResult<T?> = call.toResult()

    fun createImagePart(file: File, name: String): MultipartBody.Part = file.createImagePart(name)

    fun createVideoPart(file: File, name: String): MultipartBody.Part = file.createVideoPart(name)

    fun toFormDataBody(value: String): RequestBody = value.toFormDataBody()
}
