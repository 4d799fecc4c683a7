/*
 * Acts as the app's Dagger component. It holds one cached provider per shared dependency, wires
 * those providers together from AppModule factories, and hands the cached objects out in two ways.
 * The getter methods return a shared instance directly. Each inject method passes a screen, view,
 * adapter or service to a private helper, which writes the needed instances into it through that
 * class's injector. An object is made on the first get() of its provider, together with whatever
 * providers it depends on, and is then reused for the life of this component. A component exists
 * only after the Builder has been given an AppModule and build has run, which fills every provider
 * field before any getter or inject can be called.
 */
package unnamed;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.meltatec.teflylife.base.UserHelper;
import com.meltatec.teflylife.data.Api;
import com.meltatec.teflylife.data.UserTokenInterceptor;
import com.meltatec.teflylife.data.converter.BabyAdapter;
import com.meltatec.teflylife.data.converter.BabyAdapterInjector;
import com.meltatec.teflylife.service.SyncService;
import com.meltatec.teflylife.service.SyncServiceInjector;
import com.meltatec.teflylife.ui.HomeActivity;
import com.meltatec.teflylife.ui.HomeActivityInjector;
import com.meltatec.teflylife.ui.antenatal.PregnancyCheckActivity;
import com.meltatec.teflylife.ui.antenatal.PregnancyCheckActivityInjector;
import com.meltatec.teflylife.ui.antenatal.PregnancyCheckAdapter;
import com.meltatec.teflylife.ui.antenatal.PregnancyCheckAdapterInjector;
import com.meltatec.teflylife.ui.article.AddArticleCommentActivity;
import com.meltatec.teflylife.ui.article.AddArticleCommentActivityInjector;
import com.meltatec.teflylife.ui.article.ArticleCommentView;
import com.meltatec.teflylife.ui.article.ArticleCommentViewInjector;
import com.meltatec.teflylife.ui.article.ArticleDetailActivity;
import com.meltatec.teflylife.ui.article.ArticleDetailActivityInjector;
import com.meltatec.teflylife.ui.article.ArticleListFragment;
import com.meltatec.teflylife.ui.article.ArticleListFragment2;
import com.meltatec.teflylife.ui.article.ArticleListFragment2Injector;
import com.meltatec.teflylife.ui.article.ArticleListFragmentInjector;
import com.meltatec.teflylife.ui.article.ArticlesFragment;
import com.meltatec.teflylife.ui.article.ArticlesFragmentInjector;
import com.meltatec.teflylife.ui.article.BabyDailyKnowledgeActivity;
import com.meltatec.teflylife.ui.article.BabyDailyKnowledgeActivityInjector;
import com.meltatec.teflylife.ui.article.CommentListActivity;
import com.meltatec.teflylife.ui.article.CommentListActivityInjector;
import com.meltatec.teflylife.ui.article.CommentReplyActivity;
import com.meltatec.teflylife.ui.article.CommentReplyActivityInjector;
import com.meltatec.teflylife.ui.article.CommentReplyView;
import com.meltatec.teflylife.ui.article.CommentReplyViewInjector;
import com.meltatec.teflylife.ui.audio.AudioListActivity;
import com.meltatec.teflylife.ui.audio.AudioListActivityInjector;
import com.meltatec.teflylife.ui.baby.BabyDetailActivity;
import com.meltatec.teflylife.ui.baby.BabyDetailActivityInjector;
import com.meltatec.teflylife.ui.baby.BabyHeaderView;
import com.meltatec.teflylife.ui.baby.BabyHeaderViewInjector;
import com.meltatec.teflylife.ui.baby.BabyHomeFragment;
import com.meltatec.teflylife.ui.baby.BabyHomeFragmentInjector;
import com.meltatec.teflylife.ui.baby.BabyListActivity;
import com.meltatec.teflylife.ui.baby.BabyListActivityInjector;
import com.meltatec.teflylife.ui.baby.EditBabyNameActivity;
import com.meltatec.teflylife.ui.baby.EditBabyNameActivityInjector;
import com.meltatec.teflylife.ui.bigevent.BabyEventActivity;
import com.meltatec.teflylife.ui.bigevent.BabyEventActivityInjector;
import com.meltatec.teflylife.ui.collection.ArticleCollectionFragment;
import com.meltatec.teflylife.ui.collection.ArticleCollectionFragmentInjector;
import com.meltatec.teflylife.ui.discovery.AccountInfoActivity;
import com.meltatec.teflylife.ui.discovery.AccountInfoActivityInjector;
import com.meltatec.teflylife.ui.discovery.DiscoveryFragment;
import com.meltatec.teflylife.ui.discovery.DiscoveryItemInjector;
import com.meltatec.teflylife.ui.doctorinquiry.CreateDoctorInquiryActivity;
import com.meltatec.teflylife.ui.doctorinquiry.CreateDoctorInquiryActivityInjector;
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryDetailActivity;
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryDetailActivityInjector;
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryListActivity;
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryListActivityInjector;
import com.meltatec.teflylife.ui.doeat.DoEatCatesActivity;
import com.meltatec.teflylife.ui.doeat.DoEatCatesActivityInjector;
import com.meltatec.teflylife.ui.doeat.DoEatDetailActivity;
import com.meltatec.teflylife.ui.doeat.DoEatDetailActivityInjector;
import com.meltatec.teflylife.ui.doeat.DoEatListActivity;
import com.meltatec.teflylife.ui.doeat.DoEatListActivityInjector;
import com.meltatec.teflylife.ui.food.BabyFoodActivity;
import com.meltatec.teflylife.ui.food.BabyFoodActivityInjector;
import com.meltatec.teflylife.ui.food.BabyFoodFragment;
import com.meltatec.teflylife.ui.food.FoodItemInjector;
import com.meltatec.teflylife.ui.food.RecommendFoodActivity;
import com.meltatec.teflylife.ui.food.RecommendFoodActivityInjector;
import com.meltatec.teflylife.ui.forum.CommunityGroupActivity;
import com.meltatec.teflylife.ui.forum.CommunityGroupActivityInjector;
import com.meltatec.teflylife.ui.forum.ForumCommentReplyActivity;
import com.meltatec.teflylife.ui.forum.ForumCommentReplyActivityInjector;
import com.meltatec.teflylife.ui.forum.ForumFeedInjector;
import com.meltatec.teflylife.ui.forum.ForumFollowersActivity;
import com.meltatec.teflylife.ui.forum.ForumFollowersActivityInjector;
import com.meltatec.teflylife.ui.forum.ForumFragment;
import com.meltatec.teflylife.ui.forum.ForumItemInjector;
import com.meltatec.teflylife.ui.forum.ForumListFragment;
import com.meltatec.teflylife.ui.forum.ForumPostDetailActivity;
import com.meltatec.teflylife.ui.forum.ForumPostDetailActivityInjector;
import com.meltatec.teflylife.ui.forum.ForumPostViewHolder;
import com.meltatec.teflylife.ui.forum.ForumSectionInjector;
import com.meltatec.teflylife.ui.forum.ForumTopicInjector;
import com.meltatec.teflylife.ui.forum.ForumUserPageActivity;
import com.meltatec.teflylife.ui.forum.ForumUserPageActivityInjector;
import com.meltatec.teflylife.ui.forum.GroupActivity;
import com.meltatec.teflylife.ui.forum.GroupActivityInjector;
import com.meltatec.teflylife.ui.forum.GroupPostListFragment;
import com.meltatec.teflylife.ui.forum.SelectForumCategoryActivity;
import com.meltatec.teflylife.ui.forum.SelectForumCategoryActivityInjector;
import com.meltatec.teflylife.ui.forum.forumitemview.ForumCommentItemView;
import com.meltatec.teflylife.ui.forum.forumitemview.ForumCommentItemViewInjector;
import com.meltatec.teflylife.ui.invitation.CompleteParentInfoActivity;
import com.meltatec.teflylife.ui.invitation.CompleteParentInfoActivityInjector;
import com.meltatec.teflylife.ui.invitation.EditPrivilegeActivity;
import com.meltatec.teflylife.ui.invitation.EditPrivilegeActivityInjector;
import com.meltatec.teflylife.ui.invitation.EnterInviCodeActivity;
import com.meltatec.teflylife.ui.invitation.EnterInviCodeActivityInjector;
import com.meltatec.teflylife.ui.invitation.ParentInfoActivity;
import com.meltatec.teflylife.ui.invitation.ParentInfoActivityInjector;
import com.meltatec.teflylife.ui.invitation.ParentsGroupActivity;
import com.meltatec.teflylife.ui.invitation.ParentsGroupActivityInjector;
import com.meltatec.teflylife.ui.invitation.SendInvitationActivity;
import com.meltatec.teflylife.ui.invitation.SendInvitationActivityInjector;
import com.meltatec.teflylife.ui.login.BindAccountTipActivity;
import com.meltatec.teflylife.ui.login.BindAccountTipActivityInjector;
import com.meltatec.teflylife.ui.login.LoginActivity;
import com.meltatec.teflylife.ui.login.LoginActivityInjector;
import com.meltatec.teflylife.ui.message.BabyActivitiesActivity;
import com.meltatec.teflylife.ui.message.BabyActivitiesActivityInjector;
import com.meltatec.teflylife.ui.message.MessageFragment;
import com.meltatec.teflylife.ui.message.MessageFragmentInjector;
import com.meltatec.teflylife.ui.park.FlowersActivity;
import com.meltatec.teflylife.ui.park.FlowersActivityInjector;
import com.meltatec.teflylife.ui.park.ParkActivity;
import com.meltatec.teflylife.ui.park.ParkActivityInjector;
import com.meltatec.teflylife.ui.personal.EditUserInfoActivity;
import com.meltatec.teflylife.ui.personal.EditUserInfoActivityInjector;
import com.meltatec.teflylife.ui.personal.EditUserNameActivity;
import com.meltatec.teflylife.ui.personal.EditUserNameActivityInjector;
import com.meltatec.teflylife.ui.pregnancy.CalEDOFResultActivity;
import com.meltatec.teflylife.ui.pregnancy.CalEDOFResultActivityInjector;
import com.meltatec.teflylife.ui.pregnancy.PregnancyBabyDetailActivity;
import com.meltatec.teflylife.ui.pregnancy.PregnancyBabyDetailActivityInjector;
import com.meltatec.teflylife.ui.pregnancy.PregnancyDiaryActivity;
import com.meltatec.teflylife.ui.pregnancy.PregnancyDiaryActivityInjector;
import com.meltatec.teflylife.ui.pregnancy.weekly.PregnancyWeeklyFragment;
import com.meltatec.teflylife.ui.pregnancy.weekly.WeeklyFragmentInjector;
import com.meltatec.teflylife.ui.record.DevRecordActivity;
import com.meltatec.teflylife.ui.record.DevRecordActivityInjector;
import com.meltatec.teflylife.ui.record.EditRecordActivity;
import com.meltatec.teflylife.ui.record.EditRecordActivityInjector;
import com.meltatec.teflylife.ui.search.ArticleSearchFragment;
import com.meltatec.teflylife.ui.search.SearchActivity;
import com.meltatec.teflylife.ui.search.SearchActivityInjector;
import com.meltatec.teflylife.ui.search.SearchFragmentInjector;
import com.meltatec.teflylife.ui.search.SearchResultFragmentInjector;
import com.meltatec.teflylife.ui.search.UserListFragment;
import com.meltatec.teflylife.ui.splash.LoginByInvitationActivity;
import com.meltatec.teflylife.ui.splash.LoginByInvitationActivityInjector;
import com.meltatec.teflylife.ui.splash.SplashActivity;
import com.meltatec.teflylife.ui.splash.SplashActivityInjector;
import com.meltatec.teflylife.ui.timeline.AddCommentActivity;
import com.meltatec.teflylife.ui.timeline.AddCommentActivityInjector;
import com.meltatec.teflylife.ui.timeline.AddMultiPostActivity;
import com.meltatec.teflylife.ui.timeline.AddMultiPostActivityInjector;
import com.meltatec.teflylife.ui.timeline.AddPostActivity;
import com.meltatec.teflylife.ui.timeline.AddPostActivityInjector;
import com.meltatec.teflylife.ui.timeline.EditPostVisibleRangeActivity;
import com.meltatec.teflylife.ui.timeline.EditPostVisibleRangeActivityInjector;
import com.meltatec.teflylife.ui.timeline.PhotoViewActivity;
import com.meltatec.teflylife.ui.timeline.PhotoViewActivityInjector;
import com.meltatec.teflylife.ui.timeline.PostFragmentInjector;
import com.meltatec.teflylife.ui.timeline.PostVisibleUsersActivity;
import com.meltatec.teflylife.ui.timeline.PostVisibleUsersActivityInjector;
import com.meltatec.teflylife.ui.timeline.TimelineActivity;
import com.meltatec.teflylife.ui.timeline.TimelineActivityInjector;
import com.meltatec.teflylife.ui.timeline.TimelineFragment;
import com.meltatec.teflylife.ui.timeline.TimelineFragment2;
import com.meltatec.teflylife.ui.timeline.TimelineFragmentInjector;
import com.meltatec.teflylife.ui.timeline.detail.PostDetailActivity;
import com.meltatec.teflylife.ui.timeline.detail.PostDetailActivityInjector;
import com.meltatec.teflylife.ui.timeline.widget.PostCommentView;
import com.meltatec.teflylife.ui.timeline.widget.PostCommentViewInjector;
import com.meltatec.teflylife.ui.timeline.widget.PostContentFooterView;
import com.meltatec.teflylife.ui.timeline.widget.PostContentFooterViewInjector;
import com.meltatec.teflylife.ui.ultrasoundb.UltrasoundBActivity;
import com.meltatec.teflylife.ui.ultrasoundb.UltrasoundBActivityInjector;
import com.meltatec.teflylife.ui.vaccine.LocalRemindSettingActivity;
import com.meltatec.teflylife.ui.vaccine.VaccineAdapter;
import com.meltatec.teflylife.ui.vaccine.VaccineItemInjector;
import com.meltatec.teflylife.ui.vaccine.VaccinesActivity;
import com.meltatec.teflylife.ui.vaccine.VaccinesActivityInjector;
import com.meltatec.teflylife.ui.vaccine.VaccinesDetailActivity;
import com.meltatec.teflylife.ui.vaccine.VaccinesDetailActivityInjector;
import com.meltatec.teflylife.ui.video.VideoPlayerActivity;
import com.meltatec.teflylife.ui.video.VideoPlayerActivityInjector;
import com.meltatec.teflylife.utils.PrefsHelper;

