/*
 * Declares what the app's object graph hands out: eight objects read through getters, default
 * methods that give some of them further names, and inject methods that fill the injected fields
 * of screens, views, adapters and a service. The default methods add no objects of their own, and
 * apart from getContext each one only calls a getter. The two PrefsHelper getters stand for two
 * different objects, so every caller has to pick the one whose file it means to use. A listed
 * class receives its fields only when it passes itself to its inject method, so it must do that
 * before it reads any of them.
 */
package unnamed;

import android.content.Context;
import com.meltatec.teflylife.App;
import com.google.gson.Gson;
import com.meltatec.teflylife.base.UserHelper;
import com.meltatec.teflylife.data.Api;
import com.meltatec.teflylife.data.converter.BabyAdapter;
import com.meltatec.teflylife.service.SyncService;
import com.meltatec.teflylife.ui.HomeActivity;
import com.meltatec.teflylife.ui.antenatal.PregnancyCheckActivity;
import com.meltatec.teflylife.ui.antenatal.PregnancyCheckAdapter;
import com.meltatec.teflylife.ui.article.AddArticleCommentActivity;
import com.meltatec.teflylife.ui.article.ArticleCommentView;
import com.meltatec.teflylife.ui.article.ArticleDetailActivity;
import com.meltatec.teflylife.ui.article.ArticleListFragment2;
import com.meltatec.teflylife.ui.article.ArticleListFragment;
import com.meltatec.teflylife.ui.article.ArticlesFragment;
import com.meltatec.teflylife.ui.article.BabyDailyKnowledgeActivity;
import com.meltatec.teflylife.ui.article.CommentListActivity;
import com.meltatec.teflylife.ui.article.CommentReplyActivity;
import com.meltatec.teflylife.ui.article.CommentReplyView;
import com.meltatec.teflylife.ui.audio.AudioListActivity;
import com.meltatec.teflylife.ui.baby.BabyDetailActivity;
import com.meltatec.teflylife.ui.baby.BabyHeaderView;
import com.meltatec.teflylife.ui.baby.BabyHomeFragment;
import com.meltatec.teflylife.ui.baby.BabyListActivity;
import com.meltatec.teflylife.ui.baby.EditBabyNameActivity;
import com.meltatec.teflylife.ui.bigevent.BabyEventActivity;
import com.meltatec.teflylife.ui.collection.ArticleCollectionFragment;
import com.meltatec.teflylife.ui.discovery.AccountInfoActivity;
import com.meltatec.teflylife.ui.discovery.DiscoveryFragment;
import com.meltatec.teflylife.ui.doctorinquiry.CreateDoctorInquiryActivity;
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryDetailActivity;
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryListActivity;
import com.meltatec.teflylife.ui.doeat.DoEatCatesActivity;
import com.meltatec.teflylife.ui.doeat.DoEatDetailActivity;
import com.meltatec.teflylife.ui.doeat.DoEatListActivity;
import com.meltatec.teflylife.ui.food.BabyFoodActivity;
import com.meltatec.teflylife.ui.food.BabyFoodFragment;
import com.meltatec.teflylife.ui.food.RecommendFoodActivity;
import com.meltatec.teflylife.ui.forum.CommunityGroupActivity;
import com.meltatec.teflylife.ui.forum.ForumCommentReplyActivity;
import com.meltatec.teflylife.ui.forum.ForumFollowersActivity;
import com.meltatec.teflylife.ui.forum.ForumFragment;
import com.meltatec.teflylife.ui.forum.ForumListFragment;
import com.meltatec.teflylife.ui.forum.ForumPostDetailActivity;
import com.meltatec.teflylife.ui.forum.ForumPostViewHolder;
import com.meltatec.teflylife.ui.forum.ForumUserPageActivity;
import com.meltatec.teflylife.ui.forum.GroupActivity;
import com.meltatec.teflylife.ui.forum.GroupPostListFragment;
import com.meltatec.teflylife.ui.forum.SelectForumCategoryActivity;
import com.meltatec.teflylife.ui.forum.forumitemview.ForumCommentItemView;
import com.meltatec.teflylife.ui.invitation.CompleteParentInfoActivity;
import com.meltatec.teflylife.ui.invitation.EditPrivilegeActivity;
import com.meltatec.teflylife.ui.invitation.EnterInviCodeActivity;
import com.meltatec.teflylife.ui.invitation.ParentInfoActivity;
import com.meltatec.teflylife.ui.invitation.ParentsGroupActivity;
import com.meltatec.teflylife.ui.invitation.SendInvitationActivity;
import com.meltatec.teflylife.ui.login.BindAccountTipActivity;
import com.meltatec.teflylife.ui.login.LoginActivity;
import com.meltatec.teflylife.ui.message.BabyActivitiesActivity;
import com.meltatec.teflylife.ui.message.MessageFragment;
import com.meltatec.teflylife.ui.park.FlowersActivity;
import com.meltatec.teflylife.ui.park.ParkActivity;
import com.meltatec.teflylife.ui.personal.EditUserInfoActivity;
import com.meltatec.teflylife.ui.personal.EditUserNameActivity;
import com.meltatec.teflylife.ui.pregnancy.CalEDOFResultActivity;
import com.meltatec.teflylife.ui.pregnancy.PregnancyBabyDetailActivity;
import com.meltatec.teflylife.ui.pregnancy.PregnancyDiaryActivity;
import com.meltatec.teflylife.ui.pregnancy.weekly.PregnancyWeeklyFragment;
import com.meltatec.teflylife.ui.record.DevRecordActivity;
import com.meltatec.teflylife.ui.record.EditRecordActivity;
import com.meltatec.teflylife.ui.search.ArticleSearchFragment;
import com.meltatec.teflylife.ui.search.SearchActivity;
import com.meltatec.teflylife.ui.search.UserListFragment;
import com.meltatec.teflylife.ui.splash.LoginByInvitationActivity;
import com.meltatec.teflylife.ui.splash.SplashActivity;
import com.meltatec.teflylife.ui.timeline.AddCommentActivity;
import com.meltatec.teflylife.ui.timeline.AddMultiPostActivity;
import com.meltatec.teflylife.ui.timeline.AddPostActivity;
import com.meltatec.teflylife.ui.timeline.EditPostVisibleRangeActivity;
import com.meltatec.teflylife.ui.timeline.PhotoViewActivity;
import com.meltatec.teflylife.ui.timeline.PostVisibleUsersActivity;
import com.meltatec.teflylife.ui.timeline.TimelineActivity;
import com.meltatec.teflylife.ui.timeline.TimelineFragment2;
import com.meltatec.teflylife.ui.timeline.TimelineFragment;
import com.meltatec.teflylife.ui.timeline.detail.PostDetailActivity;
import com.meltatec.teflylife.ui.timeline.widget.PostCommentView;
import com.meltatec.teflylife.ui.timeline.widget.PostContentFooterView;
import com.meltatec.teflylife.ui.ultrasoundb.UltrasoundBActivity;
import com.meltatec.teflylife.ui.vaccine.LocalRemindSettingActivity;
import com.meltatec.teflylife.ui.vaccine.VaccineAdapter;
import com.meltatec.teflylife.ui.vaccine.VaccinesActivity;
import com.meltatec.teflylife.ui.vaccine.VaccinesDetailActivity;
import com.meltatec.teflylife.ui.video.VideoPlayerActivity;
import com.meltatec.teflylife.utils.PrefsHelper;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The app's object graph (a Dagger component; DaggerAppComponent is its generated implementation).
 * Callers reach it as App.api and under the other names that App lists; the default methods below
 * are the names under which those callers read the graph's objects.
 */
