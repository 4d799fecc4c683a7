/*
 * Groups stateless helpers used across screens: window full-screen flags, keyboard and clipboard
 * access, storage and screen metrics, drawable tinting, MD5 hashing and Base64 decoding, store and
 * package lookups, and date or time pickers. Every function reads what it needs from the Context
 * or Activity it is given and keeps no state of its own. The three date pickers share one pattern:
 * a TimePickerDialog builder with the same strings, colours and wheel style, a callback that
 * dismisses the dialog and hands back a LocalDate, and a show step that only runs when the context
 * is an AppCompatActivity. getTintedDrawable builds on getMutableDrawable, and rateApp builds on
 * openAppInMarket.
 */
package com.meltatec.teflylife.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.text.Html
import android.text.Spanned
import android.util.Base64
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.jzxiang.pickerview.TimePickerDialog
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.utils.ResourceUtils.getString
import com.onemenaapp.teflylife.R

import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.util.regex.Pattern

import org.joda.time.LocalDate

import com.jzxiang.pickerview.listener.OnDateSetListener
import com.jzxiang.pickerview.data.Type

object AppUtils {
    /**
     * Turning on adds the full-screen and keep-screen-on window flags, then combines the decor
     * view's current system UI visibility with hide-navigation, layout and immersive bits using
     * xor, as the API level allows. Turning off clears both window flags and sets visibility to 0,
     * which drops every system UI flag at once.
     */
    fun setFullScreen(activity: Activity, isFullScreen: Boolean) {
        if (isFullScreen) {
            val attrs = activity.window.attributes
            attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            // The attributes object is written back to the window so the changed flags take
            // effect.
            activity.window.attributes = attrs
            val decorView = activity.window.decorView
            var uiOptions = decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LOW_PROFILE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) uiOptions =
                uiOptions xor View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) uiOptions =
                uiOptions xor View.SYSTEM_UI_FLAG_FULLSCREEN
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) uiOptions =
                uiOptions xor View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) uiOptions =
                uiOptions xor View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) uiOptions =
                uiOptions xor View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) uiOptions =
                uiOptions xor View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) uiOptions =
                uiOptions xor View.SYSTEM_UI_FLAG_FULLSCREEN
            decorView.systemUiVisibility = uiOptions
        } else {
            val attrs = activity.window.attributes
            attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
            activity.window.attributes = attrs
            activity.window.decorView.systemUiVisibility = 0
        }
    }

    /**
     * Returns null when external storage is not mounted, and also when the context has no external
     * cache directory.
     */
    fun getExternalCacheDirPath(context: Context): String? {
        return if (isExternalStorageMounted()) {
            context.externalCacheDir?.path
        } else {
            null
        }
    }

    fun isExternalStorageMounted(): Boolean {
        val state = Environment.getExternalStorageState()
        // Only the exact mounted state counts, so a read-only mount or any other state returns
        // false.
        return state != null && state == Environment.MEDIA_MOUNTED
    }

    fun fromHtml(html: String): Spanned {
        // From API 24 the two-argument call with the legacy mode is used; below that, only the
        // one-argument call exists.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    fun isValidPhone(phoneNumber: String): Boolean {
        // Pattern.matches anchors at both ends, so the whole number must match
        // AppConfig.phoneRegex and a partial match returns false.
        return Pattern.matches(AppConfig.phoneRegex, phoneNumber)
    }

    /**
     * Works from any view attached to the window, because only its window token is passed to the
     * input method manager.
     */
    fun hideKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: EditText) {
        // Focus is requested first so the input method has a focused editor to attach to.
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, 0)
    }
    /**
     * Uses the platform TimePickerDialog opening at hour 0, minute 0. The callback runs only when
     * the user confirms, and it receives the hour in the range 0 to 23.
     */
    fun showTimePicker(context: Context, callback: (hour: Int, minute: Int) -> Unit) {
        // Hiển thị TimePickerDialog ở chế độ 24h (set is24HourView = true)
        val timePicker = android.app.TimePickerDialog(
            context,
            { _, hourOfDay, minute ->
                // callback khi người dùng chọn xong
                callback(hourOfDay, minute)
            },
            0, 0,
            true
        )
        timePicker.show()
    }
    fun getMutableDrawable(context: Context, resourceId: Int): Drawable? {
        // A new drawable is built from the constant state and then mutated, so tinting or resizing
        // it does not change other drawables loaded from the same resource. Returns null when the
        // resource cannot be loaded or has no constant state.
        return ContextCompat.getDrawable(context, resourceId)?.constantState?.newDrawable()
            ?.let { DrawableCompat.wrap(it).mutate() }
    }

    fun getNavigationBarHeight(context: Context): Int {
        val resources: Resources = context.resources
        val orientation: Int = resources.configuration.orientation
        // Looks up the system dimension by name and picks the landscape name unless the device is
        // in portrait. getIdentifier returns 0 for an unknown name, so the method returns 0
        // instead of throwing.
        val resourceId: Int =
            resources.getIdentifier(
                if (orientation == Configuration.ORIENTATION_PORTRAIT) "navigation_bar_height" else "navigation_bar_height_landscape",
                "dimen",
                "android"
            )
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    fun getTintedDrawable(context: Context, resourceId: Int, tintColorResId: Int): Drawable? {
        return getMutableDrawable(context, resourceId)?.apply {
            // Bounds are set to the intrinsic size so the caller can draw the drawable without
            // sizing it first.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            DrawableCompat.setTint(this, ContextCompat.getColor(context, tintColorResId))
        }
    }

    fun copyToClipboard(context: Context, content: String) {
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", content)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Returns true only when the device reports neither a permanent menu key nor a hardware back
     * key.
     */
    fun hasNoHardwareMenuKey(activity: Context): Boolean {
        val hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        return !hasMenuKey && !hasBackKey
    }

    /**
     * Decodes the bytes and reads them as UTF-8. The result is null only when that charset is
     * unavailable; in that case the catch prints the stack trace.
     */
    fun decodeBase64(base64: String): String? {
        val contentBytes = Base64.decode(base64, Base64.DEFAULT)
        var result: String? = null
        try {
            result = String(contentBytes, charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return result
    }

    // Free space on the data partition, in megabytes
    fun getAvailableStorageBytes(): Long {
        val dir = Environment.getDataDirectory()
        val dataStatFs =
            StatFs(dir.path)
        val mAvailableBlocks: Long
        val mBlockSize: Long
        // Before API 18 only the int-returning StatFs getters exist, so their values are widened
        // to Long before multiplying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mAvailableBlocks = dataStatFs.availableBlocksLong
            mBlockSize = dataStatFs.blockSizeLong
        } else {
            mAvailableBlocks = dataStatFs.availableBlocks.toLong()
            mBlockSize = dataStatFs.blockSize.toLong()
        }
        // Blocks times block size gives bytes, and integer division by 1024*1024 truncates to
        // whole megabytes. For example, 1000 free blocks of 4096 bytes is 4,096,000 bytes, which
        // yields 3.
        return mAvailableBlocks * mBlockSize / (1024 * 1024)
    }

    fun getScreenWidth(context: Context): Int {
        val resources = context.resources
        // Returns the width in pixels for the current orientation, so the value changes when the
        // device rotates.
        return resources.displayMetrics.widthPixels
    }

    @JvmStatic
    fun md5(password: String): String? {
        var md5Content: String?
        try {
            val digest = MessageDigest.getInstance("MD5")
            val messageDigest =
                digest.digest(password.toByteArray())
            val hexString = StringBuffer()
            for (byte in messageDigest) {
                // Masking with 0xFF maps the signed byte to 0 to 255, and single digits get a
                // leading zero so every byte becomes two hex characters. For example, -1 becomes
                // ff and 10 becomes 0a, giving a 32-character string for the 16-byte digest.
                var hex = Integer.toHexString(0xFF and byte.toInt())
                if (hex.length < 2) {
                    hex = "0$hex"
                }
                hexString.append(hex)
            }
            md5Content = hexString.toString()
        } catch (e: Exception) {
            // Any exception during hashing makes the method return null after the stack trace is
            // printed.
            md5Content = null
            e.printStackTrace()
        }
        return md5Content
    }

    fun rateApp(context: Context) {
        // Opens the store listing for this app's own package and discards the Boolean that reports
        // whether a handler was found.
        openAppInMarket(context, context.packageName)
    }

    fun openPlayStorePage(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
        }

        // resolveActivity is checked first so startActivity is never called without a handler;
        // when none exists, nothing happens.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    fun openAppInMarket(context: Context, packageName: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        // The market scheme is tried first so a store app can open directly. If no activity
        // handles it, the same intent is pointed at the web listing, and a return of false means
        // neither one resolved.
        intent.data = Uri.parse("market://details?id=$packageName")
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
            return true
        } else {
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                return true
            }
            return false
        }
    }

    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException for an absent package, and the catch
            // maps that to false. The returned info itself is not used.
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (ignored: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun canOpenSocialLink(context: Context, url: String): Boolean {
        val packageMaps = mutableMapOf(
            "whatsapp" to "com.whatsapp",
            "facebook" to "com.facebook.orca",
            "snapchat" to "com.snapchat.android"
        )
        // Keys are checked in insertion order, and the first key contained in the URL decides the
        // answer: whether its mapped package is installed. Later keys are never checked, and a URL
        // containing no key returns false.
        for (key in packageMaps.keys) {
            if (url.contains(key)) {
                return try {
                    packageMaps[key]?.let {
                        context.packageManager.getPackageInfo(
                            it,
                            PackageManager.GET_ACTIVITIES
                        )
                    }
                    true
                } catch (ignored: PackageManager.NameNotFoundException) {
                    false
                }
            }
        }
        return false
    }

    fun showDatePickerUpTo(
        context: Context,
        defaultDate: LocalDate,
        maxDate: LocalDate,
        callback: (date: LocalDate) -> Unit,
        canSelectUnder18: Boolean = true
    ) {
        // The builder collects the dialog's strings, colours, upper bound and wheel style. The
        // lower bound and the starting value are added below, depending on canSelectUnder18.
        val dateBuilder = TimePickerDialog.Builder().apply {
            setCallBack(object : OnDateSetListener {
                override fun onDateSet(dialog: TimePickerDialog, millSeconds: Long) {
                    dialog.dismiss()
                    // The picked moment arrives as milliseconds and is turned into a LocalDate in
                    // the default time zone before the callback receives it.
                    val date = LocalDate(millSeconds)
                    callback.invoke(date)
                }
            })
            setCancelStringId(getString(R.string.cancel))
            setSureStringId(getString(R.string.picker_sure))
            setTitleStringId(getString(R.string.select_date))
            setCyclic(false)
            setThemeColor(ContextCompat.getColor(context, R.color.colorAccent))
            setMaxMillseconds(maxDate.toDate().time)
            setThemeColor(ContextCompat.getColor(context, R.color.colorAccent))
            setType(Type.YEAR_MONTH_DAY)
            setWheelItemTextNormalColor(ContextCompat.getColor(context, R.color.color_99))
            setWheelItemTextSelectorColor(ContextCompat.getColor(context, R.color.color_66))
            setWheelItemTextSize(14)
        }
        // When under-18 selection is allowed, a fixed lower bound is set and the wheel starts at
        // defaultDate. Otherwise no lower bound is set and the wheel starts at a fixed date
        // instead of defaultDate.
        if (canSelectUnder18) {
            dateBuilder.setMinMillseconds(LocalDate(2000, 1, 1).toDate().time)
            dateBuilder.setCurrentMillseconds(defaultDate.toDate().time)
        } else {
            dateBuilder.setCurrentMillseconds(LocalDate(1992, 1, 1).toDate().time)
        }

        // Showing the picker needs a support FragmentManager. For any other kind of context the
        // picker is built but never shown, so the callback never fires; the show call itself runs
        // inside runSafely.
        if (context is AppCompatActivity) {
            runSafely {
                dateBuilder.build().show(context.supportFragmentManager, "")
            }
        }
    }

    /** showDatePickerUpTo with the callback last, for a trailing lambda. */
    fun showDatePickerUpTo(context: Context, defaultDate: LocalDate, maxDate: LocalDate, callback: (date: LocalDate) -> Unit) =
        showDatePickerUpTo(context, defaultDate, maxDate, callback, true)

    /**
     * Builds the same dialog as showDatePickerUpTo, but bounded only from below by minDate and
     * starting at defaultDate.
     */
    fun showDatePickerFrom(
        context: Context,
        defaultDate: LocalDate,
        minDate: LocalDate,
        callback: (date: LocalDate) -> Unit
    ) {
        val datePicker = TimePickerDialog.Builder()
            .setCallBack(object : OnDateSetListener {
                override fun onDateSet(dialog: TimePickerDialog, millSeconds: Long) {
                    dialog.dismiss()
                    val date = LocalDate(millSeconds)
                    callback.invoke(date)
                }
            })
            .setTitleStringId(getString(R.string.select_date))
            .setCancelStringId(getString(R.string.cancel))
            .setSureStringId(getString(R.string.picker_sure))
            .setCyclic(false)
            .setThemeColor(ContextCompat.getColor(context, R.color.colorAccent))
            .setMinMillseconds(minDate.toDate().time)
            .setCurrentMillseconds(defaultDate.toDate().time)
            .setType(Type.YEAR_MONTH_DAY)
            .setWheelItemTextNormalColor(ContextCompat.getColor(context, R.color.color_99))
            .setWheelItemTextSelectorColor(ContextCompat.getColor(context, R.color.color_66))
            .setWheelItemTextSize(14)
            .build()
        if (context is AppCompatActivity) {
            runSafely {
                datePicker.show(context.supportFragmentManager, "")
            }
        }
    }

    /**
     * Bounded on both sides by minDate and maxDate, with defaultDate passed unchanged as the
     * starting value.
     */
    fun showDatePickerInRange(
        context: Context,
        defaultDate: LocalDate,
        minDate: LocalDate,
        maxDate: LocalDate,
        callback: (date: LocalDate) -> Unit
    ) {
        val datePicker = TimePickerDialog.Builder()
            .setCallBack(object : OnDateSetListener {
                override fun onDateSet(dialog: TimePickerDialog, millSeconds: Long) {
                    dialog.dismiss()
                    val date = LocalDate(millSeconds)
                    callback.invoke(date)
                }
            })
            .setTitleStringId(getString(R.string.select_date))
            .setCancelStringId(getString(R.string.cancel))
            .setSureStringId(getString(R.string.picker_sure))
            .setCyclic(false)
            .setMinMillseconds(minDate.toDate().time)
            .setCurrentMillseconds(defaultDate.toDate().time)
            .setMaxMillseconds(maxDate.toDate().time)
            .setThemeColor(ContextCompat.getColor(context, R.color.colorAccent))
            .setType(Type.YEAR_MONTH_DAY)
            .setWheelItemTextNormalColor(ContextCompat.getColor(context, R.color.color_99))
            .setWheelItemTextSelectorColor(ContextCompat.getColor(context, R.color.color_66))
            .setWheelItemTextSize(14)
            .build()
        if (context is AppCompatActivity) {
            runSafely {
                datePicker.show(context.supportFragmentManager, "")
            }
        }
    }
}

/**
 * DatePickerUtils and AppUtils name the same object, so call sites can use either name.
 */
typealias DatePickerUtils = AppUtils
