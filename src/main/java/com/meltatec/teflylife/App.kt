/*
 * Sets up process-wide state when the process starts and hands it out to the rest of the app.
 * onCreate starts Realm, screen-stack handling, the crash and social SDKs, the dependency
 * component, image loading, push, attribution, A/B grouping and ads, in a fixed order. The
 * instance and the component are stored in companion fields that the many static accessors read,
 * so those accessors work only after onCreate has assigned them. A lifecycle callback counts
 * created and started activities, so callers can ask whether the home screen or any screen is
 * live. The class also caches locale-specific resources, holds one shared audio playlist loader
 * and wipes user data on logout.
 */
package com.meltatec.teflylife

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.meltatec.teflylife.base.ActivityLifecycleLogger
import com.meltatec.teflylife.base.LanguageHelper
import com.meltatec.teflylife.base.LocaleContextWrapper
import com.meltatec.teflylife.base.RealmSchemaMigration
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.service.PostVideoManager
import com.meltatec.teflylife.ui.EmptyActivity
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.splash.RouterActivity
import com.meltatec.teflylife.ui.splash.SplashActivity
import com.meltatec.teflylife.utils.AbTestAssigner
import com.meltatec.teflylife.utils.AppBootstrap
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.PrefsHelper
import com.meltatec.teflylife.utils.ResourceUtils
import com.google.gson.Gson
import com.meltatec.teflylife.utils.onesignal.OneSignalUtils
import com.onemenaapp.teflylife.R
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterConfig
import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.File
import java.util.concurrent.TimeUnit
import unnamed.AdEventListener
import unnamed.AppComponent
import unnamed.AppModule
import unnamed.AudioPlaylistManager
import com.meltatec.teflylife.ui.pregnancy.PregnancyDiaryActivity
import okhttp3.OkHttpClient
import android.app.Application
import unnamed.BranchManager
import unnamed.DaggerAppComponent
import okhttp3.Cache
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory
import me.yokeyword.fragmentation.Fragmentation
import unnamed.OmAdManager
import com.squareup.leakcanary.LeakCanary
import unnamed.SdkInitializer
import unnamed.StartupTrace

class App : Application() {
    /**
     * Number of started activities other than RouterActivity. For example, home started and then a
     * detail screen started gives 2, and home stopping drops it to 1.
     */
    private var activityStartCount = 0
    /**
     * Number of started HomeActivity instances; above zero means a home screen is at least
     * started.
     */
    private var isHomeStart = 0
    /**
     * Resources for the app's chosen locale, built on first use by getLocalizedResources and kept
     * until clearLocalizedResources sets it back to null.
     */
    private var localizedResources: Resources? = null
    /**
     * HomeActivity instances created and not yet destroyed, so it can exceed 1 when several are on
     * the back stack.
     */
    private var isHomeCreated = 0
    var branchManager: BranchManager? = null

    /** The key-value store, and the Gson that reads the server's bodies, as callers name them on the app. */
    val prefs: PrefsHelper get() = appComponent.prefs
    val preferences: PrefsHelper get() = appComponent.preferences()
    @JvmName("gsonOf") fun getGson(): Gson = appComponent.gson
    /**
     * Set in onCreate to a trace named app_homepage_start; null before that.
     */
    var startupTrace: StartupTrace? = null


