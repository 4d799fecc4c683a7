/*
 * Kotlin extensions and top-level helpers for Android UI work: showing and hiding the keyboard,
 * setting visibility or selection from a boolean lambda, click throttling through RxBinding,
 * building alert dialogs, unit conversion and starting activities. The runSafely and tryOrNull
 * family catches throwables and logs them through DebugLog instead of rethrowing. Many functions
 * near the end are thin wrappers. The @JvmName ones give Java callers a separate static name,
 * because an extension on Context compiles to a static method that takes the Context first and
 * would otherwise clash.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.meltatec.teflylife.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.crashlytics.android.Crashlytics
import com.meltatec.teflylife.utils.DebugLog
import com.onemenaapp.teflylife.R
import java.util.Date
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.functions.Consumer

fun EditText.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

fun EditText.showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun Context.createAlertBuilder(): androidx.appcompat.app.AlertDialog.Builder {
    return androidx.appcompat.app.AlertDialog.Builder(this)
}

fun View.setSelectedWhen(action: () -> Boolean) {
    this.isSelected = action()
}

/**
 * The lambda runs once, right away, so later changes to its inputs do not update the view.
 */
fun View.setVisibleWhen(action: () -> Boolean) {
    this.visibility = if (action()) View.VISIBLE else View.GONE
}

fun View.setVisibleOrGone(action: () -> Boolean) {
    this.visibility = if (action()) View.VISIBLE else View.GONE
}

/**
 * Runs callback once after the next layout pass, because the listener removes itself before
 * calling it. API 16 and up use removeOnGlobalLayoutListener, and older versions only have
 * removeGlobalOnLayoutListener.
 */
fun View.runWhenLaidOut(callback: () -> Unit) {
    this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this@runWhenLaidOut.viewTreeObserver.removeOnGlobalLayoutListener(this)
            } else {
                this@runWhenLaidOut.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
            callback()
        }
    })
}

/**
 * Inside a BaseActivity the text goes to its snackbar, and any other Context gets a short toast.
 */
