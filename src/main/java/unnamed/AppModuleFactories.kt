package unnamed

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.danikula.videocache.HttpProxyCacheServer
import com.google.gson.Gson
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.UserTokenInterceptor
import com.meltatec.teflylife.utils.PrefsHelper
import dagger.internal.Factory
import javax.inject.Provider
import okhttp3.OkHttpClient
import retrofit2.Retrofit

// The factories DaggerAppComponent wraps in DoubleCheck: each one builds its object through the
// AppModule method of the same role, from the providers it is handed.

object ProvideApplicationFactory {
    @JvmStatic fun create(m: AppModule): Factory<Application> = Factory { m.provideApplication() }
}

object ProvideContextFactory {
    @JvmStatic fun create(m: AppModule): Factory<Context> = Factory { m.provideContext() }
}

object ProvideTokenStoreFactory {
    @JvmStatic fun create(m: AppModule): Factory<Gson> = Factory { m.provideModelGson() }
}

object ProvideSessionStoreFactory {
    @JvmStatic fun create(m: AppModule): Factory<Gson> = Factory { m.provideGson() }
}

object ProvidePreferencesFactory {
    @JvmStatic fun create(m: AppModule, app: Provider<Application>): Factory<SharedPreferences> =
        Factory { m.provideDefaultPreferences(app.get()) }
}

object ProvideBaseConfigFactory {
    @JvmStatic fun create(m: AppModule, prefs: Provider<SharedPreferences>): Factory<UserHelper> =
        Factory { m.provideAccountHelper(prefs.get()) }
}

object ProvideSettingsFactory {
    @JvmStatic fun create(m: AppModule, prefs: Provider<SharedPreferences>): Factory<PrefsHelper> =
        Factory { m.provideSettings(prefs.get()) }
}

object ProvideToasterFactory {
    @JvmStatic fun create(m: AppModule): Factory<PrefsHelper> = Factory { m.providePreferenceStore() }
}

object ProvideRepositoryFactory {
    @JvmStatic fun create(m: AppModule, gson: Provider<Gson>, user: Provider<UserHelper>): Factory<UserTokenInterceptor> =
        Factory { m.provideRepository(gson.get(), user.get()) }
}

object ProvideNetworkHelperFactory {
    @JvmStatic fun create(m: AppModule): Factory<RequestTimeInterceptor> = Factory { m.provideRequestInterceptor() }
}

object ProvideAuthManagerFactory {
    @JvmStatic fun create(m: AppModule, app: Provider<Application>, token: Provider<UserTokenInterceptor>,
                          time: Provider<RequestTimeInterceptor>): Factory<OkHttpClient> =
        Factory { m.provideOkHttpClient(app.get(), token.get(), time.get()) }
}

object ProvideLocationHelperFactory {
    @JvmStatic fun create(m: AppModule, client: Provider<OkHttpClient>, gson: Provider<Gson>): Factory<Retrofit> =
        Factory { m.provideRetrofit(client.get(), gson.get()) }
}

object ProvideApiFactory {
    @JvmStatic fun create(m: AppModule, retrofit: Provider<Retrofit>): Factory<Api> = Factory { m.provideApi(retrofit.get()) }
}

object ProvideSyncerFactory {
    @JvmStatic fun create(m: AppModule, app: Provider<Application>, gson: Provider<Gson>): Factory<DiskCacheStore> =
        Factory { m.provideDiskCache(app.get(), gson.get()) }
}

object ProvideDispatcherFactory {
    @JvmStatic fun create(cache: Provider<DiskCacheStore>, api: Provider<Api>): Factory<ArticleContentCache> =
        Factory { ArticleContentCache().apply { cacheManger = cache.get(); this.api = api.get() } }
}

object ProvidePostRepositoryFactory {
    @JvmStatic fun create(m: AppModule, ctx: Provider<Context>): Factory<NativeAdsPlacer> = Factory { m.provideBannerAds(ctx.get()) }
}

object ProvideArticleRepositoryFactory {
    @JvmStatic fun create(m: AppModule, ctx: Provider<Context>): Factory<NativeAdPositions> =
        Factory { m.provideNativeAdPositions(ctx.get()) }
}

object ProvideBabyRepositoryFactory {
    @JvmStatic fun create(m: AppModule, ctx: Provider<Context>): Factory<NativeAdsManager> = Factory { m.provideFeedAds(ctx.get()) }
}

object ProvideTimelineRepositoryFactory {
    @JvmStatic fun create(m: AppModule, ctx: Provider<Context>): Factory<InterstitialAdManager> = Factory { m.provideHelper(ctx.get()) }
}

object ProvideVideoLoaderFactory {
    @JvmStatic fun create(m: AppModule, ctx: Provider<Context>): Factory<HttpProxyCacheServer> = Factory { m.provideProxyCache(ctx.get()) }
}