public final class DaggerAppComponent implements AppComponent {

  /**
   * Private, so Builder.build is the only way in. By then appModule has passed its null check, so
   * every factory in initialize receives a real module. initialize only stores providers, so
   * constructing the component creates none of the provided objects.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Returns a new Builder on every call. Components built from different builders share nothing:
   * each has its own provider fields, so each builds its own Api, OkHttpClient and
   * SharedPreferences on first use.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * The cached Application from the module. The preferences, OkHttpClient and syncer factories
   * read it, and no getter or inject helper hands it out directly.
   */
  private Provider<Application> provideApplicationProvider;
  /**
   * This token-store Gson feeds the repository interceptor, the location helper, the syncer,
   * SyncService and UltrasoundBActivity, and is returned by getGson.
   */
  private Provider<Gson> provideTokenStoreProvider;
  /**
   * SharedPreferences built from the Application. It backs both UserHelper and the settings
   * PrefsHelper, and HomeActivity is the only screen that receives it directly.
   */
  private Provider<SharedPreferences> providePreferencesProvider;
  /**
   * UserHelper built on the shared SharedPreferences. Besides getUserHelper, it reaches the token
   * interceptor and twelve inject helpers, so all of them see the same instance from this
   * component.
   */
  private Provider<UserHelper> provideBaseConfigProvider;
  /**
   * UserTokenInterceptor made from the token-store Gson and UserHelper. Only the OkHttpClient
   * factory takes it; no inject helper receives it.
   */
  private Provider<UserTokenInterceptor> provideRepositoryProvider;
  /**
   * RequestTimeInterceptor from the module alone. Like the token interceptor, only the
   * OkHttpClient factory reads it.
   */
  private Provider<RequestTimeInterceptor> provideNetworkHelperProvider;
  /**
   * The OkHttpClient, assembled from the Application and both interceptors. getHttpClient and the
   * Retrofit factory share this one client, so the Api goes through the same interceptors as any
   * direct caller of getHttpClient.
   */
  private Provider<OkHttpClient> provideAuthManagerProvider;
  /**
   * PrefsHelper built over the shared SharedPreferences and returned by getSettings. Its type
   * matches provideToasterProvider, but the two are separate cached providers, so code injected
   * from one does not receive the object of the other.
   */
  private Provider<PrefsHelper> provideSettingsProvider;
  /**
   * Context from the module, cached apart from provideApplicationProvider. It feeds the four
   * providers below it and the video cache server.
   */
  private Provider<Context> provideContextProvider;
  /**
   * NativeAdsPlacer made from the Context. ArticleDetailActivity, ForumPostDetailActivity and
   * ArticleListFragment receive it, so those three share one instance.
   */
  private Provider<NativeAdsPlacer> providePostRepositoryProvider;
  /**
   * NativeAdsManager made from the Context; BabyHomeFragment is its only consumer.
   */
  private Provider<NativeAdsManager> provideBabyRepositoryProvider;
  /**
   * NativeAdPositions made from the Context; ForumListFragment and GroupPostListFragment share it.
   */
  private Provider<NativeAdPositions> provideArticleRepositoryProvider;
  /**
   * InterstitialAdManager made from the Context; HomeActivity and ArticleDetailActivity receive
   * the same instance.
   */
  private Provider<InterstitialAdManager> provideTimelineRepositoryProvider;
  /**
   * PrefsHelper from the module with no other input. getKeyValueStore returns it, and
   * LoginActivity and SplashActivity receive it; it is a different cached provider from
   * provideSettingsProvider.
   */
  private Provider<PrefsHelper> provideToasterProvider;
  /**
   * Retrofit built from the shared OkHttpClient and the token-store Gson. It is the only input of
   * the Api factory and is also returned by getRetrofit.
   */
  private Provider<Retrofit> provideLocationHelperProvider;
  /**
   * Api built from the Retrofit above. Most inject helpers read it, so the first such screen
   * injected on a fresh component pays for building the whole network chain.
   */
  private Provider<Api> provideApiProvider;
  /**
   * DiskCacheStore from the Application and the token-store Gson; only the ArticleContentCache
   * factory reads it.
   */
  private Provider<DiskCacheStore> provideSyncerProvider;
  /**
   * ArticleContentCache, which combines the disk store and the Api. getArticleStore returns it,
   * and ArticleDetailActivity receives it.
   */
  private Provider<ArticleContentCache> provideDispatcherProvider;
  /**
   * HttpProxyCacheServer from the Context, injected only into VideoPlayerActivity.
   */
  private Provider<HttpProxyCacheServer> provideVideoLoaderProvider;
  /**
   * A second Gson, cached apart from provideTokenStoreProvider and read only by the BabyAdapter
   * helper. BabyAdapter's Gson therefore comes from a different provider than the one getGson
   * returns.
   */
  private Provider<Gson> provideSessionStoreProvider;

