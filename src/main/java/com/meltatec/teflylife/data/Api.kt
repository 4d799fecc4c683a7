/*
 * Declares the app's HTTP endpoints as Retrofit methods, covering sign-in and social binding,
 * babies and their relations, growth records, vaccines, pregnancy checks, timeline posts and
 * uploads, articles and comments, forums, doctor inquiries, orders and push registration. Retrofit
 * builds the implementation from the annotations, and each method turns its arguments into form
 * fields, query parameters, multipart parts or one serialized body on a fixed relative path.
 * Return types pick the calling style: retrofit2.Call is run by the caller with execute() or
 * enqueue(), while Observable runs when subscribed. The interface holds no state and no call here
 * depends on another.
 */
package com.meltatec.teflylife.data

import com.meltatec.teflylife.data.model.ActivityStateResult
import com.meltatec.teflylife.data.model.AddCommentResult
import com.meltatec.teflylife.data.model.AllVaccinesResult
import com.meltatec.teflylife.data.model.AppMessage
import com.meltatec.teflylife.data.model.ArticleChannelsResult
import com.meltatec.teflylife.data.model.ArticleCommentResult
import com.meltatec.teflylife.data.model.ArticleCommentsResult
import com.meltatec.teflylife.data.model.ArticleContent
import com.meltatec.teflylife.data.model.ArticleDetailResult
import com.meltatec.teflylife.data.model.ArticlesResult
import com.meltatec.teflylife.data.model.AudiosResult
import com.meltatec.teflylife.data.model.BabiesResult
import com.meltatec.teflylife.data.model.BabyActivitiesResult
import com.meltatec.teflylife.data.model.BabyFoodsResult
import com.meltatec.teflylife.data.model.BabyRecord
import com.meltatec.teflylife.data.model.BabyRecordResult
import com.meltatec.teflylife.data.model.BabyRecordsResult
import com.meltatec.teflylife.data.model.BabyResult
import com.meltatec.teflylife.data.model.BannerBean
import com.meltatec.teflylife.data.model.BaseResult
import com.meltatec.teflylife.data.model.CanDoEatCateResult
import com.meltatec.teflylife.data.model.CanDoEatItemResult
import com.meltatec.teflylife.data.model.CanDoEatItemsResult
import com.meltatec.teflylife.data.model.CommunityGroupResult
import com.meltatec.teflylife.data.model.CommunityGroupsResult
import com.meltatec.teflylife.data.model.DoctorInquiry
import com.meltatec.teflylife.data.model.DoctorInquiryMessageList
import com.meltatec.teflylife.data.model.FoodTabResult
import com.meltatec.teflylife.data.model.ForumCommentListResult
import com.meltatec.teflylife.data.model.ForumCommentResult
import com.meltatec.teflylife.data.model.ForumPostListResult
import com.meltatec.teflylife.data.model.ForumPostResult
import com.meltatec.teflylife.data.model.ForumPostTopicsResult
import com.meltatec.teflylife.data.model.HotNewsResult
import com.meltatec.teflylife.data.model.InquiryMessage
import com.meltatec.teflylife.data.model.InvitationInfoResult
import com.meltatec.teflylife.data.model.KeyWordsResult
import com.meltatec.teflylife.data.model.LikesResult
import com.meltatec.teflylife.data.model.MessageResult
import com.meltatec.teflylife.data.model.MySelfResult
import com.meltatec.teflylife.data.model.NashImageResult
import com.meltatec.teflylife.data.model.NashVideoResult
import com.meltatec.teflylife.data.model.NewArticleResult
import com.meltatec.teflylife.data.model.OrderResult
import com.meltatec.teflylife.data.model.ParkCatesResult
import com.meltatec.teflylife.data.model.PostDetailResult
import com.meltatec.teflylife.data.model.PostResult
import com.meltatec.teflylife.data.model.PostsResult
import com.meltatec.teflylife.data.model.PregnancyArticlesResult
import com.meltatec.teflylife.data.model.PregnantChecksResult
import com.meltatec.teflylife.data.model.Record
import com.meltatec.teflylife.data.model.SendDoctorInquiryMessageBody
import com.meltatec.teflylife.data.model.TodayKnowledgeResult
import com.meltatec.teflylife.data.model.UploadDoctorInquiryBody
import com.meltatec.teflylife.data.model.UploadDoctorInquiryImage
import com.meltatec.teflylife.data.model.UserListResult
import com.meltatec.teflylife.data.model.UserResult
import com.meltatec.teflylife.data.model.VaccineDetailResult
import com.meltatec.teflylife.data.model.VaccineResult
import com.meltatec.teflylife.data.model.WrapperBaseResult
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import io.reactivex.Observable
import unnamed.OneSignalConfig

/**
 * Retrofit service declarations. Paths have no leading slash, so they resolve under the base URL's
 * own path; a leading slash would replace that path. Some endpoints are declared twice, once
 * returning Observable<Response<...>> and once returning Observable<...>, and the two styles are
 * parsed into different wrapper types.
 */
interface Api {

    /**
     * Sends code as the single form field and adds the static skip-oauth header only to this
     * request. googleLogin, getInvitationsInfo, registerDevice and both createAnonymousUser
     * methods carry the same header. Because the reply is wrapped in Response, a non-2xx status
     * reaches onNext as a Response whose isSuccessful is false. Only network or parsing failures
     * go to onError.
     */
    @FormUrlEncoded
    @POST("v1/users/facebook_login_without_bind.json")
    @Headers("skip-oauth: true")
    fun facebookLogin(
        @Field("code") code: String
    ): Observable<Response<MySelfResult>>

    /**
     * Has the same form shape as facebookLogin but carries no skip-oauth header, so it goes out
     * like the ordinary account calls.
     */
    @FormUrlEncoded
    @POST("v1/users/facebook_bind.json")
    fun facebookBind(
        @Field("code") code: String
    ): Observable<Response<MySelfResult>>

    @POST("v1/users/facebook_unbind.json")
    fun facebookUnbind(
    ): Observable<Response<MySelfResult>>

    /**
     * Mirrors facebookLogin for the other provider, with the same code field, the same header and
     * the same MySelfResult reply.
     */
    @FormUrlEncoded
    @POST("v1/users/google_login_without_bind.json")
    @Headers("skip-oauth: true")
    fun googleLogin(
        @Field("code") code: String
    ): Observable<Response<MySelfResult>>