    /**
     * Wipes local user state and restarts at SplashActivity. It clears the session cache, the
     * guide flags, every Realm object in the default configuration from initRealm, the cached post
     * video files and all scheduled WorkManager work, in that order.
     */
    fun logout() {
        appComponent.sessionCache().clear()
        GuideConfig.clearConstantGuide()
        // use closes the Realm instance after the transaction, also when the transaction throws.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction(ClearRealmTransaction.instance) }
        PostVideoManager.clearCacheFiles()
        runSafely(ResetWorkManager.instance)
        val intent = Intent(this, SplashActivity::class.java)
        // NEW_TASK is needed to start from the application context, and CLEAR_TASK removes every
        // activity in the task so none of them outlives the wiped state.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    override fun onCreate() {
        super.onCreate()
        startupTrace = StartupTrace.create("app_homepage_start")
        // LeakCanary runs its heap analysis in a separate process of this same application;
        // returning here keeps that process from starting Realm and the SDKs.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }

        // Realm is set up first, before anything below can open the default instance.
        initRealm()
        val loggerBuilder = Fragmentation.builder()
        loggerBuilder.stackViewMode(2)
        loggerBuilder.debug(false)
        // Any exception the screen-stack library catches goes to ExceptionLogger.
        loggerBuilder.handleException(ExceptionLogger.instance)
        loggerBuilder.install()
        // This block runs before INSTANCE and appComponent are assigned, so nothing in it may read
        // them.
        runSafely {
            LeakCanary.install(this)
            initTwitter()
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Both fields are lateinit. Any read of prefs, api or the companion accessors before this
        // point throws UninitializedPropertyAccessException.
        INSTANCE = this
        val appComponent = DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .build()
        Companion.appComponent = appComponent
        // Fresco, the SDK, the bootstrap and push setup run after the component exists, so they
        // may use it.
        runSafely {
            initFresco()
            SdkInitializer.init(this)
            AppBootstrap.ensureApplication(this)
            AppBootstrap.init(this)
            OneSignalUtils.setupOneSignal()
        }
        // Feeds the activity counters and Adjust's resume and pause hooks from here on.
        registerActivityLifecycleCallbacks(activityCallbacks)
        // Adjust is created before syncUserId adds its session parameter.
        initAdjust()
        syncUserId()
        initStorage()
        initAds()
    }

    private fun initStorage() {
        runSafely {
            // A negative saved group means none has been assigned yet, so a user keeps the same
            // group on later launches.
            if (AbTestAssigner.getSavedAbTestGroup() < 0) {
                AbTestAssigner.assignAbTest(this)
            }
        }
    }

    private fun initAds() {
        runSafely {
            OmAdManager.getInstance().init(this, false)
            OmAdManager.getInstance().setAdListener(AdEventListener())
            OmAdManager.getInstance().setDebugMode(false)
        }
    }

    private fun initAdjust() {
        val adjustConfig = AdjustConfig(this, ResourceUtils.getString(R.string.adjust_token),
                AdjustConfig.ENVIRONMENT_PRODUCTION)
        val secretData = ResourceUtils.getIntArray(R.array.adjust_secret)
        // When the secret array resource is present, its first five entries are passed as longs;
        // without it, Adjust starts with no app secret.
        if (secretData != null) {
            adjustConfig.setAppSecret(secretData[0].toLong(), secretData[1].toLong(), secretData[2].toLong(), secretData[3].toLong(), secretData[4].toLong())
        }
        Adjust.onCreate(adjustConfig)
    }

    private val activityCallbacks = object : ActivityLifecycleLogger() {
        override fun onActivityDestroyed(activity: Activity) {
            super.onActivityDestroyed(activity)
            if (activity is HomeActivity) {
                isHomeCreated--
            }
         }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            super.onActivityCreated(activity, savedInstanceState)
            if (activity is HomeActivity) {
                isHomeCreated++
            }
         }

        override fun onActivityPaused(activity: Activity) {
            super.onActivityPaused(activity)
            // Adjust is told about each activity's pause and resume in order to track sessions.
            Adjust.onPause()
         }

        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
            Adjust.onResume()
         }

        override fun onActivityStopped(activity: Activity) {
            super.onActivityStopped(activity)
            if (activity is HomeActivity) {
                isHomeStart--
            }
            // RouterActivity is left out of activityStartCount, so a launch that shows only it
            // does not count as a started screen.
            if (activity !is RouterActivity) {
                activityStartCount--
            }
         }