  /**
   * Assigns every provider field once, in dependency order. Each factory receives the current
   * value of the provider fields passed to it, so a provider must be assigned before any line that
   * passes it on. Moving the preferences line above the Application line, for example, would hand
   * that factory a null field. DoubleCheck.provider runs each factory at most once per component
   * and synchronizes the first creation, so concurrent first calls still get one instance. No
   * get() runs here, so nothing is built yet.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Assigned first because the preferences, OkHttpClient and syncer factories below all take
    // this provider.
    this.provideApplicationProvider = DoubleCheck.provider(ProvideApplicationFactory.create(builder.appModule));

    // Needs nothing but the module. It must come before the interceptor, Retrofit and syncer lines
    // that take it.
    this.provideTokenStoreProvider = DoubleCheck.provider(ProvideTokenStoreFactory.create(builder.appModule));

    // Depends on the Application provider assigned just above.
    this.providePreferencesProvider = DoubleCheck.provider(ProvidePreferencesFactory.create(builder.appModule, provideApplicationProvider));

    // UserHelper depends only on SharedPreferences, so its first get() first triggers the
    // preferences provider and, through it, the Application provider.
    this.provideBaseConfigProvider = DoubleCheck.provider(ProvideBaseConfigFactory.create(builder.appModule, providePreferencesProvider));

    // Takes two providers, the token-store Gson and UserHelper. Its first get() can build up to
    // five objects: the Gson, Application, SharedPreferences and UserHelper, then the interceptor
    // itself.
    this.provideRepositoryProvider = DoubleCheck.provider(ProvideRepositoryFactory.create(builder.appModule, provideTokenStoreProvider, provideBaseConfigProvider));

    // Has no provider inputs, so its only ordering need is to come before the OkHttpClient line.
    this.provideNetworkHelperProvider = DoubleCheck.provider(ProvideNetworkHelperFactory.create(builder.appModule));

    // Needs the Application, token-interceptor and timing-interceptor providers, all assigned
    // above. Its first get() builds up to seven objects: the five behind the token interceptor,
    // then the timing interceptor and the client.
    this.provideAuthManagerProvider = DoubleCheck.provider(ProvideAuthManagerFactory.create(builder.appModule, provideApplicationProvider, provideRepositoryProvider, provideNetworkHelperProvider));

    // Reuses the SharedPreferences provider that UserHelper uses, so both helpers read one
    // SharedPreferences instance.
    this.provideSettingsProvider = DoubleCheck.provider(ProvideSettingsFactory.create(builder.appModule, providePreferencesProvider));

    // Context has no provider inputs and is assigned before the five factories that take it.
    this.provideContextProvider = DoubleCheck.provider(ProvideContextFactory.create(builder.appModule));

    // This line and the next three each wrap the same Context provider. The first of them to be
    // read creates the Context, and the rest reuse it.
    this.providePostRepositoryProvider = DoubleCheck.provider(ProvidePostRepositoryFactory.create(builder.appModule, provideContextProvider));

    this.provideBabyRepositoryProvider = DoubleCheck.provider(ProvideBabyRepositoryFactory.create(builder.appModule, provideContextProvider));

    this.provideArticleRepositoryProvider = DoubleCheck.provider(ProvideArticleRepositoryFactory.create(builder.appModule, provideContextProvider));

    this.provideTimelineRepositoryProvider = DoubleCheck.provider(ProvideTimelineRepositoryFactory.create(builder.appModule, provideContextProvider));

    // Takes only the module. Unlike provideSettingsProvider, it has no SharedPreferences input, so
    // getKeyValueStore does not pull in the preferences chain.
    this.provideToasterProvider = DoubleCheck.provider(ProvideToasterFactory.create(builder.appModule));

    // Combines the OkHttpClient and token-store Gson providers. Its first get() can build eight
    // objects: the seven behind the client plus the Retrofit.
    this.provideLocationHelperProvider = DoubleCheck.provider(ProvideLocationHelperFactory.create(builder.appModule, provideAuthManagerProvider, provideTokenStoreProvider));

    // The first get() on this provider can create up to nine objects. They are Application, the
    // token-store Gson, SharedPreferences, UserHelper, UserTokenInterceptor,
    // RequestTimeInterceptor, the OkHttpClient instance, the Retrofit instance and the Api itself. Later calls
    // return the same Api without building anything.
    this.provideApiProvider = DoubleCheck.provider(ProvideApiFactory.create(builder.appModule, provideLocationHelperProvider));

    // Reuses the Application and token-store Gson providers, so its first get() adds at most those
    // two plus the DiskCacheStore.
    this.provideSyncerProvider = DoubleCheck.provider(ProvideSyncerFactory.create(builder.appModule, provideApplicationProvider, provideTokenStoreProvider));

    // The only factory here called without the module. It gets just the disk-store and Api
    // providers, so it must follow both of those lines.
    this.provideDispatcherProvider = DoubleCheck.provider(ProvideDispatcherFactory.create(provideSyncerProvider, provideApiProvider));

    // Shares the Context provider with the four ad-related providers above, so the server and
    // those objects are built from one cached Context.
    this.provideVideoLoaderProvider = DoubleCheck.provider(ProvideVideoLoaderFactory.create(builder.appModule, provideContextProvider));

    // Assigned last, since no other line in initialize takes this provider.
    this.provideSessionStoreProvider = DoubleCheck.provider(ProvideSessionStoreFactory.create(builder.appModule));
  }

  @Override
  public UserHelper getUserHelper() {
    // The first call builds three objects: Application, SharedPreferences and UserHelper. Later
    // calls return the cached helper.
    return provideBaseConfigProvider.get();
  }

  @Override
  public Gson getGson() {
    // The token-store Gson needs only the module, so the first call creates just that one object.
    return provideTokenStoreProvider.get();
  }

  @Override
  public Api getApi() {
    // Returns the same Api the inject helpers receive. If an earlier helper already read the Api,
    // this call builds nothing.
    return provideApiProvider.get();
  }

  @Override
  public PrefsHelper getSettings() {
    // The first call builds Application, SharedPreferences and this PrefsHelper. If getUserHelper
    // ran first, only the PrefsHelper is new, because the two share the SharedPreferences.
    return provideSettingsProvider.get();
  }

  @Override
  public OkHttpClient getHttpClient() {
    // The first call builds up to seven objects: Application, the token-store Gson,
    // SharedPreferences, UserHelper, both interceptors and the client. It builds neither the
    // Retrofit nor the Api.
    return provideAuthManagerProvider.get();
  }

  @Override
  public PrefsHelper getKeyValueStore() {
    // The first call creates only this PrefsHelper, because its factory takes just the module.
    return provideToasterProvider.get();
  }

  @Override
  public Retrofit getRetrofit() {
    // The first call builds up to eight objects: the seven behind the OkHttpClient, then the
    // Retrofit. The Api stays unbuilt until something reads provideApiProvider.
    return provideLocationHelperProvider.get();
  }

  @Override
  public ArticleContentCache getArticleStore() {
    // On a fresh component, the first call can create eleven objects: the nine behind the Api plus
    // the DiskCacheStore and the ArticleContentCache. If getApi ran earlier, only those last two
    // are new, because the Application and Gson they need are already cached.
    return provideDispatcherProvider.get();
  }

  /**
   * Each public inject hands its argument to a private helper that sets fields and returns the
   * same object; the return value is dropped here. All injected objects come from this component's
   * caches, so different instances injected through it share one Api.
   */
  @Override
  public void inject(OrderDialogFragment fragment) {
    injectOrderDialogFragment(fragment);
  }