    @FormUrlEncoded
    @POST("v1/users/google_bind.json")
    fun googleBind(
        @Field("code") code: String
    ): Observable<Response<MySelfResult>>

    @POST("v1/users/google_unbind.json")
    fun googleUnbind(
    ): Observable<Response<MySelfResult>>

    @FormUrlEncoded
    @POST("v1/users/update_fb_id.json")
    fun updateFacebookId(
        @Field("fb_id") id: String
    ): Observable<Response<BaseResult>>

    @POST("v1/invitations/refresh.json")
    @FormUrlEncoded
    fun refreshInviteCode(
        @Field("baby_id") babyId: String
    ): Observable<Response<BabyResult>>

    /**
     * Query parameters are appended in parameter order. For example, baby 7 with per 20 and page 1
     * gives index_big_events.json?baby_id=7&per=20&page=1, with the Ints sent as decimal text.
     */
    @GET("v1/posts/index_big_events.json")
    fun getBabyEventPosts(
        @Query("baby_id") babyId: String,
        @Query("per") per: Int,
        @Query("page") page: Int
    ): Observable<Response<PostsResult>>

    @POST("v1/posts/add_post.json")
    fun addPostSync(
        @Body body: MultipartBody
    ): retrofit2.Call<PostResult>

    /**
     * Returns the bare PostResult, so an HTTP error status reaches onError as an HttpException
     * rather than arriving as a value.
     */
    @POST("v1/posts/add.json")
    fun addBabyEventPost(
        @Body body: MultipartBody
    ): Observable<PostResult>

    @POST("v1/posts/modify.json")
    fun modifyBabyEventPost(
        @Body body: MultipartBody
    ): Observable<PostResult>

    @POST("v1/posts/modify_post.json")
    fun updatePost(
        @Body body: MultipartBody
    ):Observable<PostResult>

    /**
     * Same endpoint as updatePost. The Sync suffix here goes with an Observable return, while
     * getPostDetailSync and most other Sync methods return retrofit2.Call, so go by the return
     * type, not the name.
     */
    @POST("v1/posts/modify_post.json")
    fun updatePostSync(
        @Body body: MultipartBody
    ): Observable<Response<PostResult>>

    /**
     * Returns a raw ResponseBody, so no converter parses the reply. After execute() the caller has
     * to read or close the body to release the connection.
     */
    @FormUrlEncoded
    @POST("v1/posts/remove.json")
    fun removePost(
        @Field("post_id") postId: String
    ): retrofit2.Call<ResponseBody>

    @FormUrlEncoded
    @POST("v1/posts/like.json")
    fun likePost(
        @Field("post_id") postId: String
    ): Observable<Response<LikesResult>>

    @GET("v1/posts/detail.json")
    fun getPostDetail(
        @Query("post_id") postId: String
    ): Observable<Response<PostDetailResult>>

    /**
     * This is the blocking or callback form of getPostDetail. execute() must not run on the
     * Android main thread, and a non-2xx status yields a Response whose body() is null instead of
     * throwing.
     */
    @GET("v1/posts/detail.json")
    fun getPostDetailSync(
        @Query("post_id") postId: String
    ): retrofit2.Call<PostDetailResult>

    /**
     * The Record is serialized as the whole request body by the converter set on the Retrofit
     * instance. editRecord sends a BabyRecord instead, so the two body types are separate.
     */
    @POST("v1/growths/add.json")
    fun addRecord(
        @Body record: Record
    ): Observable<Response<BabyRecordResult>>

    @POST("v1/growths/modify.json")
    fun editRecord(
        @Body record: BabyRecord
    ): Observable<Response<BaseResult>>

    /**
     * Deletes by the id sent in the growth_record_id form field. The BaseResult reply carries no
     * record.
     */
    @FormUrlEncoded
    @POST("v1/growths/remove.json")
    fun removeRecord(
        @Field("growth_record_id") growthId: String
    ): Observable<Response<BaseResult>>

    /**
     * Sends two parts. The file_id part takes its name from the annotation. The file part carries
     * its own name and filename inside the MultipartBody.Part the caller builds. uploadVideoFile
     * posts to the same path with the same parts but parses the reply as NashVideoResult.
     */
    @Multipart
    @POST("v1/posts/upload_file.json")
    fun uploadFile(
        @Part("file_id") fileId: RequestBody,
        @Part file: MultipartBody.Part
    ): retrofit2.Call<NashImageResult>

    /**
     * Has the same two-part shape as uploadFile but posts under the forums path.
     * uploadForumVideoFile shares this path and differs only in reading NashVideoResult.
     */
    @Multipart
    @POST("v1/forums/posts/upload_file.json")
    fun uploadForumFile(
        @Part("file_id") fileId: RequestBody,
        @Part file: MultipartBody.Part
    ): retrofit2.Call<NashImageResult>

    @Multipart
    @POST("v1/forums/posts/upload_file.json")
    fun uploadForumVideoFile(
        @Part("file_id") fileId: RequestBody,
        @Part file: MultipartBody.Part
    ): retrofit2.Call<NashVideoResult>


    @Multipart
    @POST("v1/posts/upload_file.json")
    fun uploadVideoFile(
        @Part("file_id") fileId: RequestBody,
        @Part file: MultipartBody.Part
    ): retrofit2.Call<NashVideoResult>

    /**
     * Adds a range header whose value comes from the caller on each request, so each segment of a
     * split upload is one call with its own range. The value is passed through unchecked. The bare
     * BaseResult means a failed segment arrives in onError as an HttpException.
     */
    @Multipart
    @POST("v1/posts/upload_file.json")
    fun uploadVideoFileSegmented(
        @Header("range") range:String,
        @Part("file_id") fileId: RequestBody,
        @Part file: MultipartBody.Part
    ): Observable<BaseResult>

    /**
     * Sends only the file part to update_profile.json, the same path that updateUserProfile and
     * updateUserProfileAsync use with form fields instead.
     */
    @Multipart
    @POST("v1/users/update_profile.json")
    fun updateUserAvatar(
        @Part file: MultipartBody.Part
    ): retrofit2.Call<MySelfResult>