fun Context.showMessage(message: String) {
    if (this is BaseActivity) {
        this.showSnackbar(message)
    } else {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Catches any Throwable, errors included, so the caller carries on. The throwable goes to
 * Crashlytics and the debug log, and if that reporting throws, the reporting failure is printed
 * with printStackTrace.
 */
fun runSafely(action: () -> Unit) {
    try {
        action()
    } catch (e: Throwable) {
        try {
            Crashlytics.logException(e)
            DebugLog.printStackTrace(e)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        DebugLog.printStackTrace(e)
    }
}

/**
 * A null result means that action threw or itself gave null.
 */
fun <T> runSafelyForResult(action: () -> T): T? {
    return try {
        action()
    } catch (e: Throwable) {
        DebugLog.printStackTrace(e)
        null
    }
}

/**
 * Uses the scaled density, so the result follows the font size setting as well as the screen
 * density.
 */
fun Context.spToPx(sp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
}

/**
 * The action is called once for each view, so a lambda with side effects runs once per element.
 */
fun <T: View> Array<T>.setAllSelected(action: () -> Boolean) {
    forEach { it.setSelectedWhen(action) }
}

/**
 * This is the opposite of setGoneWhen: true gives INVISIBLE, which keeps the view's space in the
 * layout, and false shows the view.
 */
fun View.setInvisibleWhen(action: () -> Boolean) {
    this.visibility = if (action()) View.INVISIBLE else View.VISIBLE
}

fun <T: View> Array<T>.setAllInvisible(action: () -> Boolean) {
    forEach { it.setInvisibleWhen(action) }
}

/**
 * OK passes url to AppNavigator.startExternalLink with the same context, and Cancel only closes
 * the dialog.
 */
fun showGoToAppDialog(context: Context, url: String) {
    context.createAlertBuilder().apply {
        setMessage(R.string.go_to_other_app_tip)
        setPositiveButton(R.string.ok) {_, _ ->
            AppNavigator.startExternalLink(context, url)
        }
        setNegativeButton(R.string.cancel, null)
        show()
    }
}

fun <T: Activity> Context.startActivityOf(clazz: Class<T>) {
    val intent = Intent(this, clazz)
    this.startActivity(intent)
}

/**
 * With displayMetrics.density 2.0, 8dp gives 16px. The result is a Float and is not rounded.
 */
fun Context.dpToPx(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
}

/**
 * A non-null title is set as the dialog's message text, not its title bar, and null returns a
 * plain builder.
 */
fun Context.createAlertBuilderWithTitle(title: String?): androidx.appcompat.app.AlertDialog.Builder {
    return createAlertBuilder().apply {
        if (title != null) {
            setMessage(title)
        }
    }
}

/**
 * Returns a builder that is not yet shown and has only an OK button. The ok lambda, if given, runs
 * when OK is tapped, and the caller must still call show().
 */
fun Context.createMessageDialog(message: String, ok: (() -> Unit)? = null): androidx.appcompat.app.AlertDialog.Builder {
    return androidx.appcompat.app.AlertDialog.Builder(this).apply {
        setMessage(message)
        setPositiveButton(R.string.ok) {_, _ ->
            ok?.invoke()
        }
    }
}

/**
 * Index 0 is the width and index 1 the height, both in pixels.
 */
fun Context.getScreenSize(): IntArray {
    return resources.let {
        val displayMetrics = it.displayMetrics
        intArrayOf(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }
}

/**
 * Adds only OK and Cancel buttons, with no message, and does not show the dialog; the caller adds
 * the text and calls show().
 */
fun Context.createConfirmDialog(ok: () -> Unit, cancel: (() -> Unit)? = null): androidx.appcompat.app.AlertDialog.Builder {
    val builder = androidx.appcompat.app.AlertDialog.Builder(this)
    builder.setPositiveButton(R.string.ok) {_, _ ->
        ok()
    }
    builder.setNegativeButton(R.string.cancel) {_, _ ->
        cancel?.invoke()
    }
    return builder
}

fun <T: View> Array<T>.setAllGone(action: () -> Boolean) {
    forEach { it.setGoneWhen(action) }
}

/**
 * Each view is throttled on its own. Clicks on one view at 0, 300 and 700 ms run action at 0 and
 * 700 ms, while a click on another view at 300 ms still runs. Stream errors are logged and
 * completion does nothing.
 */
fun <T: View> Array<T>.setOnThrottledClickAll(action: (T) -> Unit) {
    forEach { view ->
        RxView.clicks(view)
            .throttleFirst(600, TimeUnit.MILLISECONDS)
            .subscribe(Consumer { action(view) }, ConsumerAdapter { DebugLog.printStackTrace(it as Throwable) }, NoOpRunnable)
    }
}

/**
 * Unlike the create functions, this shows the dialog at once, and Cancel just closes it.
 */
fun AlertDialog.Builder.showWithOkAction(okAction: () -> Unit) {
    this.setPositiveButton(R.string.ok) {_, _ ->
        okAction()
    }
    this.setNegativeButton(R.string.cancel, null)
    this.show()
}

/**
 * Reads Settings.Secure.ANDROID_ID through this context's ContentResolver.
 */
fun Context.getAndroidId(): String {
    return Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
}

/**
 * True gives GONE, which also removes the view's space from the layout, and false gives VISIBLE.
 */
fun View.setGoneWhen(action: () -> Boolean) {
    this.visibility = if (action()) View.GONE else View.VISIBLE
}

/**
 * Errors reaching the subscriber are cast to Throwable and logged. The Disposable from subscribe
 * is not returned, so the caller cannot cancel the stream through this function.
 */
fun View.setOnThrottledClick(action: (View) -> Unit) {
    // Further clicks within 600 ms of a handled one are ignored
    RxView.clicks(this)
        .throttleFirst(600, TimeUnit.MILLISECONDS)
        .subscribe(Consumer { action(this) }, ConsumerAdapter { DebugLog.printStackTrace(it as Throwable) }, SilentRunnable)
}

/**
 * When case is false the view's click listener is cleared, so the view stops reacting to clicks.
 */
fun View.setOnClickIf(case: Boolean, action: (View) -> Unit) {
    if (case) {
        this.setOnThrottledClick(action)
    } else {
        this.setOnClickListener(null)
    }
}

/**
 * Null and empty text both hide the view with GONE, and any other text shows it.
 */
fun TextView.setTextOrHide(text: CharSequence?) {
    this.text = text
    setGoneWhen { TextUtils.isEmpty(text) }
}

fun Float?.nullToZero(): Float {
    return this ?: 0f
}

/**
 * Does nothing for a null dialog or one that is not showing, and anything dismiss throws is caught
 * by runSafely.
 */
fun dismissSafely(dialog: Dialog?) {
    runSafely {
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }
}

/**
 * The DateTime holds the same instant in Joda's default time zone.
 */
fun Date.toDateTime(): DateTime {
    return DateTime(this)
}

/**
 * A null list counts as size 0, so null.isSizeBelow(1) is true, while a two-item list gives
 * isSizeBelow(2) false.
 */
fun <T> List<T>?.isSizeBelow(count: Int): Boolean {
    return (this?.size ?: 0) < count
}

/**
 * Routes to the snackbar or a toast in the same way as showMessage, but takes a string resource
 * id.
 */
fun Context.showToast(resId: Int) {
    if (this is BaseActivity) {
        this.showSnackbar(resId)
    } else {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Named dpToPxOf for Java, because Context.dpToPx compiles to the same static signature.
 */
@JvmName("dpToPxOf")
fun dpToPx(context: Context, dp: Float): Float = context.dpToPx(dp)

@JvmName("createAlertBuilderOf")
fun createAlertBuilder(context: Context): AlertDialog.Builder = context.createAlertBuilder()

fun Context.createAlertBuilder(title: String?): AlertDialog.Builder = createAlertBuilderWithTitle(title)

@JvmName("createAlertBuilderWithTitleOf")
fun createAlertBuilderWithTitle(context: Context, title: String?): AlertDialog.Builder =
    context.createAlertBuilderWithTitle(title)

fun Context.createConfirmDialog(ok: () -> Unit): AlertDialog.Builder = createConfirmDialog(ok, null)

@JvmName("createConfirmDialogOf")
fun createConfirmDialog(context: Context, yesCallback: () -> Unit, noCallback: (() -> Unit)? = null): AlertDialog.Builder =
    context.createConfirmDialog(yesCallback, noCallback)

/**
 * Dialog?.dismissSafely compiles to a static dismissSafely(Dialog) method, which is why it needs
 * its own JVM name.
 */
@JvmName("dismissSafelyOf")
fun Dialog?.dismissSafely() = dismissSafely(this)

fun Dialog?.safeDismiss() = dismissSafely(this)

@JvmName("setOnThrottledClickOf")
fun setOnThrottledClick(view: View, action: (View) -> Unit) = view.setOnThrottledClick(action)

fun View.setThrottledClick(action: (View) -> Unit) = setOnThrottledClick(action)

fun View.singleClick(action: (View) -> Unit) = setOnThrottledClick(action)

/**
 * Copies the vararg views into an array and throttles each view separately.
 */
@JvmName("setOnThrottledClickAllOf")
fun setOnThrottledClickAll(vararg views: View, action: (View) -> Unit) = arrayOf(*views).setOnThrottledClickAll(action)

@JvmName("showToastOf")
fun showToast(context: Context, resId: Int) = context.showToast(resId)

@JvmName("showMessageOf")
fun showMessage(context: Context, message: String) = context.showMessage(message)

@JvmName("setGoneWhenOf")
fun setGoneWhen(view: View, action: () -> Boolean) = view.setGoneWhen(action)

fun View.goneWhen(action: () -> Boolean) = setGoneWhen(action)

fun View.visibleWhen(action: () -> Boolean) = setVisibleWhen(action)

@JvmName("setInvisibleWhenOf")
fun setInvisibleWhen(view: View, action: () -> Boolean) = view.setInvisibleWhen(action)

@JvmName("setAllInvisibleOf")
fun setAllInvisible(vararg views: View, action: () -> Boolean) = arrayOf(*views).setAllInvisible(action)

@JvmName("setAllInvisibleIn")
fun setAllInvisible(views: Array<out View>, action: () -> Boolean) = views.forEach { it.setInvisibleWhen(action) }

@JvmName("setAllSelectedIn")
fun setAllSelected(views: Array<out View>, action: () -> Boolean) = views.forEach { it.setSelectedWhen(action) }

@JvmName("getAndroidIdOf")
fun getAndroidId(context: Context): String = context.getAndroidId()

@JvmName("getScreenSizeOf")
fun getScreenSize(context: Context): IntArray = context.getScreenSize()

@JvmName("showGoToAppDialogOn")
fun Context.showGoToAppDialog(url: String) = showGoToAppDialog(this, url)

@JvmName("startActivityOfClass")
fun <T: Activity> startActivityOf(context: Context, clazz: Class<T>) = context.startActivityOf(clazz)

/**
 * The reified form lets callers write startActivityOf<SomeActivity>() without passing a Class.
 */
inline fun <reified T: Activity> Context.startActivityOf() = startActivityOf(T::class.java)

/** Starts T with an intent that [init] fills in. */
inline fun <reified T: Activity> Context.startActivity(init: Intent.() -> Unit = {}) {
    startActivity(Intent(this, T::class.java).apply(init))
}

/**
 * The requestCode comes back in this activity's onActivityResult, and init can add extras before
 * the launch.
 */
inline fun <reified T: Activity> Activity.startActivityForResult(requestCode: Int, init: Intent.() -> Unit = {}) {
    startActivityForResult(Intent(this, T::class.java).apply(init), requestCode)
}

fun catchError(action: () -> Unit) = runSafely(action)

/**
 * Unlike runSafely, this only writes to the debug log and sends nothing to Crashlytics. A null
 * result may also come from action itself.
 */
inline fun <T> tryOrNull(action: () -> T?): T? = try {
    action()
} catch (e: Throwable) {
    DebugLog.printStackTrace(e)
    null
}

/**
 * Each read builds a new builder, so two reads never share buttons or text.
 */
val Context.nashAlertDialog: AlertDialog.Builder get() = createAlertBuilder()