public interface AppComponent {
  /**
   * The user helper is built over the default shared preferences, the same preferences object the
   * settings PrefsHelper wraps.
   */
  UserHelper getUserHelper();
  Gson getGson();
  /**
   * The Api is built from the Retrofit below, which in turn wraps the OkHttpClient, so all three
   * come from one chain and share the client's interceptors.
   */
  Api getApi();
  PrefsHelper getSettings();
  OkHttpClient getHttpClient();
  /**
   * Not interchangeable with getSettings: a value written through a name that leads here is not
   * found through a name that leads to the settings.
   */
  PrefsHelper getKeyValueStore();
  Retrofit getRetrofit();
  /**
   * Built from the disk cache and the Api, and handed out as one shared object to every reader.
   */
  ArticleContentCache getArticleStore();

  /**
   * Each default calls its getter and nothing else, so it behaves exactly like that getter; api()
   * and getApi() give the same Api.
   */
  default Api api() { return getApi(); }
  default UserHelper getSession() { return getUserHelper(); }
  /**
   * This is the only default that skips the graph: it returns whatever App.INSTANCE holds at the
   * moment of the call.
   */
  default Context getContext() { return App.INSTANCE; }
  // The settings are the default preferences file, which also holds the user's token: clearing
  // them on logout ends the session. The key-value store is a file of its own and survives it.
  default PrefsHelper sessionCache() { return getSettings(); }
  default PrefsHelper getPrefsHelper() { return getSettings(); }
  default PrefsHelper preferences() { return getSettings(); }
  default PrefsHelper getPreferences() { return getSettings(); }
  /**
   * getInquiryPrefs is one more name for the settings, so whatever it stores is cleared along with
   * them on logout.
   */
  default PrefsHelper getInquiryPrefs() { return getSettings(); }
  /**
   * getPrefs and getPrefStore lead to the key-value store, so whatever they store outlives a
   * logout.
   */
  default PrefsHelper getPrefs() { return getKeyValueStore(); }
  default PrefsHelper getPrefStore() { return getKeyValueStore(); }