    /**
     * baby_id is a RequestBody rather than a String because every multipart part needs a body.
     * changeBabyBackground builds an identical request on the same path, so any difference between
     * the two lies in the parts the caller passes.
     */
    @POST("v1/babies/modify.json")
    @Multipart
    fun changeBabyAvatar(
        @Part("baby_id") babyId: RequestBody,
        @Part file: MultipartBody.Part
    ): Observable<Response<BabyResult>>

    /**
     * Sends baby_id plus one changed field to babies/modify.json, like the birthday, due date,
     * gender, birth time and blood type methods below. Fields a call does not name never appear in
     * its form.
     */
    @POST("v1/babies/modify.json")
    @FormUrlEncoded
    fun modifyBabyName(
        @Field("baby_id") babyId: String,
        @Field("name") name: String
    ): Observable<Response<BabyResult>>

    @FormUrlEncoded
    @POST("v1/babies/modify.json")
    fun modifyBabyBirthday(
        @Field("baby_id") babyId: String,
        @Field("birthday") time: String
    ): Observable<Response<BabyResult>>

    @FormUrlEncoded
    @POST("v1/babies/modify.json")
    fun modifyBabyDueDate(
        @Field("baby_id") babyId: String,
        @Field("due_date") dueDate: String
    ): Observable<Response<BabyResult>>

    @FormUrlEncoded
    @POST("v1/babies/modify.json")
    fun modifyBabyGender(
        @Field("baby_id") babyId: String,
        @Field("gender") gender: String
    ): Observable<Response<BabyResult>>

    @FormUrlEncoded
    @POST("v1/babies/modify.json")
    fun modifyBabyBirthTime(
        @Field("baby_id") babyId: String,
        @Field("birthtime") time: String
    ): Observable<Response<BabyResult>>

    @FormUrlEncoded
    @POST("v1/babies/modify.json")
    fun modifyBabyBloodType(
        @Field("baby_id") babyId: String,
        @Field("blood") bloodType: String
    ): Observable<Response<BabyResult>>

    @Multipart
    @POST("v1/babies/modify.json")
    fun changeBabyBackground(
        @Part("baby_id") babyId: RequestBody,
        @Part file: MultipartBody.Part
    ): Observable<Response<BabyResult>>

    /**
     * The Boolean is sent as the text true or false. This method and changeActualInoculationDate
     * share vaccines/modify.json, and each sends only its own field beside the two ids.
     */
    @FormUrlEncoded
    @POST("v1/vaccines/modify.json")
    fun changeInoculationStatus(
        @Field("baby_id") babyId: String,
        @Field("vaccine_id") vaccineId: String,
        @Field("inoculation_status") status: Boolean
    ): Observable<Response<BaseResult>>

    @FormUrlEncoded
    @POST("v1/vaccines/modify.json")
    fun changeActualInoculationDate(
        @Field("baby_id") babyId: String,
        @Field("vaccine_id") vaccineId: String,
        @Field("actual_inoculation_date") actualDate: String
    ): Observable<Response<BaseResult>>

    /**
     * A null name or birthday is dropped from the form rather than sent empty, while the Int
     * gender is always sent. For example, name null, a birthday and gender 1 post birthday and
     * gender only.
     */
    @FormUrlEncoded
    @POST("v1/users/update_profile.json")
    fun updateUserProfile(
        @Field("name") name: String?,
        @Field("birthday") birthday: String?,
        @Field("gender") gender: Int
    ): retrofit2.Call<MySelfResult>

    /**
     * Both fields default to null, so a caller passing only name sends a form with name alone, and
     * a call with no arguments sends a form with no fields. There is no gender field here.
     */
    @FormUrlEncoded
    @POST("v1/users/update_profile.json")
    fun updateUserProfileAsync(
        @Field("name") name: String? = null,
        @Field("birthday") birthday: String? = null
    ): Observable<Response<MySelfResult>>

    /**
     * A null userId leaves user_id out, so the form holds only baby_id. The reply is parsed as a
     * user list.
     */
    @FormUrlEncoded
    @POST("v1/babies/remove_relation.json")
    fun removeRelation(
        @Field("user_id") userId: String?,
        @Field("baby_id") babyId: String
    ): Observable<Response<UserListResult>>

    /**
     * Takes no arguments and returns a Call, so the caller chooses between execute() and
     * enqueue().
     */
    @GET("v1/vaccines/index_all.json")
    fun getAllVaccinesSync(): retrofit2.Call<AllVaccinesResult>

    @GET("v1/vaccines.json")
    fun getVaccines(
        @Query("baby_id") babyId: String
    ): Observable<Response<VaccineResult>>

    /**
     * Despite the Sync name this returns an Observable. It differs from getVaccines only in
     * dropping the Response wrapper, so an error status comes through onError.
     */
    @GET("v1/vaccines.json")
    fun getVaccinesSync(
        @Query("baby_id") babyId: String
    ): Observable<VaccineResult>

    @GET("v1/vaccines/show_vaccine.json")
    fun getVaccinesDetail(
        @Query("baby_id") babyId: String,
        @Query("vaccine_id") vaccineId: String
    ): Observable<Response<VaccineDetailResult>>

    @GET("v1/babies.json?")
    fun getBaby(
        @Query("baby_id") babyId: String
    ): Observable<Response<BabyResult>>

    @GET("v1/babies.json?")
    fun getBabySync(
        @Query("baby_id") babyId: String
    ): retrofit2.Call<BabyResult>

    @GET("v1/babies/my_related_babies.json")
    fun getMyRelatedBabies(): Observable<Response<BabiesResult>>

    @GET("v1/babies/my_added_babies.json")
    fun getMyAddedBabies(): Observable<Response<BabiesResult>>

    /**
     * Sends the same request as getMyRelatedBabies but as a Call. getMyAddedBabies uses a
     * different path and the same result type.
     */
    @GET("v1/babies/my_related_babies.json")
    fun getMyRelatedBabiesSync():retrofit2.Call<BabiesResult>

    @GET("v1/babies/activity.json")
    fun getBabyActivities(
        @Query("baby_id") babyId: String,
        @Query("per") per: Int,
        @Query("page") page: Int
    ): Observable<Response<BabyActivitiesResult>>

    @POST("v1/babies/remove.json")
    @FormUrlEncoded
    fun removeBaby(
        @Field("baby_id") babyId: String
    ): Observable<Response<BabyResult>>

