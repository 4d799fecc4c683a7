/*
 * Dagger module that builds the app's shared objects from the one Application it is given:
 * preferences, Gson instances, the OkHttp client, Retrofit and its Api, a video proxy cache, a
 * disk cache and ad helpers. Dagger links the providers through their parameters: the default
 * SharedPreferences feed UserHelper, which with Gson feeds UserTokenInterceptor. That interceptor
 * and RequestTimeInterceptor go into the OkHttpClient, which with Gson goes into Retrofit, which
 * then creates Api. Every provider is @Singleton, so each object is built once per component and
 * shared.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.UserTokenInterceptor
import com.meltatec.teflylife.data.converter.AppMessageAdapter
import com.meltatec.teflylife.data.converter.BabyAdapter
import com.meltatec.teflylife.data.converter.DateTimeTypeAdapter
import com.meltatec.teflylife.data.converter.DateTypeAdapter
import com.meltatec.teflylife.data.model.AppMessage
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.service.PostVideoManager
import com.meltatec.teflylife.utils.PrefsHelper
import com.danikula.videocache.HttpProxyCacheServer
import dagger.Module
import dagger.Provides
import io.realm.RealmObject
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.joda.time.DateTime
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Singleton

@Module
class AppModule(private val application: Application) {
    @Provides
    @Singleton
    fun provideContext(): Context {
        // Context and Application both resolve to this same Application instance.
        return application
    }

    @Provides
    @Singleton
    fun provideApplication(): Application {
        return application
    }

    @Provides@Singleton
    fun provideSettings(prefs: SharedPreferences):PrefsHelper{
        return PrefsHelper(prefs)
    }

    @Singleton
    @Provides
    fun providePreferenceStore(): PrefsHelper {
        // Kept in a separate file from the "teflylife_default" store, and MODE_PRIVATE limits
        // access to this app.
        val preferences = application.getSharedPreferences("teflylife_presistent", Context.MODE_PRIVATE)
        return PrefsHelper(preferences)
    }

    @Singleton
    @Provides
    fun provideOkHttpClient(application: Application, oauthInterceptor: UserTokenInterceptor, requestInterceptor: RequestTimeInterceptor): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // The 30-second limits apply separately to connecting, to each read and to each write.
        builder.connectTimeout(30L, TimeUnit.SECONDS)
        builder.readTimeout(30L, TimeUnit.SECONDS)
        builder.writeTimeout(30L, TimeUnit.SECONDS)
        val cacheDirectory = File(application.cacheDir, "http")
        // 20 * 1024 * 1024L = 20,971,520 bytes; once the http directory passes this size, OkHttp
        // evicts the least recently used responses.
        val cache = Cache(cacheDirectory, 20 * 1024 * 1024L)

        builder.cache(cache)
        // Application interceptors run in the order they are added, so the token interceptor
        // handles each request before RequestTimeInterceptor.
        builder.interceptors().add(oauthInterceptor)
        builder.interceptors().add(requestInterceptor)

        return builder.build()
    }
    @Provides
    @Singleton
    fun provideRequestInterceptor(): RequestTimeInterceptor {
        return RequestTimeInterceptor()
    }

    @Provides
    @Singleton
    fun provideDefaultPreferences(application: Application): SharedPreferences {
        return application.getSharedPreferences("teflylife_default", Context.MODE_PRIVATE)
    }

    @Provides
    @Singleton
    fun provideRepository(gson: Gson, accountHelper: UserHelper): UserTokenInterceptor {
        return UserTokenInterceptor(gson, accountHelper)
    }

    @Provides
    @Singleton
    fun provideGson(): Gson {
        // The exclusion applies only when serializing, and Date and Joda DateTime values go
        // through the custom adapters in both directions.
        var builder = GsonBuilder()
        builder.addSerializationExclusionStrategy(ModelExclusionStrategy())
        builder.registerTypeAdapter(java.util.Date::class.java, DateTypeAdapter())
        builder.registerTypeAdapter(DateTime::class.java, DateTimeTypeAdapter())
        return builder.create()
    }

    @Provides
    @Singleton
    fun provideModelGson(): Gson {
        var builder = GsonBuilder()
        // Uses the same date handling as provideGson, plus adapters for AppMessage and Baby.
        builder.addSerializationExclusionStrategy(MessageExclusionStrategy())

        builder.registerTypeAdapter(Date::class.java, DateTypeAdapter())
        builder.registerTypeAdapter(AppMessage::class.java, AppMessageAdapter())
        builder.registerTypeAdapter(DateTime::class.java, DateTimeTypeAdapter())
        builder.registerTypeAdapter(Baby::class.java, BabyAdapter())

        return builder.create()
    }

    @Provides
    @Singleton
    fun provideHelper(context: Context): InterstitialAdManager {
        return InterstitialAdManager(context, false)
    }

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit {
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.client(okHttpClient)
        val server2Url = AppConfig.getServerUrl2().newBuilder()
        // Appends api/ to the server root; the trailing slash matters because Retrofit rejects a base
        // URL that does not end in one.
        server2Url.addPathSegments("api/")
        retrofitBuilder.baseUrl(server2Url.build())
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson))
        // Lets Api methods return RxJava 2 types; with create(), each call runs synchronously on
        // the thread that subscribes.
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())

        return retrofitBuilder.build()
    }

    @Provides
    @Singleton
    fun provideProxyCache(context: Context): HttpProxyCacheServer {
        // Video files go into the directory from PostVideoManager.getVideoCachePath(), which is
        // created here if it is missing.
        val cacheDir = File(PostVideoManager.getVideoCachePath())
        if (!cacheDir.exists()) {
            cacheDir.mkdir()
        }
        val builder = HttpProxyCacheServer.Builder(context)
        // The proxy keeps at most 8 files and at most 64 * 1024 * 1024 = 67,108,864 bytes,
        // whichever limit is reached first.
        builder.maxCacheFilesCount(8)
        builder.maxCacheSize(64 * 1024 * 1024)
        builder.cacheDirectory(cacheDir)
        return builder.build()
    }

    @Provides
    @Singleton
    fun provideApi(retrofit: Retrofit): Api {
        // Retrofit builds the Api implementation at runtime from the interface's annotations,
        // sharing this client and base URL.
        return retrofit.create(Api::class.java)
    }

    class ModelExclusionStrategy : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes?): Boolean {
            // declaredClass is the field's type, so only fields typed exactly as RealmObject are
            // skipped, while a field typed as a subclass still serializes; a null attribute is
            // never skipped.
            return f != null && f.declaredClass == RealmObject::class.java
        }

        override fun shouldSkipClass(clazz: Class<*>?): Boolean {
            return false
        }
    }

    class MessageExclusionStrategy : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes?): Boolean {
            return f != null && f.declaredClass == RealmObject::class.java
        }

        override fun shouldSkipClass(clazz: Class<*>?): Boolean {
            return false
        }
    }


    @Provides
    @Singleton
    fun provideAccountHelper(prefs: SharedPreferences): UserHelper {
        // The SharedPreferences here comes from provideDefaultPreferences, which is the
        // "teflylife_default" file.
        return UserHelper(prefs)
    }

    @Provides
    @Singleton
    fun provideDiskCache(application: Application, gson: Gson): DiskCacheStore {
        return DiskCacheStore(application, gson, "lru_data_cache", 1)
    }

    @Provides
    @Singleton
    fun provideBannerAds(context: Context): NativeAdsPlacer {
        return NativeAdsPlacer(context)
    }

    @Provides
    @Singleton
    fun provideFeedAds(context: Context): NativeAdsManager {
        return NativeAdsManager(context)
    }
    @Provides
    @Singleton
    fun provideNativeAdPositions(context: Context): NativeAdPositions {
        return NativeAdPositions(context)
    }
}