  /**
   * Empty body: the activity's fields are left as they are and no provider is read, so this call
   * builds nothing.
   */
  @Override
  public void inject(LocalRemindSettingActivity activity) {
  }

  @Override
  public void inject(HomeActivity activity) {
    injectHomeActivity(activity);
  }

  @Override
  public void inject(LoginActivity activity) {
    injectLoginActivity(activity);
  }

  @Override
  public void inject(AccountInfoActivity activity) {
    injectAccountInfoActivity(activity);
  }

  @Override
  public void inject(EnterInviCodeActivity activity) {
    injectEnterInviCodeActivity(activity);
  }

  @Override
  public void inject(SendInvitationActivity activity) {
    injectSendInvitationActivity(activity);
  }

  @Override
  public void inject(ParentsGroupActivity activity) {
    injectParentsGroupActivity(activity);
  }

  @Override
  public void inject(CompleteParentInfoActivity activity) {
    injectCompleteParentInfoActivity(activity);
  }

  @Override
  public void inject(ParentInfoActivity activity) {
    injectParentInfoActivity(activity);
  }

  @Override
  public void inject(EditPrivilegeActivity activity) {
    injectEditPrivilegeActivity(activity);
  }

  @Override
  public void inject(DiscoveryFragment fragment) {
    injectDiscoveryFragment(fragment);
  }

  @Override
  public void inject(EditUserInfoActivity activity) {
    injectEditUserInfoActivity(activity);
  }

  @Override
  public void inject(EditUserNameActivity activity) {
    injectEditUserNameActivity(activity);
  }

  @Override
  public void inject(AddMultiPostActivity activity) {
    injectAddMultiPostActivity(activity);
  }