    /**
     * Sends the same form to the same path as removeBaby, but parses the reply as BabiesResult
     * instead of BabyResult, so the two methods expect differently shaped bodies from one
     * endpoint.
     */
    @POST("v1/babies/remove.json")
    @FormUrlEncoded
    fun removeBabySync(
        @Field("baby_id") babyId: String
    ): retrofit2.Call<BabiesResult>

    /**
     * enable_footprint is an Int sent as decimal text. Here page comes before per, the reverse of
     * getBabyEventPosts, which changes only the order in the URL text.
     */
    @GET("v1/posts.json")
    fun getPosts(
        @Query("baby_id") babyId: String,
        @Query("page") page: Int,
        @Query("per") per: Int,
        @Query("enable_footprint") enaFtpt: Int
    ): Observable<Response<PostsResult>>

    @GET("v1/growths.json")
    fun getGrowths(
        @Query("baby_id") babyId: String,
    ): Observable<Response<BabyRecordsResult>>

    @GET("v1/audios.json")
    fun getBabySongList(): Observable<Response<AudiosResult>>

    @GET("v1/articles.json")
    fun getArticles(
        @Query("per") per: Int,
        @Query("page") page: Int,
        @Query("kind") kind: String
    ): Observable<Response<ArticlesResult>>

    @GET("v1/categories/articles.json")
    fun getArticlesByCate(
        @Query("category2_id") cateID: String,
        @Query("page") page: Int,
        @Query("per") per: Int
    ): Observable<Response<ArticlesResult>>

    /**
     * With encoded = true the path is inserted without escaping, so its slashes stay path
     * separators. For example, articles/recommend_list.json gives v1/articles/recommend_list.json.
     * Each map entry becomes one query parameter, in the map's iteration order.
     */
    @GET("v1/{path}")
    fun getArticlesCommon(
        @Path("path", encoded = true) path: String,
        @QueryMap queries: Map<String, String>
    ): Observable<Response<ArticlesResult>>

    /**
     * The Kotlin default fills in food_tab, so a bare getFoodTab() requests
     * v1/articles/tags.json?kind=food_tab.
     */
    @GET("v1/articles/tags.json")
    fun getFoodTab(
        @Query("kind") type: String = "food_tab"
    ): Observable<Response<FoodTabResult>>

    @GET("v1/articles.json?kind=food")
    fun getFoodList(
        @Query("tag") tag: String,
        @Query("page") page: Int,
        @Query("per") per: Int
    ): Observable<Response<BabyFoodsResult>>

    @GET("v1/articles.json?kind=article")
    fun getBabyTabloids(
        @Query("per") per: Int,
        @Query("page") page: Int
    ): Observable<Response<ArticlesResult>>

    @GET("v1/articles.json?kind=pregnancy")
    fun getPregnancyArticles(
        @Query("day") day: Int,
        @Query("page") page: Int,
        @Query("per") per: Int
    ): Observable<Response<PregnancyArticlesResult>>

    /**
     * With the default null tag, the query carries only kind, page and per.
     */
    @GET("v1/articles.json?kind=pregnancy_food")
    fun getPregnancyRecommendFoods(
        @Query("page") page: Int,
        @Query("per") per: Int,
        @Query("tag") tag: String? = null
    ): Observable<Response<ArticlesResult>>

    /**
     * The defaults request page 1 with per=100, so a call with no arguments fetches that single
     * page in one request.
     */
    @GET("v1/pregnancy_checks.json")
    fun getPregnancyChecks(
        @Query("page") page: Int = 1,
        @Query("per") per: Int = 100
    ): Observable<Response<PregnantChecksResult>>

    /**
     * Uses the same defaults and path as getPregnancyChecks, without the Response wrapper, so
     * error statuses go to onError.
     */
    @GET("v1/pregnancy_checks.json")
    fun getPregnancyChecksSync(
        @Query("page") page: Int = 1,
        @Query("per") per: Int = 100
    ):Observable<PregnantChecksResult>

    /**
     * The id goes out as app_baby_id, the same name modifyPregnancyChecks uses, not the baby_id
     * used by most other methods.
     */
    @GET("v1/pregnancy_checks/my_check_list.json")
    fun getMyPregnancyChecks(
        @Query("app_baby_id") babyId: String
    ): Observable<Response<PregnantChecksResult>>

    /**
     * Reads series_list.json as an ArticlesResult, while getTodaySeries reads today_series.json as
     * a TodayKnowledgeResult.
     */
    @GET("v1/articles/series_list.json")
    fun getTodayKnowledge(
        @Query("per") per: Int,
        @Query("page") page: Int,
        @Query("baby_id") babyId: String
    ): Observable<Response<ArticlesResult>>

    @GET("v1/articles/today_series.json")
    fun getTodaySeries(
        @Query("baby_id") babyId: String
    ): Observable<Response<TodayKnowledgeResult>>

    /**
     * Uses the v2 path, and the createdAt argument is sent as the date query parameter.
     */
    @GET("v2/articles/today_series.json")
    fun getTodaySeries2(
        @Query("baby_id") babyId: String,
        @Query("date") createdAt: String
    ): Observable<Response<TodayKnowledgeResult>>

    @GET("v1/articles/hotspot_list.json")
    fun getHotNews(
        @Query("per") per: Int,
        @Query("page") page: Int
    ): Observable<Response<ArticlesResult>>

    @GET("v1/articles/today_hotspots.json")
    fun getHotNewsToday(
        @Query("target_date") target_date: String
    ):Observable<Response<ArticlesResult>>

    /**
     * Hits the same endpoint and query as getHotNewsToday but parses the reply as HotNewsResult
     * instead of ArticlesResult.
     */
    @GET("v1/articles/today_hotspots.json")
    fun getHotNewsToday2(
        @Query("target_date") target_date: String
    ): Observable<Response<HotNewsResult>>

    @GET("v1/article_channels.json")
    fun getArticleChannels(): Observable<Response<ArticleChannelsResult>>

    /**
     * kind defaults to article, so callers that omit it always send kind=article.
     */
    @GET("v1/articles/favorite.json")
    fun getFavoriteArticles(
        @Query("per") per: Int,
        @Query("page") page: Int,
        @Query("kind") kind: String = "article"
    ): Observable<Response<ArticlesResult>>

