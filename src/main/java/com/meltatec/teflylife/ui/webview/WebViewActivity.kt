/*
 * Hosts one WebViewFragment that loads the launching intent's data URI, and manages the toolbar
 * and back key around it. The fragment reports page titles through TitleCallback, which sets the
 * activity title and refreshes the overPage flag. onBackPressed then reads overBack, overPage and
 * the fragment's page history to choose between going back in the page and closing the activity.
 * Activity results are passed on to the Facebook CallbackManager, which other screens get through
 * CallbackManagerProvider.
 */
package com.meltatec.teflylife.ui.webview

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import com.facebook.CallbackManager
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.ui.share.CallbackManagerProvider
import com.meltatec.teflylife.ui.widget.CompatAppBarLayout
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.NetworkUtils
import com.onemenaapp.teflylife.R

class WebViewActivity : ToolbarActivity(), TitleCallback, CallbackManagerProvider {

    private var webViewFragment: WebViewFragment? = null
    /**
     * Set once from the is_over_back extra; when true, back always closes the activity and page
     * history is ignored.
     */
    private var overBack: Boolean? = null
    /**
     * Null means over-page tracking is off. It only becomes non-null when the intent sets
     * is_over_page, and then onTitleChanged keeps it true while the current URL contains overPage.
     */
    private var overPage: Boolean? = null
    private lateinit var callbackManager: CallbackManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        callbackManager = CallbackManager.Factory.create()

        // After recreation the fragment manager already holds the fragment under this tag, so it
        // is reused rather than a second one being built.
        webViewFragment = supportFragmentManager.findFragmentByTag("webview_fragment") as WebViewFragment?
        if (webViewFragment == null) {
            // Requires the intent to carry a data URI; without one the non-null assertion throws.
            webViewFragment = WebViewFragment.newInstance(intent.dataString!!, WebSettings.LOAD_DEFAULT)
        }
        val fragment = webViewFragment
        // The isAdded check keeps a reused fragment from being added to the container twice.
        if (fragment != null && !fragment.isAdded) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.layoutContainer, fragment, "webview_fragment")
                    .commit()
        }
        if (intent.getBooleanExtra("is_over_page", false)) {
            overPage = false
        }
        overBack = intent.getBooleanExtra("is_over_back", false)
        if (intent.getBooleanExtra("hide_title", false)) {
            findViewById<CompatAppBarLayout>(R.id.appbar).visibility = View.GONE
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without data leaves the current page as it is; with data, the existing
        // fragment loads it in place.
        intent.data?.let {
            webViewFragment?.loadUri(it)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Portrait leaves fullscreen and shows the action bar; landscape enters fullscreen and
        // hides it.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppUtils.setFullScreen(this, false)
            setActionBarVisible(false)
        } else {
            AppUtils.setFullScreen(this, true)
            setActionBarVisible(true)
        }
    }

    /**
     * Passing true hides the action bar and false shows it; any exception from either call is
     * logged, not rethrown.
     */
    private fun setActionBarVisible(visible: Boolean) {
        if (visible) {
            try {
                supportActionBar?.hide()
            } catch (e: Throwable) {
                DebugLog.logException(e)
            }
        } else {
            try {
                supportActionBar?.show()
            } catch (e: Throwable) {
                DebugLog.logException(e)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets Facebook callbacks registered on the manager returned by getCallbackManager receive
        // the result.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Checks run in order: overBack, then overPage, then page history, and each early return
     * closes the activity the normal way.
     */
    override fun onBackPressed() {
        if (overBack == true) {
            super.onBackPressed()
            return
        }
        if (overPage == true) {
            super.onBackPressed()
            return
        }
        // canGoBack gives null when the fragment's view is gone, which counts as false. Offline,
        // back closes the activity rather than moving back in history.
        if (webViewFragment?.canGoBack() == true) {
            if (NetworkUtils.isNetworkConnected(this)) {
                webViewFragment?.goBack2()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onTitleChanged(title: String) {
        setTitle(title)
        // Only updates while tracking is on. For example, if the current URL is .../overPage/1,
        // overPage becomes true and the next back press closes the activity.
        if (overPage != null) {
            overPage = webViewFragment?.getCurrentUrl()?.contains("overPage") == true
        }
    }

    override fun getCallbackManager(): CallbackManager {
        return callbackManager
    }

}