  @Override
  public void inject(AddPostActivity activity) {
    injectAddPostActivity(activity);
  }

  @Override
  public void inject(OrderPayDialogFragment fragment) {
    injectOrderPayDialogFragment(fragment);
  }

  @Override
  public void inject(SplashActivity activity) {
    injectSplashActivity(activity);
  }

  @Override
  public void inject(AddCommentActivity activity) {
    injectAddCommentActivity(activity);
  }

  @Override
  public void inject(TimelineFragment fragment) {
    injectTimelineFragment(fragment);
  }

  @Override
  public void inject(EditRecordActivity activity) {
    injectEditRecordActivity(activity);
  }

  @Override
  public void inject(DevRecordActivity activity) {
    injectDevRecordActivity(activity);
  }

  @Override
  public void inject(PostContentFooterView view) {
    injectPostContentFooterView(view);
  }

  @Override
  public void inject(PostCommentView view) {
    injectPostCommentView(view);
  }

  @Override
  public void inject(BabyActivitiesActivity activity) {
    injectBabyActivitiesActivity(activity);
  }

  @Override
  public void inject(VaccinesActivity activity) {
    injectVaccinesActivity(activity);
  }

  @Override
  public void inject(VaccineAdapter adapter) {
    injectVaccineAdapter(adapter);
  }

  @Override
  public void inject(VaccinesDetailActivity activity) {
    injectVaccinesDetailActivity(activity);
  }

  @Override
  public void inject(PostDetailActivity activity) {
    injectPostDetailActivity(activity);
  }

  @Override
  public void inject(BabyEventActivity activity) {
    injectBabyEventActivity(activity);
  }

  @Override
  public void inject(BabyFoodActivity activity) {
    injectBabyFoodActivity(activity);
  }

  @Override
  public void inject(BabyFoodFragment fragment) {
    injectBabyFoodFragment(fragment);
  }

  @Override
  public void inject(AddArticleCommentActivity activity) {
    injectAddArticleCommentActivity(activity);
  }

  @Override
  public void inject(CommentListActivity activity) {
    injectCommentListActivity(activity);
  }

  @Override
  public void inject(CommentReplyView view) {
    injectCommentReplyView(view);
  }

  @Override
  public void inject(BabyDetailActivity activity) {
    injectBabyDetailActivity(activity);
  }

  @Override
  public void inject(EditBabyNameActivity activity) {
    injectEditBabyNameActivity(activity);
  }

  @Override
  public void inject(SyncService service) {
    injectSyncService(service);
  }

  @Override
  public void inject(ArticleDetailActivity activity) {
    injectArticleDetailActivity(activity);
  }

  @Override
  public void inject(ArticleCommentView view) {
    injectArticleCommentView(view);
  }

  @Override
  public void inject(ArticleCollectionFragment fragment) {
    injectArticleCollectionFragment(fragment);
  }

  @Override
  public void inject(BindAccountTipActivity activity) {
    injectBindAccountTipActivity(activity);
  }

  @Override
  public void inject(MessageFragment fragment) {
    injectMessageFragment(fragment);
  }

  @Override
  public void inject(CommentReplyActivity activity) {
    injectCommentReplyActivity(activity);
  }

  @Override
  public void inject(PhotoViewActivity activity) {
    injectPhotoViewActivity(activity);
  }

  @Override
  public void inject(LoginByInvitationActivity activity) {
    injectLoginByInvitationActivity(activity);
  }

  @Override
  public void inject(PregnancyBabyDetailActivity activity) {
    injectPregnancyBabyDetailActivity(activity);
  }

  @Override
  public void inject(SelectForumCategoryActivity activity) {
    injectSelectForumCategoryActivity(activity);
  }

  @Override
  public void inject(ForumListFragment fragment) {
    injectForumListFragment(fragment);
  }

  @Override
  public void inject(ForumFollowersActivity activity) {
    injectForumFollowersActivity(activity);
  }

  @Override
  public void inject(ForumUserPageActivity activity) {
    injectForumUserPageActivity(activity);
  }

  @Override
  public void inject(ForumPostDetailActivity activity) {
    injectForumPostDetailActivity(activity);
  }

  @Override
  public void inject(ForumCommentReplyActivity activity) {
    injectForumCommentReplyActivity(activity);
  }

  @Override
  public void inject(ForumCommentItemView view) {
    injectForumCommentItemView(view);
  }

  @Override
  public void inject(EditPostVisibleRangeActivity activity) {
    injectEditPostVisibleRangeActivity(activity);
  }

  @Override
  public void inject(PostVisibleUsersActivity activity) {
    injectPostVisibleUsersActivity(activity);
  }

  @Override
  public void inject(SearchActivity activity) {
    injectSearchActivity(activity);
  }

  @Override
  public void inject(ArticleSearchFragment fragment) {
    injectArticleSearchFragment(fragment);
  }

  @Override
  public void inject(PregnancyDiaryActivity activity) {
    injectPregnancyDiaryActivity(activity);
  }

  @Override
  public void inject(TimelineActivity activity) {
    injectTimelineActivity(activity);
  }

  @Override
  public void inject(RecommendFoodActivity activity) {
    injectRecommendFoodActivity(activity);
  }

  @Override
  public void inject(VideoPlayerActivity activity) {
    injectVideoPlayerActivity(activity);
  }

  /**
   * Of the three adapters injected here, this is the only one that receives a Gson rather than the
   * Api.
   */
  @Override
  public void inject(BabyAdapter adapter) {
    injectBabyAdapter(adapter);
  }

  @Override
  public void inject(ParkActivity activity) {
    injectParkActivity(activity);
  }

  @Override
  public void inject(FlowersActivity activity) {
    injectFlowersActivity(activity);
  }

  @Override
  public void inject(ArticlesFragment fragment) {
    injectArticlesFragment(fragment);
  }

  @Override
  public void inject(UserListFragment fragment) {
    injectUserListFragment(fragment);
  }

  @Override
  public void inject(CalEDOFResultActivity activity) {
    injectCalEDOFResultActivity(activity);
  }

  @Override
  public void inject(PregnancyWeeklyFragment fragment) {
    injectPregnancyWeeklyFragment(fragment);
  }

  @Override
  public void inject(AudioListActivity activity) {
    injectAudioListActivity(activity);
  }

  @Override
  public void inject(ArticleListFragment2 fragment) {
    injectArticleListFragment2(fragment);
  }

  @Override
  public void inject(BabyHomeFragment fragment) {
    injectBabyHomeFragment(fragment);
  }

  @Override
  public void inject(PregnancyCheckActivity activity) {
    injectPregnancyCheckActivity(activity);
  }

  @Override
  public void inject(PregnancyCheckAdapter adapter) {
    injectPregnancyCheckAdapter(adapter);
  }

  @Override
  public void inject(DoEatCatesActivity activity) {
    injectDoEatCatesActivity(activity);
  }

  @Override
  public void inject(DoEatListActivity activity) {
    injectDoEatListActivity(activity);
  }

  @Override
  public void inject(DoEatDetailActivity activity) {
    injectDoEatDetailActivity(activity);
  }

  @Override
  public void inject(UltrasoundBActivity activity) {
    injectUltrasoundBActivity(activity);
  }

  @Override
  public void inject(BabyHeaderView view) {
    injectBabyHeaderView(view);
  }