    /**
     * Retrofit reads the full generic return type, so the converter parses the wrapper's payload
     * as ArticleContent. The inquiry and banner methods use the same wrapper with other payloads.
     */
    @GET("v1/articles/content.json")
    fun getArticleContent(
        @Query("article_id") articleID: String
    ): Observable<Response<WrapperBaseResult<ArticleContent>>>

    @GET("v1/articles/recommend_list.json")
    fun getRecomendArticles(
        @Query("per") per: Int,
        @Query("page") page: Int,
        @Query("kind") kind: String
    ): Observable<Response<ArticlesResult>>

    @GET("v1/articles/detail.json")
    fun getArticleDetail(
        @Query("article_id") articleID: String
    ): Observable<Response<ArticleDetailResult>>

    /**
     * Both collecting and uncollecting reply with an ArticleDetailResult rather than a bare
     * status.
     */
    @FormUrlEncoded
    @POST("v1/articles/favorite/add.json")
    fun collectArticle(
        @Field("article_id") articleID: String
    ): Observable<Response<ArticleDetailResult>>

    @FormUrlEncoded
    @POST("v1/articles/favorite/remove.json")
    fun unCollectArticle(
        @Field("article_id") articleID: String
    ): Observable<Response<ArticleDetailResult>>

    @GET("v1/articles/comments.json")
    fun getArticleComments(
        @Query("per") per: Int,
        @Query("page") page: Int,
        @Query("article_id") articleID: String
    ): Observable<Response<ArticleCommentsResult>>

    /**
     * Both targets default to null and are then left out, so a plain comment sends only article_id
     * and content. Passing targetCommentID adds target_comment_id, and targetUserID adds
     * target_user_id.
     */
    @FormUrlEncoded
    @POST("v1/articles/comments/add.json")
    fun createArticleComment(
        @Field("article_id") articleID: String,
        @Field("content") content: String,
        @Field("target_user_id") targetUserID: String? = null,
        @Field("target_comment_id") targetCommentID: String? = null
    ): Observable<Response<ArticleCommentResult>>

    @FormUrlEncoded
    @POST("v1/articles/comments/like.json")
    fun likeArticleComment(
        @Field("comment_id") commentID: String
    ): Observable<Response<BaseResult>>

    @FormUrlEncoded
    @POST("v1/articles/comments/remove.json")
    fun removeArticleComment(
        @Field("comment_id") commentID: String
    ): Observable<Response<BaseResult>>

    @GET("v1/articles/hot_comments.json")
    fun getArticleHotComments(
        @Query("per") per: Int,
        @Query("page") page: Int,
        @Query("article_id") articleID: String
    ): Observable<Response<ArticleCommentsResult>>

    /**
     * The argument named articleID is sent as comment_id. getForumCommentReply does the same on
     * the forums path.
     */
    @GET("v1/articles/comments/detail.json")
    fun getArticleCommentReply(
        @Query("comment_id") articleID: String
    ): Observable<Response<ArticleCommentResult>>

    @GET("v1/articles/check_new_articles.json")
    fun checkNewArticles(
        @Query("created_at") created_at: String
    ): Observable<Response<NewArticleResult>>

    /**
     * targetUserId is nullable but has no default, so callers pass it explicitly. A null leaves
     * target_user_id out of the form.
     */
    @FormUrlEncoded
    @POST("v1/comments/add.json")
    fun addComments(
        @Field("post_id") postId:String,
        @Field("content") content:String,
        @Field("target_user_id") targetUserId:String?
    ): Observable<Response<AddCommentResult>>

    @FormUrlEncoded
    @POST("v1/comments/remove.json")
    fun deleteComment(
        @Field("comment_id") commentId: String
    ): Observable<Response<BaseResult>>

    /**
     * The path has no .json suffix, unlike most endpoints. A null address, the default, is
     * omitted, so only product_id and phone are sent.
     */
    @FormUrlEncoded
    @POST("v1/app_orders")
    fun doOrder(
        @Field("product_id") productId: String,
        @Field("phone") phone: String,
        @Field("address") address: String? = null
    ): Observable<Response<BaseResult>>

    @GET("v1/app_orders")
    fun getUserOrders(): Observable<Response<OrderResult>>

    @GET("v1/circles.json")
    fun getCommunityGroups(): Observable<Response<CommunityGroupsResult>>

    @GET("v1/circles/detail.json")
    fun getGroupDetail(
        @Query("topic_id") topicId: String
    ): Observable<Response<CommunityGroupResult>>

    /**
     * Posts to circles.json, the same path getCommunityGroups reads with GET, so only the HTTP
     * method separates joining from listing.
     */
    @FormUrlEncoded
    @POST("v1/circles.json")
    fun joinCommunityGroup(
        @Field("topic_id") topicId: String
    ): Observable<Response<BaseResult>>

    @FormUrlEncoded
    @POST("v1/circles/logout.json")
    fun quitCommunityGroup(
        @Field("topic_id") topicId: String
    ): Observable<Response<BaseResult>>

    @GET("v1/articles/search.json")
    fun searchArticles(
        @Query("query") query: String,
        @Query("page") page: Int,
        @Query("per") per: Int
    ): Observable<Response<ArticlesResult>>

    /**
     * Searches through searches.json with kind=article fixed in the path, while searchArticles
     * uses articles/search.json. Both parse into ArticlesResult.
     */
    @GET("v1/searches.json?kind=article")
    fun searchArticles2(
        @Query("query") query: String,
        @Query("page") page: Int,
        @Query("per") per: Int
    ): Observable<Response<ArticlesResult>>

    @GET("v1/articles/search/hot_keywords.json")
    fun getHotKeyWords(): Observable<Response<KeyWordsResult>>

    @GET("v1/users/show_profile.json")
    fun showMySelfProfile(): Observable<Response<MySelfResult>>

    /**
     * Uses the same path as showMySelfProfile plus user_id, and parses the reply as UserResult
     * rather than MySelfResult.
     */
    @GET("v1/users/show_profile.json")
    fun showUserProfile(
        @Query("user_id") userId: String
    ): Observable<Response<UserResult>>

    @GET("v1/babies/show_relation.json")
    fun showBabyRelation(
        @Query("baby_id") babyId: String,
        @Query("user_id") userId: String
    ): Observable<Response<UserResult>>