  /**
   * Dagger fills fields by the declared type of the parameter: an instance passed in as a base
   * class gets only that base class's fields, so every concrete class needs its own method here.
   */
  void inject(OrderDialogFragment fragment);
  void inject(LocalRemindSettingActivity activity);
  void inject(HomeActivity activity);
  void inject(LoginActivity activity);
  void inject(AccountInfoActivity activity);
  void inject(EnterInviCodeActivity activity);
  void inject(SendInvitationActivity activity);
  void inject(ParentsGroupActivity activity);
  void inject(CompleteParentInfoActivity activity);
  void inject(ParentInfoActivity activity);
  void inject(EditPrivilegeActivity activity);
  void inject(DiscoveryFragment fragment);
  void inject(EditUserInfoActivity activity);
  void inject(EditUserNameActivity activity);
  void inject(AddMultiPostActivity activity);
  void inject(AddPostActivity activity);
  void inject(OrderPayDialogFragment fragment);
  void inject(SplashActivity activity);
  void inject(AddCommentActivity activity);
  void inject(TimelineFragment fragment);
  void inject(EditRecordActivity activity);
  void inject(DevRecordActivity activity);
  /**
   * Views are created by layouts or by code, not by the graph, so a view has to call inject on
   * itself before it touches an injected field.
   */
  void inject(PostContentFooterView view);
  void inject(PostCommentView view);
  void inject(BabyActivitiesActivity activity);
  void inject(VaccinesActivity activity);
  /**
   * An adapter is created by its screen, not by the graph; it is filled only when it passes itself
   * here, separately from the screen's own injection.
   */
  void inject(VaccineAdapter adapter);
  void inject(VaccinesDetailActivity activity);
  void inject(PostDetailActivity activity);
  void inject(BabyEventActivity activity);
  void inject(BabyFoodActivity activity);
  void inject(BabyFoodFragment fragment);
  void inject(AddArticleCommentActivity activity);
  void inject(CommentListActivity activity);
  void inject(CommentReplyView view);
  void inject(BabyDetailActivity activity);
  void inject(EditBabyNameActivity activity);
  /**
   * The system creates the service, so it injects itself as well and then shares the same graph
   * objects as the screens.
   */
  void inject(SyncService service);
  void inject(ArticleDetailActivity activity);
  void inject(ArticleCommentView view);
  void inject(ArticleCollectionFragment fragment);
  void inject(BindAccountTipActivity activity);
  void inject(MessageFragment fragment);
  void inject(CommentReplyActivity activity);
  void inject(PhotoViewActivity activity);
  void inject(LoginByInvitationActivity activity);
  void inject(PregnancyBabyDetailActivity activity);
  void inject(SelectForumCategoryActivity activity);
  void inject(ForumListFragment fragment);
  void inject(ForumFollowersActivity activity);
  void inject(ForumUserPageActivity activity);
  void inject(ForumPostDetailActivity activity);
  void inject(ForumCommentReplyActivity activity);
  void inject(ForumCommentItemView view);
  void inject(EditPostVisibleRangeActivity activity);
  void inject(PostVisibleUsersActivity activity);
  void inject(SearchActivity activity);
  void inject(ArticleSearchFragment fragment);
  void inject(PregnancyDiaryActivity activity);
  void inject(TimelineActivity activity);
  void inject(RecommendFoodActivity activity);
  void inject(VideoPlayerActivity activity);
  /**
   * This Gson adapter's fields are filled only by this call, so it has to be injected before Gson
   * first uses it to read a Baby.
   */
  void inject(BabyAdapter adapter);
  void inject(ParkActivity activity);
  void inject(FlowersActivity activity);
  void inject(ArticlesFragment fragment);
  void inject(UserListFragment fragment);
  void inject(CalEDOFResultActivity activity);
  void inject(PregnancyWeeklyFragment fragment);
  void inject(AudioListActivity activity);
  void inject(ArticleListFragment2 fragment);
  void inject(BabyHomeFragment fragment);
  void inject(PregnancyCheckActivity activity);
  void inject(PregnancyCheckAdapter adapter);
  void inject(DoEatCatesActivity activity);
  void inject(DoEatListActivity activity);
  void inject(DoEatDetailActivity activity);
  void inject(UltrasoundBActivity activity);
  void inject(BabyHeaderView view);
  void inject(TimelineFragment2 fragment);
  void inject(BabyDailyKnowledgeActivity activity);
  void inject(CreateDoctorInquiryActivity activity);
  void inject(DoctorInquiryDetailActivity activity);
  void inject(DoctorInquiryListActivity activity);
  void inject(ForumFragment fragment);
  void inject(GroupActivity activity);
  void inject(GroupPostListFragment fragment);
  void inject(BabyListActivity activity);
  /**
   * Holders are created by their adapter, so every new holder has to call this for itself; an
   * earlier holder's injection does not carry over.
   */
  void inject(ForumPostViewHolder holder);
  void inject(ArticleListFragment fragment);
  void inject(CommunityGroupActivity activity);
}