        override fun onActivityStarted(activity: Activity) {
            super.onActivityStarted(activity)
            if (activity is HomeActivity) {
                isHomeStart++
            }
            if (activity !is RouterActivity) {
                activityStartCount++
            }
         }
    }

    /**
     * True while at least one HomeActivity exists between its creation and its destruction.
     */
    fun hasHomeCreated(): Boolean {
        return this.isHomeCreated > 0
    }

    fun hasHomeStarted(): Boolean {
        return this.isHomeStart > 0
    }

    // Counts started activities other than RouterActivity
    fun hasStartedActivity(): Boolean {
        return this.activityStartCount > 0
    }

    /**
     * Same result as hasStartedActivity.
     */
    fun hasActivityStarted(): Boolean = hasStartedActivity()

    private fun initFresco() {
        // Guarded so that a second call, or Fresco already set up elsewhere, leaves the existing
        // pipeline alone.
        if (!Fresco.hasBeenInitialized()) {
            val builder = OkHttpClient.Builder().apply {
                connectTimeout(30, TimeUnit.SECONDS)
                readTimeout(30, TimeUnit.SECONDS)
                writeTimeout(30, TimeUnit.SECONDS)

                val frescoDir = File(this@App.cacheDir, "fresco")
                // Disk cache of 20 * 1024 * 1024 = 20,971,520 bytes in cacheDir/fresco.
                cache(Cache(frescoDir, 20L * 1024 * 1024))
            }

            val frescoConfig = OkHttpImagePipelineConfigFactory.newBuilder(this@App, builder.build()).apply {
                // Downsampling and RGB_565 lower bitmap memory; RGB_565 uses 2 bytes per pixel
                // instead of 4 for ARGB_8888 and has no alpha channel.
                setDownsampleEnabled(true)
                setBitmapsConfig(Bitmap.Config.RGB_565)
            }.build()
            Fresco.initialize(this, frescoConfig)

        }

    }

    private fun initRealm() {
        Realm.init(this)
        // Schema version 22. A change to the Realm model needs a higher number and a matching step
        // in RealmSchemaMigration, or opening an older database fails.
        val realmConfig = RealmConfiguration.Builder()
                .schemaVersion(22)
                .migration(RealmSchemaMigration())
                .build()
        Realm.setDefaultConfiguration(realmConfig)
    }

    private fun initTwitter() {
        val twitterDefault = TwitterConfig.Builder(this)
                .logger(DefaultLogger(Log.ERROR))
                .debug(false)
        Twitter.initialize(twitterDefault.build())
    }

    private fun syncUserId() {
        val userInfoHelper = UserHelper.getInstance()
        // The OneSignal user id is sent only when a user token is stored; the Adjust user_id
        // parameter is added either way.
        userInfoHelper.userToken?.let {
            DebugLog.verbose("OneSignalUtils", "set user id for OneSignal: $it")
            OneSignalUtils.sendUserId()
        }
        Adjust.addSessionCallbackParameter("user_id", userInfoHelper.userId)
    }

    fun openEmptyActivity() {
        val intent = Intent(this, EmptyActivity::class.java)
        // NEW_TASK is required to start an activity from the application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Must be called after the app language changes; otherwise getLocalizedResources keeps
     * returning resources for the old locale.
     */
    fun clearLocalizedResources() {
        localizedResources = null
    }


    /**
     * Copies the current configuration, sets the locale from LocaleContextWrapper and caches the
     * resources of a context built from that copy. Below API 17, where createConfigurationContext
     * is missing, the plain resources are returned.
     */
    fun getLocalizedResources(): Resources? {
        var res = resources
        if (Build.VERSION.SDK_INT >= 17) {
            if (localizedResources == null) {
                val conf = res.configuration
                val newConf = Configuration(conf)
                newConf.setLocale(LocaleContextWrapper.getLocale(this))
                val localizedContext = this.createConfigurationContext(newConf)
                localizedResources = localizedContext.resources
            }
            res = localizedResources
        }
        return res
    }

    fun getApi(): Api {
        return appComponent.api()
    }

    /**
     * JvmName keeps this property's getter from clashing with the getApi() function above.
     */
    val api: Api @JvmName("apiService") get() = getApi()

    // With existingOnly set, returns the current loader without creating one
    fun getLoader(existingOnly: Boolean = false): AudioPlaylistManager? {
        // The loader lives in the companion, so every caller shares one instance until
        // releaseLoader.
        if (loader == null && !existingOnly) {
            loader = AudioPlaylistManager(this)
        }
        return loader
    }

    /** getLoader under the name the baby home page calls it by. */
    fun getPlayer(existingOnly: Boolean) = getLoader(existingOnly)

    /** The playlist that is already loaded, under the name the mini player reads its queue by. */
    fun getAudioService() = getLoader(true)

    /** The component's inject, as the pregnancy diary calls it on the application. */
    fun inject(activity: PregnancyDiaryActivity) = appComponent.inject(activity)

    /** An action left for the baby home page, run once when the page is next shown or closed. */
    var pendingAction: PendingAction? = null

    /**
     * Releases the shared loader and clears it, so the next getLoader(false) builds a new one;
     * does nothing when none exists.
     */
    fun releaseLoader() {
        if (loader != null) {
            loader!!.release()
            loader = null
        }
    }

    companion object {
        @JvmStatic
        lateinit var appComponent: AppComponent
        @JvmStatic
        lateinit var INSTANCE: App

        // The forms in which callers reach the instance, the component and the locale state.
        val instance: App get() = INSTANCE
        fun instance(): App = INSTANCE
        @JvmName("instanceOf") fun getInstance(): App = INSTANCE
        val app: App get() = INSTANCE
        val context: Context get() = INSTANCE
        val appContext: Context get() = INSTANCE
        fun appContext(): Context = INSTANCE
        @JvmName("appContextOf") fun getAppContext(): Context = INSTANCE
        val api: AppComponent get() = appComponent
        fun api(): AppComponent = appComponent
        @JvmName("apiOf") fun getApi(): AppComponent = appComponent
        val component: AppComponent get() = appComponent
        @JvmName("componentOf") fun getComponent(): AppComponent = appComponent
        fun appComponent(): AppComponent = appComponent
        @JvmName("appComponentOf") fun getAppComponent(): AppComponent = appComponent

        /** The application context with the app's chosen locale applied to its resources. */
        val localizedResources: Context get() = object : ContextWrapper(INSTANCE) {
            // A new wrapper is built on each read, so it reflects the currently cached resources;
            // it falls back to the plain resources when none are returned.
            override fun getResources(): Resources = INSTANCE.getLocalizedResources() ?: INSTANCE.resources
        }
        @JvmName("localizedResourcesOf") fun getLocalizedResources(): Context = localizedResources
        fun localizedResources(): Context = localizedResources

        fun isRtl(): Boolean = !isLtr()
        fun isRightToLeft(): Boolean = !isLtr()
        fun isAscendingOrder(): Boolean = isLtr()

        /**
         * From API 17, the layout direction of the localized configuration decides, and a null
         * resources result reads as right-to-left. Before API 17, only Arabic counts as
         * right-to-left.
         */
        fun isLtr(): Boolean {
            return when {
                Build.VERSION.SDK_INT >= 17 -> INSTANCE.getLocalizedResources()?.configuration
                        ?.layoutDirection == View.LAYOUT_DIRECTION_LTR
                else -> LanguageHelper.getLanguage(INSTANCE) != "ar"
            }
        }

         /**
          * Shared by all App instances and created lazily by getLoader.
          */
         private var loader: AudioPlaylistManager? = null
    }
}

/**
 * Implementations receive a nullable context, so perform has to cope with none.
 */
interface PendingAction {
    /** [visible]: the page was shown (true) or closed (false). */
    fun perform(visible: Boolean, context: Context?)
}