    @GET("v1/babies/show_relation_list.json")
    fun showBabyRelations(
        @Query("baby_id") babyId: String
    ): Observable<Response<UserListResult>>

    /**
     * The path has no .json suffix. The to field is sent as given beside baby_id.
     */
    @FormUrlEncoded
    @POST("v1/babies/dup_baby_relations")
    fun duplicateBabyRelations(
        @Field("baby_id") babyId: String,
        @Field("to") to: String
    ): Observable<Response<BaseResult>>

    /**
     * A null kind, the default, drops kind from the query, leaving category_id, page and per.
     */
    @GET("v1/tool_articles.json")
    fun getCanDoEatList(
        @Query("category_id") categoryId: String,
        @Query("page") page: Int,
        @Query("per") per: Int,
        @Query("kind") kind: String? = null
    ): Observable<Response<CanDoEatItemsResult>>

    @GET("v1/tool_categories.json")
    fun getCanDoEatCates(
        @Query("kind") kind: String
    ): Observable<Response<CanDoEatCateResult>>

    @GET("v1/tool_articles/detail.json")
    fun getCanDoEatDetail(
        @Query("article_id") articleId: String
    ): Observable<Response<CanDoEatItemResult>>

    /**
     * followed.json here and follow.json in getFollowUsers differ by one suffix. In both, a null
     * userId omits user_id from the query.
     */
    @GET("v1/users/followed.json")
    fun getFollowers(
        @Query("per") per: Int,
        @Query("page") page: Int,
        @Query("user_id") userId: String? = null
    ): Observable<Response<UserListResult>>

    @GET("v1/users/follow.json")
    fun getFollowUsers(
        @Query("per") per: Int,
        @Query("page") page: Int,
        @Query("user_id") userId: String? = null
    ): Observable<Response<UserListResult>>

    @FormUrlEncoded
    @POST("v1/users/follow/add.json")
    fun followUser(
        @Field("user_id") userId: String
    ): Observable<Response<BaseResult>>

    @FormUrlEncoded
    @POST("v1/users/follow/remove.json")
    fun unFollowUser(
        @Field("user_id") userId: String
    ): Observable<Response<BaseResult>>

    @GET("v1/categories.json")
    fun getKnowledgeParkCategories(
    ): Observable<Response<ParkCatesResult>>

    @GET("v1/invitations/info.json")
    @Headers("skip-oauth: true")
    fun getInvitationsInfo(
        @Query("invitation_code") code: String,
        @Query("invitation_from") from: String
    ): Observable<Response<InvitationInfoResult>>

    /**
     * verifyInvitation posts to invitations/apply.json and returns a BabyResult Observable.
     * validateInvitation posts the same field to tool_funds/invitation.json and returns a Call.
     */
    @FormUrlEncoded
    @POST("v1/invitations/apply.json")
    fun verifyInvitation(
        @Field("invitation_code") code: String
    ): Observable<Response<BabyResult>>

    @FormUrlEncoded
    @POST("v1/tool_funds/invitation.json")
    fun validateInvitation(
        @Field("invitation_code") code: String
    ): retrofit2.Call<BaseResult>

    /**
     * A null gender is dropped. isBorn defaults to true and is always sent as true or false.
     * dueDate defaults to null and is then omitted. For example, passing only the required
     * arguments sends is_born=true and no due_date.
     */
    @FormUrlEncoded
    @POST("v1/babies/add.json")
    fun addBaby(
        @Field("gender") gender: Int?,
        @Field("person_relation") personRelation: String,
        @Field("name") name: String,
        @Field("birthday") birthday: String,
        @Field("is_born") isBorn: Boolean = true,
        @Field("due_date") dueDate: String? = null
    ): Observable<BabyResult>

    /**
     * Posts to the v2 path with a required uuid. Unlike addBaby, name and birthday are nullable
     * here and drop out of the form when null. It returns a Call, not an Observable.
     */
    @FormUrlEncoded
    @POST("v2/babies/add.json")
    fun addBabyV2(
        @Field("gender") gender: Int?,
        @Field("person_relation") personRelation: String,
        @Field("name") name: String?,
        @Field("birthday") birthday: String?,
        @Field("is_born") isBorn: Boolean = true,
        @Field("due_date") dueDate: String? = null,
        @Field("uuid") uuid: String
    ): retrofit2.Call<BabyResult>


    /**
     * Every field except baby_id is nullable with no default, so callers list all of them and only
     * the non-null ones reach the form.
     */
    @FormUrlEncoded
    @POST("v1/babies/update_relation.json")
    fun updateBabyRelation(
        @Field("user_id") userId: String?,
        @Field("baby_id") babyId: String,
        @Field("person_relation") relation: String?,
        @Field("nickname") nickName: String?,
        @Field("privilege") privilege: String?,
    ): Observable<Response<UserResult>>

    /**
     * Unlike the single-field modify methods, this always sends baby_id, is_born and gender, plus
     * each non-null optional field. Here gender is a String, while addBaby takes an Int.
     */
    @FormUrlEncoded
    @POST("v1/babies/modify.json")
    fun modifyBabyInfo(
        @Field("baby_id") babyId: String,
        @Field("is_born") isBorn: Boolean,
        @Field("name") name: String?,
        @Field("gender") gender: String,
        @Field("birthday") birthday: String?,
        @Field("blood") blood: String?,
        @Field("birthtime") birthTime: String?,
        @Field("due_date") dueDate: String? = null
    ): retrofit2.Call<BabyResult>

    @GET("v1/messages.json")
    fun getMessages(): Observable<Response<MessageResult>>

    /**
     * Reads messages/list.json into AppMessage, while getMessages reads messages.json into
     * MessageResult.
     */
    @GET("v1/messages/list.json")
    fun getMessages2(): Observable<Response<AppMessage>>

    /**
     * The whole OneSignalConfig object becomes the request body through the configured converter.
     * No form encoding is involved.
     */
    @POST("v1/users/set_push_service_status.json")
    fun setPushServiceStatus(
        @Body config: OneSignalConfig
    ): Observable<Response<BaseResult>>

    @FormUrlEncoded
    @POST("v1/users/register_push_service.json")
    fun registerPushService(
        @Field("onesignal_id") oneSignalId: String
    ): Observable<Response<BaseResult>>

