/*
 * Base activity for the app's screens, built on Fragmentation's SupportActivity. Both
 * setContentView overloads inflate the shared base_activity layout and add the screen's own view
 * full-size to its root CoordinatorLayout, and that view is also where every snackbar is anchored.
 * On each start, screens other than HomeActivity and SplashActivity show the update dialog while
 * AppUpdateConfig reports a forced update, and otherwise dismiss it. Activity results go to
 * registered ResultListeners by request code. A chain of open back-press methods lets subclasses
 * step in at any level before the Fragmentation default runs.
 */
package com.meltatec.teflylife.base

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.snackbar.Snackbar
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.ui.splash.SplashActivity
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.DebugLog
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import me.yokeyword.fragmentation.SupportActivity

abstract class BaseActivity : SupportActivity() {

    /**
     * Registered through addResultListener. onActivityResult hands a result to one listener whose
     * getRequestCode equals the result's request code; when several match, HashSet iteration order
     * decides which one is called.
     */
    interface ResultListener {

        fun getRequestCode(): Int

        fun onResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?)
    }

    /**
     * Set to true at the start of onDestroy and read through isActivityDestroyed.
     */
    private var destroyed = false

    /**
     * The screen's own view inside the base layout. It stays null until setContentView runs, and
     * snackbars are skipped while it is null.
     */
    private var contentView: View? = null

    /**
     * Built once by showUpdateDialog and reused afterwards, so its texts, button visibility and
     * analytics event reflect AppUpdateConfig as it was at the first build.
     */
    private var updateDialog: AlertDialog? = null

    /**
     * Being a HashSet, adding the same listener twice keeps a single entry, and the set holds each
     * listener until it is removed.
     */
    private val resultListeners = HashSet<ResultListener>()

    /** Return to the launcher home screen and finish the current activity */
    private fun exitToHome() {
        // Exit app
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("is_close_app", true)
        // Starting the home intent brings the launcher to the front, and finish then removes this
        // activity from its task.
        startActivity(intent)
        finish()
    }

    /**
     * Returns new MATCH_PARENT params on each call, so the added content fills the
     * CoordinatorLayout.
     */
    private fun createFullLayoutParams(): CoordinatorLayout.LayoutParams {
        return CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT
        )
    }

    override fun attachBaseContext(newBase: Context?) {
        // Every base context is passed through LocaleContextWrapper.wrap; a null base goes to
        // super as null.
        super.attachBaseContext(newBase?.let(LocaleContextWrapper.Companion::wrap))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // super runs first, so the platform and fragments still get the result. find stops at the
        // first match, so at most one listener runs per result, and a result with no matching
        // listener is dropped.
        val result = resultListeners.find {
            it.getRequestCode() == requestCode
        }
        result?.onResult(this, requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        runSafely {
            // Subclasses that return true from isOrientationLocked keep their own orientation; all
            // others are forced into portrait.
            if (!isOrientationLocked()) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun onDestroy() {
        // The flag is set before super.onDestroy, so anything reached during teardown already sees
        // the activity as destroyed.
        destroyed = true
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Checked on every onStart, so a change in AppUpdateConfig shows or hides the dialog the
        // next time the screen comes to the front.
        if (this !is HomeActivity && this !is SplashActivity) {
            if (AppUpdateConfig.instance.isForcedUpdate) {
                showUpdateDialog()
            } else {
                updateDialog.dismissSafely()
            }
        }
    }

    /**
     * The layout is inflated against the CoordinatorLayout with attachToRoot false, so its layout
     * attributes resolve against that parent; addView then applies full-size params in place of
     * them.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.base_activity)
        val parent = findViewById<CoordinatorLayout>(R.id.rootCoordinatorLayout)
        contentView = LayoutInflater.from(this).inflate(layoutResID, parent, false)
        parent.addView(contentView, createFullLayoutParams())
    }

    fun showUpdateDialog() {
        // SplashActivity never shows the dialog, even when this method is called directly.
        if (this is SplashActivity) {
            updateDialog.dismissSafely()
            return
        }
        // Only the first call builds the dialog; later calls just reapply the outside-touch rule
        // and show it again.
        if (updateDialog == null) {
            val dialogView =
                LayoutInflater
                    .from(this)
                    .inflate(R.layout.dialog_update, null, false)
            val titleTv = dialogView.findViewById<TextView>(ViewIds.tvUpdateTitle)
            titleTv.text = AppUpdateConfig.instance.updateTitle
            val subTitleTv = dialogView.findViewById<TextView>(ViewIds.tvUpdateSubTitle)
            subTitleTv.text = AppUpdateConfig.instance.updateSubtitle
            val contentTv = dialogView.findViewById<TextView>(ViewIds.tvUpdateContent)
            val content = AppUtils.fromHtml(AppUpdateConfig.instance.updateContent)
            contentTv.text = content
            // A forced update hides both ways out and leaves only the update-now button. INVISIBLE
            // keeps their space in the layout.
            if (AppUpdateConfig.instance.isForcedUpdate) {
                // Hide the Ignore button and the Refuse-to-update button
                dialogView.findViewById<TextView>(ViewIds.tvIgnoreUpdate).visibility =
                    View.INVISIBLE
                dialogView.findViewById<TextView>(ViewIds.tvNotUpdate).visibility = View.INVISIBLE
                AnalyticsTracker.logEvent(this, AnalyticsEvent.update_force)
            } else {
                // Show the Ignore button and the Refuse-to-update button
                dialogView.findViewById<TextView>(ViewIds.tvIgnoreUpdate).visibility = View.VISIBLE
                dialogView.findViewById<TextView>(ViewIds.tvNotUpdate).visibility = View.VISIBLE
                AnalyticsTracker.logEvent(this, AnalyticsEvent.update_force_no)
            }
            dialogView
                .findViewById<TextView>(ViewIds.tvIgnoreUpdate)
                .setOnThrottledClick {
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.update_ignore)
                    // Unlike the reject button, ignore also calls rejectLatestUpdate on
                    // AppUpdateConfig before closing.
                    AppUpdateConfig.instance.rejectLatestUpdate()
                    updateDialog.dismissSafely()
                }
            dialogView
                .findViewById<TextView>(ViewIds.tvNotUpdate)
                .setOnThrottledClick {
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.update_reject)
                    updateDialog.dismissSafely()
                }
            dialogView
                .findViewById<TextView>(ViewIds.tvUpdateNow)
                .setOnThrottledClick {
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.update_download)
                    // This button does not dismiss the dialog, so it stays open after rateApp is
                    // called.
                    AppUtils.rateApp(this)
                }
            // The dismiss listener reads isForcedUpdate at dismiss time. During a forced update,
            // every dismissal asks whether to exit: yes goes to the home screen and finishes, and
            // no calls showUpdateDialog again, which shows the same dialog.
            updateDialog = createAlertBuilder(this)
                .setView(dialogView)
                .setOnDismissListener {
                    if (AppUpdateConfig.instance.isForcedUpdate) {
                        val builder = createConfirmDialog(
                            context = this,
                            yesCallback = {
                                exitToHome()
                            },
                            noCallback = {
                                // Continue update dialog popup
                                showUpdateDialog()
                            }
                        )
                        // The confirm dialog cannot be cancelled by back or by an outside touch,
                        // so the user has to pick yes or no.
                        builder
                            .setCancelable(false)
                            .setMessage(R.string.query_exit_update)
                            .create()
                            .apply {
                                setCanceledOnTouchOutside(false)
                            }.show()
                    }
                }
                .create()
        }
        // This is applied on every call, so the dialog never closes on an outside touch.
        updateDialog?.setCanceledOnTouchOutside(false)
        // The isShowing check stops a second show when onStart and the no-callback both call in.
        if (updateDialog?.isShowing == false) {
            updateDialog?.show()
        }
    }

    // The snackbars above under the names the screens use.
    fun showSnackbarRes(@StringRes messageId: Int) = showSnackbar(messageId)

    fun showMessage(message: String) = showSnackbar(message)

    fun showMessage(@StringRes messageId: Int) = showSnackbar(messageId)

    fun showError(message: String) = showSnackbar(message)

    /**
     * This is open, so a subclass can replace the snackbar with its own display; the other message
     * helpers are final.
     */
    open fun showToast(message: String) = showSnackbar(message)

    fun showToast(@StringRes messageId: Int) = showSnackbar(messageId)

    /**
     * Each call starts a new transaction, and the caller has to commit it.
     */
    fun fragmentTransaction(): FragmentTransaction = supportFragmentManager.beginTransaction()

    fun setToolbar(toolbar: androidx.appcompat.widget.Toolbar) = setSupportActionBar(toolbar)

    /** Puts [fragment] into the container [containerId], tagged with its class name. */
    fun replaceFragment(containerId: Int, fragment: Fragment) {
        // The class-name tag lets the fragment be found by tag later, but two fragments of one
        // class share that tag. commitAllowingStateLoss allows this after state is saved, and the
        // change can then be lost if the activity is recreated.
        fragmentTransaction()
            .replace(containerId, fragment, fragment.javaClass.name)
            .commitAllowingStateLoss()
    }

    // Back, under the names the screens override: each hands on to the next, down to the
    // Fragmentation default (pop the back stack, else close).
    override fun onBackPressedSupport() = onBackPressedCompat()

    open fun onBackPressedCompat() = onNavigateBack()

    open fun onNavigateBack() = onBack()

    open fun onBack() = handleBackPressed()

    open fun handleBackPressed() = navigateBack()

    open fun navigateBack() = onBackPressed2()

    /**
     * Only this link reaches super.onBackPressedSupport. Any override in the chain that does not
     * call its super skips the default back handling.
     */
    open fun onBackPressed2() = super.onBackPressedSupport()

    /**
     * Open hook read once in onCreate; returning true skips the forced portrait orientation.
     */
    open fun isOrientationLocked(): Boolean {
        return false
    }

    /**
     * True once onDestroy has begun, and it stays true for this instance.
     */
    fun isActivityDestroyed(): Boolean {
        return destroyed
    }

    fun showSnackbar(message: String) {
        contentView?.run {
            Snackbar.make(this, message, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * The listener stays registered, and strongly held, until removeResultListener is called with
     * the same instance.
     */
    fun addResultListener(listener: ResultListener) {
        DebugLog.verbose("ResultListener0001", "${this} add listener $listener")
        resultListeners.add(listener)
    }

    fun removeResultListener(listener: ResultListener) {
        DebugLog.verbose("ResultListener0001", "${this} remove listener $listener")
        resultListeners.remove(listener)
    }

    fun showLoginDialog(tips: String, callback: (AccountBinder.BindResult) -> Unit) {
        AccountBinder.bind(this, tips, callback)
    }

    fun showSnackbar(@StringRes messageId: Int) {
        contentView?.run {
            Snackbar.make(this, messageId, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * This wraps the view the same way as the layout-id overload, but adds the caller's view as it
     * is. If the view already has a parent, addView throws.
     */
    override fun setContentView(view: View) {
        super.setContentView(R.layout.base_activity)
        val parent = findViewById<CoordinatorLayout>(R.id.rootCoordinatorLayout)
        contentView = view
        parent.addView(view, createFullLayoutParams())
    }
}