  @Override
  public void inject(TimelineFragment2 fragment) {
    injectTimelineFragment2(fragment);
  }

  @Override
  public void inject(BabyDailyKnowledgeActivity activity) {
    injectBabyDailyKnowledgeActivity(activity);
  }

  @Override
  public void inject(CreateDoctorInquiryActivity activity) {
    injectCreateDoctorInquiryActivity(activity);
  }

  @Override
  public void inject(DoctorInquiryDetailActivity activity) {
    injectDoctorInquiryDetailActivity(activity);
  }

  @Override
  public void inject(DoctorInquiryListActivity activity) {
    injectDoctorInquiryListActivity(activity);
  }

  @Override
  public void inject(ForumFragment fragment) {
    injectForumFragment(fragment);
  }

  @Override
  public void inject(GroupActivity activity) {
    injectGroupActivity(activity);
  }

  @Override
  public void inject(GroupPostListFragment fragment) {
    injectGroupPostListFragment(fragment);
  }

  @Override
  public void inject(BabyListActivity activity) {
    injectBabyListActivity(activity);
  }

  @Override
  public void inject(ForumPostViewHolder holder) {
    injectForumPostViewHolder(holder);
  }

  @Override
  public void inject(ArticleListFragment fragment) {
    injectArticleListFragment(fragment);
  }

  @Override
  public void inject(CommunityGroupActivity activity) {
    injectCommunityGroupActivity(activity);
  }