    /**
     * Carries the skip-oauth header like the login calls. time_zone is an Int sent as decimal
     * text.
     */
    @FormUrlEncoded
    @Headers("skip-oauth: true")
    @POST("v1/users/register_device.json")
    fun registerDevice(
        @Field("device_token") deviceToken: String,
        @Field("device_unique_id") deviceUniqueId: String,
        @Field("time_zone") timeZone: Int,
    ): Observable<Response<BaseResult>>

    @FormUrlEncoded
    @POST("v1/users/create_anonymous_user.json")
    @Headers("skip-oauth: true")
    fun createAnonymousUser(
        @Field("device_unique_id") deviceUniqueID: String
    ): Observable<Response<MySelfResult>>

    /**
     * Has the same request and header as createAnonymousUser. The bare MySelfResult means an HTTP
     * error arrives in onError.
     */
    @FormUrlEncoded
    @POST("v1/users/create_anonymous_user.json")
    @Headers("skip-oauth: true")
    fun createAnonymousUserSync(
        @Field("device_unique_id") deviceUniqueID: String
    ): Observable<MySelfResult>

    /**
     * Images for an inquiry and for a chat message use separate upload paths but the same part
     * shape and reply type. Both replies are unwrapped, so failures reach onError.
     */
    @Multipart
    @POST("v1/upload_files/upload_patient_inquiry_content_image.json")
    fun uploadDoctorInquiryFile(
        @Part file: MultipartBody.Part
    ): Observable<WrapperBaseResult<UploadDoctorInquiryImage>>

    @Multipart
    @POST("v1/upload_files/upload_user_chat_message_image.json")
    fun uploadDoctorInquiryMessageFile(
        @Part file: MultipartBody.Part
    ): Observable<WrapperBaseResult<UploadDoctorInquiryImage>>

    /**
     * The UploadDoctorInquiryBody is serialized whole as the request body. The reply is unwrapped,
     * so an error status reaches onError.
     */
    @POST("v1/patient_inquiries/add_patient_inquiry.json")
    fun uploadDoctorInquiry(
        @Body body: UploadDoctorInquiryBody
    ): Observable<WrapperBaseResult<DoctorInquiry>>

    @GET("v1/patient_inquiries/user_list.json")
    fun getInquiryListForUser(
        @Query("page") page: Int,
        @Query("per") per: Int
    ): Observable<Response<WrapperBaseResult<List<DoctorInquiry>>>>

    /**
     * sequenceId is required here and always sent as cached_sequence_id.
     */
    @GET("v1/patient_inquiries/old_message_list.json")
    fun getOldInquiryMessageList(
        @Query("patient_inquiry_id") id: String,
        @Query("cached_sequence_id") sequenceId: String
    ): Observable<Response<DoctorInquiryMessageList>>

    /**
     * sequenceId is nullable, so passing null omits cached_sequence_id entirely, while
     * getOldInquiryMessageList always sends it.
     */
    @GET("v1/patient_inquiries/latest_message_list.json")
    fun getLatestInquiryMessageList(
        @Query("patient_inquiry_id") id: String,
        @Query("cached_sequence_id") sequenceId: String?
    ): Observable<Response<DoctorInquiryMessageList>>

    @GET("v1/patient_inquiries/doctor_list.json")
    fun getInquiryListForDoctor(
        @Query("page") page: Int,
        @Query("per") per: Int
    ): Observable<Response<WrapperBaseResult<List<DoctorInquiry>>>>

    @GET("v1/patient_inquiries/patient_inquiry_detail.json")
    fun getInquiryDetail(
        @Query("patient_inquiry_id") id: String
    ): Observable<Response<WrapperBaseResult<DoctorInquiry>>>

    @POST("v1/patient_inquiries/add_message.json")
    fun sendDoctorInquiryMessage(
        @Body body: SendDoctorInquiryMessageBody
    ): Observable<WrapperBaseResult<InquiryMessage>>

    /**
     * page=article is fixed in the path. getForumBanners requests the same path with page=forum,
     * and both parse a list of BannerBean.
     */
    @GET("v1/banners?page=article")
    fun getTimeLineBanners():Observable<Response<WrapperBaseResult<List<BannerBean>>>>

    @GET("v1/banners?page=forum")
    fun getForumBanners():Observable<Response<WrapperBaseResult<List<BannerBean>>>>

    @GET("v1/forums/posts/detail.json")
    fun getForumsPostDetail(@Query("post_id")postId:String):Observable<Response<ForumPostResult>>

    @GET("v1/forums/posts/check_send_post.json")
    fun checkForumUploadStatus():Observable<Response<BaseResult>>


    @GET("v1/forums/hot_posts.json")
    fun getForumHotPosts(@Query("page")page:Int,@Query("per")per:Int):Observable<Response<ForumPostListResult>>

    @GET("v1/forums/topic_hot_posts.json")
    fun getGroupHotPosts(@Query("topic_id")topicId:String,
                         @Query("page")page:Int,@Query("per")per:Int):Observable<Response<ForumPostListResult>>

    @GET("v1/forums/user_posts.json")
    fun getUserForumsPosts(@Query("page")page:Int,@Query("per")per:Int,
                           @Query("user_id")userId:String?=null):Observable<Response<ForumPostListResult>>

    @GET("v1/forums/follow_posts.json")
    fun getFollowPosts(@Query("page")page:Int,@Query("per")per:Int):Observable<Response<ForumPostListResult>>

    @GET("v1/forums/posts.json")
    fun getForumsPosts(@Query("topic_id")topicId:String, @Query("page")page:Int,@Query("per")per:Int):Observable<Response<ForumPostListResult>>

    @GET("v1/forums/posts/likes.json")
    fun getForumPostLikeUsers(@Query("post_id")postId:String,
                              @Query("page")page:Int,@Query("per")per:Int):Observable<Response<UserListResult>>

    @GET("v1/forums/recommended_posts.json")
    fun getRecommendedPosts(@Query("page")page:Int,@Query("per")per:Int):Observable<Response<ForumPostListResult>>

    @GET("v1/forums/comments.json")
    fun getForumPostComments(@Query("post_id")postId: String,
                             @Query("page")page: Int, @Query("per")per: Int):Observable<Response<ForumCommentListResult>>

    /**
     * page=1 and per=5 are fixed in the path, so only post_id varies, giving
     * ?page=1&per=5&post_id=… for every call.
     */
    @GET("v1/forums/comments/hot.json?page=1&per=5")
    fun getForumPostHotComments(@Query("post_id")postId: String):Observable<Response<ForumCommentListResult>>

    @GET("v1/forums/topics.json")
    fun getForumsTopics():Observable<Response<ForumPostTopicsResult>>

    @GET("v1/forums/favorite.json")
    fun getForumFavoritePosts(@Query("page")page:Int,@Query("per")per:Int):Observable<Response<ForumPostListResult>>

    /**
     * Adding and removing a favorite both reply with a ForumPostResult rather than a bare status.
     */
    @FormUrlEncoded
    @POST("v1/forums/favorite/add.json")
    fun favoriteForumPost(@Field("post_id")postId:String):Observable<Response<ForumPostResult>>

    @FormUrlEncoded
    @POST("v1/forums/favorite/remove.json")
    fun cancelFavoriteForumPost(@Field("post_id")postId:String):Observable<Response<ForumPostResult>>

    @FormUrlEncoded
    @POST("v1/forums/posts/like.json")
    fun likeForumPost(@Field("post_id")postId:String):Observable<Response<ForumPostResult>>

    /**
     * The argument named postId is sent as comment_id.
     */
    @FormUrlEncoded
    @POST("v1/forums/comments/like.json")
    fun likeForumComment(@Field("comment_id")postId:String):Observable<Response<BaseResult>>

    /**
     * Unliking uses its own path, posts/unlike.json, rather than toggling through posts/like.json.
     */
    @FormUrlEncoded
    @POST("v1/forums/posts/unlike.json")
    fun unlikeForumPost(@Field("post_id")postId:String):Observable<Response<ForumPostResult>>

    @FormUrlEncoded
    @POST("v1/forums/posts/vote.json")
    fun doForumVote(@Field("post_id")postId:String,
                    @Field("vote_item_id")voteItemId:String):Observable<Response<BaseResult>>

    @FormUrlEncoded
    @POST("v1/forums/posts/remove.json")
    fun deleteForumPost(@Field("post_id")postId:String):Observable<Response<BaseResult>>

    /**
     * Sends the same form to the same path as deleteForumPost but returns a Call for execute() or
     * enqueue().
     */
    @FormUrlEncoded
    @POST("v1/forums/posts/remove.json")
    fun deleteForumPostSync(@Field("post_id")postId:String):retrofit2.Call<BaseResult>

    /**
     * Takes a caller-built MultipartBody like addPostSync, but returns a Response-wrapped
     * Observable, so error statuses arrive as values.
     */
    @POST("v1/forums/posts/add.json")
    fun addForumPost(@Body body: MultipartBody): Observable<Response<ForumPostResult>>

    /**
     * The comment id is sent as comment_id, and the reply is parsed as ArticleCommentResult even
     * though the path is under forums.
     */
    @GET("v1/forums/comments/detail.json")
    fun getForumCommentReply(@Query("comment_id") articleID: String): Observable<Response<ArticleCommentResult>>

    /**
     * A null target is left out of the form: a comment on the post itself, or a reply to a comment
     * without naming its user.
     */
    @FormUrlEncoded
    @POST("v1/forums/comments/add.json")
    fun addForumsComment(@Field("post_id")postId:String,@Field("content")content:String,
                         @Field("target_user_id")TargetUserId:String?,
                         @Field("target_comment_id")TargetCommentId:String?):Observable<Response<ForumCommentResult>>

    @FormUrlEncoded
    @POST("v1/forums/comments/remove.json")
    fun removeForumComment(@Field("comment_id") commentID: String):Observable<Response<BaseResult>>

    /**
     * content defaults to null and is then omitted, so a report can carry just the id and kind.
     * reportForumPost and reportUser send the same kind and content pair, keyed by post_id and
     * user_id.
     */
    @FormUrlEncoded
    @POST("v1/forums/comments/report.json")
    fun reportForumPostComment(@Field("comment_id")commentId: String,
                               @Field("kind")kind:String,
                               @Field("content")content:String?=null):Observable<Response<BaseResult>>

    @FormUrlEncoded
    @POST("v1/forums/posts/report.json")
    fun reportForumPost(@Field("post_id")postId: String,
                               @Field("kind")kind:String,
                               @Field("content")content:String?=null):Observable<Response<BaseResult>>

    @FormUrlEncoded
    @POST("v1/users/report.json")
    fun reportUser(@Field("user_id")userId: String,
                               @Field("kind")kind:String,
                               @Field("content")content:String?=null):Observable<Response<BaseResult>>

    @GET("v1/searches.json?kind=forum")
    fun searchForumPosts(
        @Query("query") query: String,
        @Query("page") page: Int,
        @Query("per") per: Int
    ): Observable<Response<ForumPostListResult>>

    /**
     * kind=user is fixed in the path. The shared searches.json endpoint returns users here, posts
     * in searchForumPosts and articles in searchArticles2.
     */
    @GET("v1/searches.json?kind=user")
    fun searchForumUsers(
        @Query("query") query: String,
        @Query("page") page: Int,
        @Query("per") per: Int
    ): Observable<Response<UserListResult>>

    /**
     * Posts to pregnancy_checks.json, the path getPregnancyChecks reads with GET. is_check is sent
     * as true or false only when isCheck is non-null. With the default null, the form holds only
     * the id, check id and check_at.
     */
    @FormUrlEncoded
    @POST("v1/pregnancy_checks.json")
    fun modifyPregnancyChecks(
        @Field("app_baby_id") babyId: String,
        @Field("pregnancy_check_id") checkId: String,
        @Field("check_at") checkDate: String,
        @Field("is_check") isCheck: Boolean? = null
    ): Observable<Response<BaseResult>>

    /**
     * The value is posted as the fb_madid field to users/fb_madid.json.
     */
    @FormUrlEncoded
    @POST("v1/users/fb_madid.json")
    fun uploadGoogleAdid(
        @Field("fb_madid") fbId: String
    ): Observable<Response<BaseResult>>

    /**
     * Takes no arguments. The status comes back in a Response-wrapped ActivityStateResult.
     */
    @GET("v1/tool_funds/detail.json")
    fun getFundActivityStatus(): Observable<Response<ActivityStateResult>>

}