  private OrderDialogFragment injectOrderDialogFragment(OrderDialogFragment instance) {
    // Sets only the Api. Because that provider is cached, this dialog uses the same client chain
    // as every other injected screen.
    OrderDialogFragmentInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private HomeActivity injectHomeActivity(HomeActivity instance) {
    // The Api is read first. Building it already created SharedPreferences, through UserHelper, so
    // the next line's get() is a cache hit.
    HomeActivityInjector.injectApi(instance, provideApiProvider.get());
    HomeActivityInjector.injectPreferences(instance, providePreferencesProvider.get());
    // The settings PrefsHelper, built on that same SharedPreferences. The InterstitialAdManager
    // read after it also creates the Context on first use.
    HomeActivityInjector.injectUtils(instance, provideSettingsProvider.get());
    HomeActivityInjector.injectTimelineRepository(instance, provideTimelineRepositoryProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private LoginActivity injectLoginActivity(LoginActivity instance) {
    LoginActivityInjector.injectApi(instance, provideApiProvider.get());
    LoginActivityInjector.injectBaseHelper(instance, provideBaseConfigProvider.get());
    // LoginActivity gets the toaster PrefsHelper, not the settings one that HomeActivity and
    // LoginByInvitationActivity receive.
    LoginActivityInjector.injectUtils(instance, provideToasterProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private AccountInfoActivity injectAccountInfoActivity(AccountInfoActivity instance) {
    AccountInfoActivityInjector.injectApi(instance, provideApiProvider.get());
    // The UserHelper set here is the same instance the Api's token interceptor was built with, and
    // it is already cached once the line above has run.
    AccountInfoActivityInjector.injectBaseComponent(instance, provideBaseConfigProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private EnterInviCodeActivity injectEnterInviCodeActivity(EnterInviCodeActivity instance) {
    // The Api is the only dependency here, as for most of the helpers that follow. For these, the
    // first one injected on a fresh component builds up to nine objects, and every later one
    // builds none.
    EnterInviCodeActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private SendInvitationActivity injectSendInvitationActivity(SendInvitationActivity instance) {
    SendInvitationActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ParentsGroupActivity injectParentsGroupActivity(ParentsGroupActivity instance) {
    ParentsGroupActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private CompleteParentInfoActivity injectCompleteParentInfoActivity(CompleteParentInfoActivity instance) {
    CompleteParentInfoActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ParentInfoActivity injectParentInfoActivity(ParentInfoActivity instance) {
    ParentInfoActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private EditPrivilegeActivity injectEditPrivilegeActivity(EditPrivilegeActivity instance) {
    EditPrivilegeActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private DiscoveryFragment injectDiscoveryFragment(DiscoveryFragment instance) {
    // UserHelper is set before the Api here. On a fresh component this get() builds Application,
    // SharedPreferences and UserHelper, and the Api read on the next line reuses all three.
    DiscoveryItemInjector.injectBaseComponent(instance, provideBaseConfigProvider.get());
    DiscoveryItemInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private EditUserInfoActivity injectEditUserInfoActivity(EditUserInfoActivity instance) {
    // Only UserHelper is set and no Api is read, so injecting this activity first does not build
    // the network chain.
    EditUserInfoActivityInjector.injectBaseHelper(instance, provideBaseConfigProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private EditUserNameActivity injectEditUserNameActivity(EditUserNameActivity instance) {
    // Like EditUserInfoActivity, this needs only the UserHelper, so it creates at most three
    // objects on a fresh component.
    EditUserNameActivityInjector.injectBaseHelper(instance, provideBaseConfigProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private AddMultiPostActivity injectAddMultiPostActivity(AddMultiPostActivity instance) {
    // Receives only UserHelper; unlike AddPostActivity below, it gets no Api.
    AddMultiPostActivityInjector.injectBaseHelper(instance, provideBaseConfigProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private AddPostActivity injectAddPostActivity(AddPostActivity instance) {
    AddPostActivityInjector.injectApi(instance, provideApiProvider.get());
    // Always a cache hit: the Api read on the line above could only be built after UserHelper.
    AddPostActivityInjector.injectBaseHelper(instance, provideBaseConfigProvider.get());
    return instance;
  }

  private OrderPayDialogFragment injectOrderPayDialogFragment(OrderPayDialogFragment instance) {
    // Sets only the Api, the same cached instance OrderDialogFragment receives.
    OrderPayDialogFragmentInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private SplashActivity injectSplashActivity(SplashActivity instance) {
    // Worked order on a fresh component: this line builds Application, SharedPreferences and
    // UserHelper.
    SplashActivityInjector.injectBaseHelper(instance, provideBaseConfigProvider.get());
    // Reuses those three and adds the remaining six of the Api chain: the Gson, both interceptors,
    // the client, the Retrofit and the Api.
    SplashActivityInjector.injectApi(instance, provideApiProvider.get());
    // Adds one more object, the toaster PrefsHelper, which has no other inputs.
    SplashActivityInjector.injectUtils(instance, provideToasterProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private AddCommentActivity injectAddCommentActivity(AddCommentActivity instance) {
    AddCommentActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private TimelineFragment injectTimelineFragment(TimelineFragment instance) {
    // Api only. By contrast, TimelineFragment2 receives only the settings PrefsHelper.
    TimelineFragmentInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private EditRecordActivity injectEditRecordActivity(EditRecordActivity instance) {
    EditRecordActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private DevRecordActivity injectDevRecordActivity(DevRecordActivity instance) {
    DevRecordActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private PostContentFooterView injectPostContentFooterView(PostContentFooterView instance) {
    // Each injected view, like PostCommentView below, is set with the same cached Api, so every
    // such view instance shares one client.
    PostContentFooterViewInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private PostCommentView injectPostCommentView(PostCommentView instance) {
    PostCommentViewInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private BabyActivitiesActivity injectBabyActivitiesActivity(BabyActivitiesActivity instance) {
    BabyActivitiesActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private VaccinesActivity injectVaccinesActivity(VaccinesActivity instance) {
    VaccinesActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private VaccineAdapter injectVaccineAdapter(VaccineAdapter instance) {
    // The adapter's field is set through VaccineItemInjector; it receives the same Api as
    // VaccinesActivity.
    VaccineItemInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private VaccinesDetailActivity injectVaccinesDetailActivity(VaccinesDetailActivity instance) {
    VaccinesDetailActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private PostDetailActivity injectPostDetailActivity(PostDetailActivity instance) {
    PostDetailActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private BabyEventActivity injectBabyEventActivity(BabyEventActivity instance) {
    BabyEventActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private BabyFoodActivity injectBabyFoodActivity(BabyFoodActivity instance) {
    BabyFoodActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private BabyFoodFragment injectBabyFoodFragment(BabyFoodFragment instance) {
    // Set through FoodItemInjector; the fragment shares its Api with BabyFoodActivity.
    FoodItemInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private AddArticleCommentActivity injectAddArticleCommentActivity(AddArticleCommentActivity instance) {
    AddArticleCommentActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private CommentListActivity injectCommentListActivity(CommentListActivity instance) {
    CommentListActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private CommentReplyView injectCommentReplyView(CommentReplyView instance) {
    CommentReplyViewInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private BabyDetailActivity injectBabyDetailActivity(BabyDetailActivity instance) {
    BabyDetailActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private EditBabyNameActivity injectEditBabyNameActivity(EditBabyNameActivity instance) {
    EditBabyNameActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  /**
   * Receives the Api, the UserHelper and the token-store Gson, which is the same Gson
   * getGson returns.
   */
  @SuppressWarnings("unused")
  private SyncService injectSyncService(SyncService instance) {
    SyncServiceInjector.injectApi(instance, provideApiProvider.get());
    // A cache hit: building the Api on the line above has already created UserHelper.
    SyncServiceInjector.injectBaseHelper(instance, provideBaseConfigProvider.get());
    SyncServiceInjector.injectGson(instance, provideTokenStoreProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ArticleDetailActivity injectArticleDetailActivity(ArticleDetailActivity instance) {
    // From a fresh component, this helper can create fourteen objects: the nine behind the Api
    // here.
    ArticleDetailActivityInjector.injectApi(instance, provideApiProvider.get());
    // Then two more, the DiskCacheStore and the ArticleContentCache; the Application and Gson they
    // need already exist.
    ArticleDetailActivityInjector.injectContentCache(instance, provideDispatcherProvider.get());
    // Then the Context and the NativeAdsPlacer, which this activity shares with
    // ForumPostDetailActivity and ArticleListFragment.
    ArticleDetailActivityInjector.injectPostSource(instance, providePostRepositoryProvider.get());
    // The last new object is the InterstitialAdManager; it reuses the Context just created, making
    // fourteen in total.
    ArticleDetailActivityInjector.injectTimelineRepository(instance, provideTimelineRepositoryProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ArticleCommentView injectArticleCommentView(ArticleCommentView instance) {
    ArticleCommentViewInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ArticleCollectionFragment injectArticleCollectionFragment(ArticleCollectionFragment instance) {
    ArticleCollectionFragmentInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private BindAccountTipActivity injectBindAccountTipActivity(BindAccountTipActivity instance) {
    BindAccountTipActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private MessageFragment injectMessageFragment(MessageFragment instance) {
    MessageFragmentInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private CommentReplyActivity injectCommentReplyActivity(CommentReplyActivity instance) {
    CommentReplyActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private PhotoViewActivity injectPhotoViewActivity(PhotoViewActivity instance) {
    PhotoViewActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private LoginByInvitationActivity injectLoginByInvitationActivity(LoginByInvitationActivity instance) {
    LoginByInvitationActivityInjector.injectApi(instance, provideApiProvider.get());
    LoginByInvitationActivityInjector.injectBaseHelper(instance, provideBaseConfigProvider.get());
    // The settings PrefsHelper, not the toaster one that LoginActivity receives, although both
    // helpers set a field through an injectUtils method.
    LoginByInvitationActivityInjector.injectUtils(instance, provideSettingsProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private PregnancyBabyDetailActivity injectPregnancyBabyDetailActivity(PregnancyBabyDetailActivity instance) {
    PregnancyBabyDetailActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private SelectForumCategoryActivity injectSelectForumCategoryActivity(SelectForumCategoryActivity instance) {
    SelectForumCategoryActivityInjector.injectApi(instance, provideApiProvider.get());
    // Receives the settings PrefsHelper, which is built over the shared SharedPreferences that the
    // Api chain has already created.
    SelectForumCategoryActivityInjector.injectUtilsHelper(instance, provideSettingsProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ForumListFragment injectForumListFragment(ForumListFragment instance) {
    ForumFeedInjector.injectApi(instance, provideApiProvider.get());
    // NativeAdPositions is shared with GroupPostListFragment; its first get() also creates the
    // Context if no earlier reader has.
    ForumFeedInjector.injectDataSource(instance, provideArticleRepositoryProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ForumFollowersActivity injectForumFollowersActivity(ForumFollowersActivity instance) {
    ForumFollowersActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ForumUserPageActivity injectForumUserPageActivity(ForumUserPageActivity instance) {
    ForumUserPageActivityInjector.injectApi(instance, provideApiProvider.get());
    // A cache hit, because UserHelper was created while building the Api read just above.
    ForumUserPageActivityInjector.injectBaseComponent(instance, provideBaseConfigProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ForumPostDetailActivity injectForumPostDetailActivity(ForumPostDetailActivity instance) {
    ForumPostDetailActivityInjector.injectApi(instance, provideApiProvider.get());
    // The same NativeAdsPlacer that ArticleDetailActivity and ArticleListFragment receive.
    ForumPostDetailActivityInjector.injectPostSource(instance, providePostRepositoryProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ForumCommentReplyActivity injectForumCommentReplyActivity(ForumCommentReplyActivity instance) {
    ForumCommentReplyActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ForumCommentItemView injectForumCommentItemView(ForumCommentItemView instance) {
    ForumCommentItemViewInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private EditPostVisibleRangeActivity injectEditPostVisibleRangeActivity(EditPostVisibleRangeActivity instance) {
    EditPostVisibleRangeActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private PostVisibleUsersActivity injectPostVisibleUsersActivity(PostVisibleUsersActivity instance) {
    PostVisibleUsersActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private SearchActivity injectSearchActivity(SearchActivity instance) {
    SearchActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ArticleSearchFragment injectArticleSearchFragment(ArticleSearchFragment instance) {
    // Set through SearchFragmentInjector. This fragment and UserListFragment get the one cached
    // Api.
    SearchFragmentInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private PregnancyDiaryActivity injectPregnancyDiaryActivity(PregnancyDiaryActivity instance) {
    PregnancyDiaryActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private TimelineActivity injectTimelineActivity(TimelineActivity instance) {
    TimelineActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private RecommendFoodActivity injectRecommendFoodActivity(RecommendFoodActivity instance) {
    RecommendFoodActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private VideoPlayerActivity injectVideoPlayerActivity(VideoPlayerActivity instance) {
    // Receives only the HttpProxyCacheServer. Its first injection creates the Context and the
    // server and nothing from the network chain.
    VideoPlayerActivityInjector.injectPlayer(instance, provideVideoLoaderProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private BabyAdapter injectBabyAdapter(BabyAdapter instance) {
    // The only reader of provideSessionStoreProvider, so this Gson is never the instance getGson
    // returns unless the module itself hands back the same object.
    BabyAdapterInjector.injectGson(instance, provideSessionStoreProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ParkActivity injectParkActivity(ParkActivity instance) {
    ParkActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private FlowersActivity injectFlowersActivity(FlowersActivity instance) {
    FlowersActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ArticlesFragment injectArticlesFragment(ArticlesFragment instance) {
    ArticlesFragmentInjector.injectApi(instance, provideApiProvider.get());
    // The settings PrefsHelper, shared with HomeActivity and the other settings readers.
    ArticlesFragmentInjector.injectUtilsHelper(instance, provideSettingsProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private UserListFragment injectUserListFragment(UserListFragment instance) {
    SearchResultFragmentInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private CalEDOFResultActivity injectCalEDOFResultActivity(CalEDOFResultActivity instance) {
    CalEDOFResultActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private PregnancyWeeklyFragment injectPregnancyWeeklyFragment(PregnancyWeeklyFragment instance) {
    WeeklyFragmentInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private AudioListActivity injectAudioListActivity(AudioListActivity instance) {
    AudioListActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ArticleListFragment2 injectArticleListFragment2(ArticleListFragment2 instance) {
    ArticleListFragment2Injector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private BabyHomeFragment injectBabyHomeFragment(BabyHomeFragment instance) {
    BabyHomeFragmentInjector.injectApi(instance, provideApiProvider.get());
    // A cache hit after the Api read above, like every UserHelper read that follows an Api read.
    BabyHomeFragmentInjector.injectBaseHelper(instance, provideBaseConfigProvider.get());
    // BabyHomeFragment is the only receiver of this NativeAdsManager. It shares the Context with
    // the other ad providers and the video server.
    BabyHomeFragmentInjector.injectBabySource(instance, provideBabyRepositoryProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private PregnancyCheckActivity injectPregnancyCheckActivity(PregnancyCheckActivity instance) {
    PregnancyCheckActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private PregnancyCheckAdapter injectPregnancyCheckAdapter(PregnancyCheckAdapter instance) {
    PregnancyCheckAdapterInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private DoEatCatesActivity injectDoEatCatesActivity(DoEatCatesActivity instance) {
    DoEatCatesActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private DoEatListActivity injectDoEatListActivity(DoEatListActivity instance) {
    DoEatListActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private DoEatDetailActivity injectDoEatDetailActivity(DoEatDetailActivity instance) {
    DoEatDetailActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private UltrasoundBActivity injectUltrasoundBActivity(UltrasoundBActivity instance) {
    // Receives the token-store Gson. That provider needs only the module, so this injection builds
    // at most one object and no network objects.
    UltrasoundBActivityInjector.injectViewModel(instance, provideTokenStoreProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private BabyHeaderView injectBabyHeaderView(BabyHeaderView instance) {
    BabyHeaderViewInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private TimelineFragment2 injectTimelineFragment2(TimelineFragment2 instance) {
    // Only the settings PrefsHelper is set, so on a fresh component this builds Application,
    // SharedPreferences and the helper.
    PostFragmentInjector.injectUtils(instance, provideSettingsProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private BabyDailyKnowledgeActivity injectBabyDailyKnowledgeActivity(BabyDailyKnowledgeActivity instance) {
    BabyDailyKnowledgeActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private CreateDoctorInquiryActivity injectCreateDoctorInquiryActivity(CreateDoctorInquiryActivity instance) {
    // The settings helper is read before the Api. On a fresh component, this line builds
    // Application, SharedPreferences and the PrefsHelper.
    CreateDoctorInquiryActivityInjector.injectUtilsHelper(instance, provideSettingsProvider.get());
    // Reuses Application and SharedPreferences and adds the other seven of the Api chain: the
    // Gson, UserHelper, both interceptors, the client, the Retrofit and the Api.
    CreateDoctorInquiryActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private DoctorInquiryDetailActivity injectDoctorInquiryDetailActivity(DoctorInquiryDetailActivity instance) {
    DoctorInquiryDetailActivityInjector.injectApi(instance, provideApiProvider.get());
    // The reverse order of CreateDoctorInquiryActivity. The same two cached instances end up set;
    // only the line that pays for building them differs.
    DoctorInquiryDetailActivityInjector.injectUtilsHelper(instance, provideSettingsProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private DoctorInquiryListActivity injectDoctorInquiryListActivity(DoctorInquiryListActivity instance) {
    DoctorInquiryListActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ForumFragment injectForumFragment(ForumFragment instance) {
    // Set through ForumItemInjector with the shared Api.
    ForumItemInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private GroupActivity injectGroupActivity(GroupActivity instance) {
    GroupActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private GroupPostListFragment injectGroupPostListFragment(GroupPostListFragment instance) {
    ForumSectionInjector.injectApi(instance, provideApiProvider.get());
    // Shares this NativeAdPositions with ForumListFragment, which sets it through
    // ForumFeedInjector.
    ForumSectionInjector.injectDataSource(instance, provideArticleRepositoryProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private BabyListActivity injectBabyListActivity(BabyListActivity instance) {
    BabyListActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ForumPostViewHolder injectForumPostViewHolder(ForumPostViewHolder instance) {
    // Set through ForumTopicInjector. Every injected holder receives the same cached Api, so
    // injecting many holders builds nothing after the first Api read.
    ForumTopicInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private CommunityGroupActivity injectCommunityGroupActivity(CommunityGroupActivity instance) {
    CommunityGroupActivityInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  @SuppressWarnings("unused")
  private ArticleListFragment injectArticleListFragment(ArticleListFragment instance) {
    ArticleListFragmentInjector.injectApi(instance, provideApiProvider.get());
    // The NativeAdsPlacer shared with ArticleDetailActivity and ForumPostDetailActivity.
    ArticleListFragmentInjector.injectPostSource(instance, providePostRepositoryProvider.get());
    return instance;
  }

  /**
   * Collects the one module the component needs. appModule must be called before build, and both
   * methods may be called more than once.
   */
  public static final class Builder {
    /**
     * Stays null until appModule is called; build refuses to run while it is null.
     */
    private AppModule appModule;

    private Builder() {
    }

    public AppComponent build() {
      // Throws IllegalStateException when appModule was never set. Each successful call makes a
      // new component with fresh, empty caches, so two builds yield two components whose providers
      // each run their factories again.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Rejects null with a NullPointerException before storing, so a null never reaches build. A
      // second call replaces the stored module, and returning this builder allows chaining.
      Preconditions.checkNotNull(appModule);
      this.appModule = appModule;
      return this;
    }
  }
}
