/*
 * Builds and fires the intents that open the app's screens; the object holds no state of its own.
 * Most launchers use the startActivity<T>, startActivityForResult<T> or startActivityOf<T> helpers
 * with a block that puts extras, and the target reads them back under the same string keys. A few
 * build the Intent by hand so that a request code can choose between a plain start and a start for
 * result. Others hand off to a static start method on the target activity, which then owns those
 * extras. Some launchers also read the current user or guide settings, log an analytics event, or
 * mark the fund page as visited. The last block holds aliases that only forward to the launchers
 * above.
 */
package com.meltatec.teflylife.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticleComment
import com.meltatec.teflylife.data.model.ArticleType
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.data.model.BabyRecord
import com.meltatec.teflylife.data.model.CanDoEatCategory
import com.meltatec.teflylife.data.model.DoctorInquiry
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.ForumTopic
import com.meltatec.teflylife.data.model.ForumVoteItem
import com.meltatec.teflylife.data.model.IndicatorInfo
import com.meltatec.teflylife.data.model.KeyWords
import com.meltatec.teflylife.data.model.KeyWordsResult
import com.meltatec.teflylife.data.model.NashVideoModel
import com.meltatec.teflylife.data.model.ParkCategory
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.PostVisibleRange
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.loginBindings
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.addbaby.CreateBabyActivity
import com.meltatec.teflylife.ui.addbaby.SelectIntentActivity
import com.meltatec.teflylife.ui.addbaby.SelectRelationActivity
import com.meltatec.teflylife.ui.antenatal.PregnancyCheckActivity
import com.meltatec.teflylife.ui.article.AddArticleCommentActivity
import com.meltatec.teflylife.ui.article.ArticleDetailActivity
import com.meltatec.teflylife.ui.article.ArticlesActivity
import com.meltatec.teflylife.ui.article.BabyDailyKnowledgeActivity
import com.meltatec.teflylife.ui.article.CommentListActivity
import com.meltatec.teflylife.ui.article.CommentReplyActivity
import com.meltatec.teflylife.ui.audio.AudioListActivity
import com.meltatec.teflylife.ui.baby.BabyDetailActivity
import com.meltatec.teflylife.ui.baby.BabyListActivity
import com.meltatec.teflylife.ui.baby.EditBabyNameActivity
import com.meltatec.teflylife.ui.bigevent.BabyEventActivity
import com.meltatec.teflylife.ui.bigevent.SelectEventActivity
import com.meltatec.teflylife.ui.collection.CollectionActivity
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.deeplink.ArticleLinkActivity
import com.meltatec.teflylife.ui.deeplink.PostLinkActivity
import com.meltatec.teflylife.ui.deeplink.ToolLinkActivity
import com.meltatec.teflylife.ui.discovery.SettingActivity
import com.meltatec.teflylife.ui.doctorinquiry.CreateDoctorInquiryActivity
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryDetailActivity
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryListActivity
import com.meltatec.teflylife.ui.doeat.BabyStage
import com.meltatec.teflylife.ui.doeat.DoEatCatesActivity
import com.meltatec.teflylife.ui.doeat.DoEatDetailActivity
import com.meltatec.teflylife.ui.doeat.DoEatListActivity
import com.meltatec.teflylife.ui.food.BabyFoodActivity
import com.meltatec.teflylife.ui.forum.AddVoteActivity
import com.meltatec.teflylife.ui.forum.CreateForumPostActivity
import com.meltatec.teflylife.ui.forum.ForumCommentReplyActivity
import com.meltatec.teflylife.ui.forum.ForumFollowersActivity
import com.meltatec.teflylife.ui.forum.ForumPostDetailActivity
import com.meltatec.teflylife.ui.forum.ForumUserPageActivity
import com.meltatec.teflylife.ui.forum.GroupActivity
import com.meltatec.teflylife.ui.forum.MyForumPostsActivity
import com.meltatec.teflylife.ui.forum.NormalPhotoViewActivity
import com.meltatec.teflylife.ui.forum.PhotoEditActivity
import com.meltatec.teflylife.ui.forum.SelectGroupActivity
import com.meltatec.teflylife.ui.forum.UserProfileActivity
import com.meltatec.teflylife.ui.imageselector.ImageSelectorActivity
import com.meltatec.teflylife.ui.imageselector.ImageSelectorConfig
import com.meltatec.teflylife.ui.invitation.CompleteParentInfoActivity
import com.meltatec.teflylife.ui.invitation.EditNickActivity
import com.meltatec.teflylife.ui.invitation.EditPrivilegeActivity
import com.meltatec.teflylife.ui.invitation.EnterInviCodeActivity
import com.meltatec.teflylife.ui.invitation.ParentInfoActivity
import com.meltatec.teflylife.ui.invitation.ParentsGroupActivity
import com.meltatec.teflylife.ui.invitation.PickRelationActivity
import com.meltatec.teflylife.ui.invitation.SendInvitationActivity
import com.meltatec.teflylife.ui.login.BindAccountTipActivity
import com.meltatec.teflylife.ui.login.LoginActivity
import com.meltatec.teflylife.ui.message.ArticleMessagesActivity
import com.meltatec.teflylife.ui.message.BabyActivitiesActivity
import com.meltatec.teflylife.ui.message.BabyActivityMessagesActivity
import com.meltatec.teflylife.ui.message.ForumMessagesActivity
import com.meltatec.teflylife.ui.message.MessageActivity
import com.meltatec.teflylife.ui.message.SystemMessageActivity
import com.meltatec.teflylife.ui.notification.NotificationSettingActivity
import com.meltatec.teflylife.ui.park.FlowersActivity
import com.meltatec.teflylife.ui.park.ParkActivity
import com.meltatec.teflylife.ui.personal.EditUserInfoActivity
import com.meltatec.teflylife.ui.pregnancy.CalEDOFResultActivity
import com.meltatec.teflylife.ui.pregnancy.CalculateEDOFActivity
import com.meltatec.teflylife.ui.pregnancy.ChangeBabyModeActivity
import com.meltatec.teflylife.ui.pregnancy.CreatePregnantBabyActivity
import com.meltatec.teflylife.ui.pregnancy.PregnancyBabyDetailActivity
import com.meltatec.teflylife.ui.pregnancy.PregnancyDiaryActivity
import com.meltatec.teflylife.ui.pregnancy.weekly.PregnancyTipsActivity
import com.meltatec.teflylife.ui.pregnancy.weekly.PregnancyWeeklyActivity
import com.meltatec.teflylife.ui.record.DevRecordActivity
import com.meltatec.teflylife.ui.record.EditRecordActivity
import com.meltatec.teflylife.ui.search.SearchActivity
import com.meltatec.teflylife.ui.timeline.AddMultiPostActivity
import com.meltatec.teflylife.ui.timeline.AddPostActivity
import com.meltatec.teflylife.ui.timeline.EditPostVisibleRangeActivity
import com.meltatec.teflylife.ui.timeline.PhotoViewActivity
import com.meltatec.teflylife.ui.timeline.PostFactory
import com.meltatec.teflylife.ui.timeline.PostVisibleUsersActivity
import com.meltatec.teflylife.ui.timeline.TimelineActivity
import com.meltatec.teflylife.ui.timeline.detail.PostDetailActivity
import com.meltatec.teflylife.ui.tools.ToolsActivity
import com.meltatec.teflylife.ui.ultrasoundb.UltrasoundBActivity
import com.meltatec.teflylife.ui.ultrasoundb.UltrasoundBIndicatorDetailActivity
import com.meltatec.teflylife.ui.vaccine.LocalRemindSettingActivity
import com.meltatec.teflylife.ui.vaccine.VaccinesActivity
import com.meltatec.teflylife.ui.vaccine.VaccinesDetailActivity
import com.meltatec.teflylife.ui.video.TrimVideoActivity
import com.meltatec.teflylife.ui.video.VideoSelectorActivity
import com.meltatec.teflylife.ui.video.bean.VideoClip
import com.meltatec.teflylife.ui.webview.WebViewActivity
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.GuideType
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import org.parceler.Parcels
import org.joda.time.LocalDate
import java.io.File

/**
 * Builds the intents for each screen in one place. The extra keys written here are the contract
 * with each target activity, so a renamed key must change on both sides. Model objects mostly
 * travel as parcels (Parcels.wrap), and the receiver unwraps them into the same type.
 */
object AppNavigator {

    /**
     * Opens the home screen with no extras, through startActivityOf rather than the
     * startActivity<T> block form.
     */
    fun startHome(context: Context) {
        context.startActivityOf<HomeActivity>()
    }


    fun startLogin(context: Context, isFirstStartApp: Boolean) {
        // is_first_start_app is the same key that startCreateBaby, startHomeWithTimeline,
        // startEnterInviCode, startSelectIntent, startCreatePregnantBaby and startSelectRelation
        // write, so the flag travels under one name through those first-run screens.
        context.startActivity<LoginActivity> {
            putExtra("is_first_start_app", isFirstStartApp)
        }
    }

    fun startCollection(context: Context) {
        context.startActivity<CollectionActivity>()
    }


    /**
     * The gender goes over as the enum constant's name string, not as the enum itself, so the
     * receiver has to map that string back to a Sex. from is a plain Int whose meaning only the
     * caller and the target share.
     */
    fun startCreateBaby(
        context: Context,
        babyGender: Sex,
        isFirstStartApp: Boolean,
        from: Int
    ) {
        context.startActivity<CreateBabyActivity> {
            putExtra("gender", babyGender.name)
            putExtra("from", from)
            putExtra("is_first_start_app", isFirstStartApp)
        }
    }


    fun startBabyDetail(context: Context, babyId: String) {
        context.startActivity<BabyDetailActivity> {
            putExtra("baby_id", babyId)
        }
    }



    /**
     * Needs an Activity because the result comes back to that activity's onActivityResult under
     * requestCode. selectTag may be null; putExtra then stores a null string under selected_tag
     * rather than leaving the key out.
     */
    fun startSelectEvent(context: Activity, requestCode: Int, selectTag: String?, isPregnancy: Boolean) {
        context.startActivityForResult<SelectEventActivity>(requestCode) {
            putExtra("selected_tag", selectTag)
            putExtra("is_pregnancy", isPregnancy)
        }
    }

    fun startBabyEvents(context: Context, babyId: String) {
        context.startActivity<BabyEventActivity> {
            putExtra("baby_id", babyId)
        }
    }


    // parent info, view only
    fun startParentInfoReadOnly(context: Context, parent: User) {
        context.startActivity<ParentInfoActivity> {
            // The whole user goes over as a parcel here, while startParentInfo sends only the ids.
            putExtra("parent", Parcels.wrap(parent))
            // is_edit false makes this the read-only form of ParentInfoActivity;
            // startParentInfoEdit sends the same parcel with true.
            putExtra("is_edit", false)
        }
    }


    fun startArticleDetail(context: Context, articleId: String) {
        context.startActivity<ArticleDetailActivity> {
            putExtra("article_id", articleId)
        }
    }

    fun startBabyList(context: Context, babyId: String?) {
        context.startActivity<BabyListActivity> {
            // baby_uuid is added only when an id is given, so for null the extra is absent rather
            // than present with a null value.
            babyId?.let { putExtra("baby_uuid", it) }
        }
    }

    fun startEditBabyName(activity: Activity, babyName: String?, babyId: String, requestCode: Int) {
        activity.startActivityForResult<EditBabyNameActivity>(requestCode) {
            putExtra("baby_name", babyName)
            putExtra("baby_id", babyId)
        }
    }

    /**
     * need_show_timeline is always true here, and the baby id goes under timeline_baby_uuid. Both
     * flags default to false, so a plain call opens the timeline inside the current task.
     */
    fun startHomeWithTimeline(context: Context, babyId: String, isFirstStartApp: Boolean = false, isFromInvite: Boolean = false) {
        context.startActivity<HomeActivity> {
            putExtra("timeline_baby_uuid", babyId)
            putExtra("is_first_start_app", isFirstStartApp)
            putExtra("need_show_timeline", true)
            putExtra("is_from_invite", isFromInvite)
            // setFlags replaces any flags already on the intent instead of adding to them;
            // together, NEW_TASK and CLEAR_TASK drop the whole existing back stack before home
            // starts.
            if (isFirstStartApp) {
                // start in a new task, clearing the existing one
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        }
    }


    fun startDoEatDetail(context: Context, itemId: String, name: String) {
        context.startActivity<DoEatDetailActivity> {
            putExtra("id", itemId)
            putExtra("title", name)
        }
    }


    /**
     * This form sends only the user and baby ids, so the receiver has to load the parent itself.
     * It is a plain start with is_edit false.
     */
    fun startParentInfo(context: Context,
                        userId: String,
                        babyId: String) {
        context.startActivity<ParentInfoActivity> {
            putExtra("parent_id", userId)
            putExtra("baby_id", babyId)
            putExtra("is_edit", false)
        }
    }

    /**
     * This is the editing form: the whole user goes over as a parcel, is_edit is true, and it
     * starts for result so the caller learns of changes under requestCode.
     */
    fun startParentInfoEdit(context: Activity,
                        parent: User,
                        babyId: String,
                        requestCode: Int) {
        context.startActivityForResult<ParentInfoActivity>(requestCode) {
            putExtra("parent", Parcels.wrap(parent))
            putExtra("baby_id", babyId)
            putExtra("is_edit", true)
        }
    }

    /**
     * This is one of five launchers (url, tool, article with id, forum post, invitation by code)
     * that open HomeActivity with has_branch_extras true, a branch_feature string, and one
     * feature-specific key. The url case puts the address under url.
     */
    fun startUrlBranch(context: Context, url: String) {
        context.startActivity<HomeActivity> {
            putExtra("has_branch_extras", true)
            putExtra("branch_feature", "url")
            putExtra("url", url)
        }
    }

    fun startMessages(context: Context) {
        // Uses startActivityOf with no extras, like startHome and startForumMessages.
        context.startActivityOf<MessageActivity>()
    }

    fun startBabyActivityMessages(context: Context) {
        context.startActivity<BabyActivityMessagesActivity>()
    }

    fun startArticleMessages(context: Context) {
        context.startActivity<ArticleMessagesActivity>()
    }

    fun startForumMessages(context: Context) {
        context.startActivityOf<ForumMessagesActivity>()
    }

    fun startSystemMessages(context: Context) {
        context.startActivity<SystemMessageActivity>()
    }

    fun startUltrasound(context: Context, babyId: String) {
        context.startActivity<UltrasoundBActivity> {
            putExtra("baby_uuid", babyId)
        }
    }

    fun startUltrasoundIndicatorDetail(context: Context, indicatorInfo: IndicatorInfo) {
        context.startActivity<UltrasoundBIndicatorDetailActivity> {
            // IndicatorInfo is put in directly rather than wrapped as a parcel, so it has to stay a
            // type that putExtra accepts.
            putExtra("info", indicatorInfo)
        }
    }

    fun startTimeline(context: Context, babyId: String, isFromInvite: Boolean = false) {
        // isFromInvite defaults to false; the baby id goes under baby_uuid here, while
        // startBabyEvents and startVaccines use baby_id.
        context.startActivity< TimelineActivity> {
            putExtra("baby_uuid", babyId)
            putExtra("is_from_invite", isFromInvite)
        }
    }

    fun startAddPost(context: Context, post: Post) {
        // AddPostActivity.start builds its own intent, so the key that carries the post is defined
        // there.
        AddPostActivity.start(context, post)
    }

    fun startPregnancyBabyDetail(context: Context, babyId: String) {
        context.startActivity<PregnancyBabyDetailActivity> {
            putExtra("baby_uuid", babyId)
        }
    }



    /**
     * Opening your own profile gets the edit screen, and a different user gets the read-only
     * profile with the user as a parcel.
     */
    fun startUserProfile(context: Context, user: User) {
        // loadMySelf may return null, for example with no stored user; the null check then sends
        // every profile, including one that would be the user's own, to UserProfileActivity.
        val mySelf = UserHelper.getInstance().loadMySelf()
        // if view my own profile, open 'edit user info' activity instead
        if (mySelf != null && user.id == mySelf.id) {
            context.startActivityOf<EditUserInfoActivity>()
        } else {
            context.startActivity<UserProfileActivity> {
                putExtra("user", Parcels.wrap(user))
            }
        }
    }

    fun startPregnancyDiary(context: Context, babyId: String) {
        context.startActivity<PregnancyDiaryActivity> {
            putExtra("baby_uuid", babyId)
        }
    }


    /**
     * The id-only form: PostDetailActivity must load the post by post_id, and the baby id goes
     * under baby_id.
     */
    fun startPostDetail(context: Context, babyId: String, postId: String) {
        context.startActivity<PostDetailActivity> {
            putExtra("post_id", postId)
            putExtra("baby_id", babyId)
        }
    }

    /**
     * The loaded-post form writes post and baby_uuid instead of post_id and baby_id, so
     * PostDetailActivity has two sets of keys to check. Passing Post::class.java builds the parcel
     * for Post itself, whatever the runtime class of the object.
     */
    fun startPostDetailWithBaby(context: Context, post: Post, babyId: String) {
        context.startActivity<PostDetailActivity> {
            putExtra("post", Parcels.wrap(Post::class.java, post))
            putExtra("baby_uuid", babyId)
        }
    }

    /** The doctor inquiry's forms: [defaultPics] start selected; [usingCamera] and [isNNSConfig] have no extra. */
    fun startImageSelector(activity: Activity, requestCode: Int, config: ImageSelectorConfig, defaultPics: ArrayList<String>, usingCamera: Boolean, isNNSConfig: Boolean) =
        startImageSelector(activity, requestCode, config, false, list = defaultPics)

    /**
     * Forwards only the activity, code and config. isEdit goes in as false, the upload status
     * extra takes its default of true, and no pictures start selected.
     */
    fun startImageSelector(activity: Activity, reqCode: Int, config: ImageSelectorConfig, multiSelected: Boolean, needShowConfirmDialog: Boolean) =
        startImageSelector(activity, reqCode, config, false)

    /**
     * The main image selector launcher: is_for_result is always true, so ImageSelectorActivity
     * always returns its choice through onActivityResult under requestCode.
     */
    fun startImageSelector(activity: Activity, requestCode: Int,
                                    imageSelectorParams: ImageSelectorConfig,
                                    isEdit: Boolean,
                                    isShowUploadStatus : Boolean = true,
                                    list: ArrayList<String>? = null) {
        activity.startActivityForResult<ImageSelectorActivity>(requestCode) {
            putExtra("params", imageSelectorParams)
            putExtra("is_for_result", true)
            putExtra("is_edit", isEdit)
            putExtra("is_show_upload_status", isShowUploadStatus)
            // selected_pics is written only for a non-null list; an empty list is still written
            // and means nothing is preselected.
            if (list != null) {
                putStringArrayListExtra("selected_pics", list)
            }
        }
    }

    fun startPhotoView(
        context: Activity,
        post: Post,
        position: Int,
        requestCode: Int
    ) {
        // PhotoViewActivity.start takes the request code and an Activity, so the viewer can return
        // a result, for example after pictures are removed.
        PhotoViewActivity.start(context, post, position, requestCode)
    }

    /**
     * Without a request code the Context overload goes to preview mode; the Activity overload
     * above is chosen only when a requestCode is passed.
     */
    fun startPhotoView(context: Context, post: Post, position: Int) = startPhotoPreview(context, post, position)

    fun startPhotoPreview(context: Context, post: Post, position: Int) {
        PhotoViewActivity.startPreview(context, post, position)
    }

    /** The doctor inquiry's form: its pictures are edited in place ([useDefaultOrientation] has no extra). */
    fun startPhotoEdit(activity: Activity, activityRequestCode: Int, pages: ArrayList<String>, position: Int, useDefaultOrientation: Boolean) =
        startPhotoEdit(activity, picList = pages, currentIndex = position, requestCode = activityRequestCode, isEdit = true)

    /**
     * post and picList have defaults and come before currentIndex, so a caller that skips them
     * must pass currentIndex and the rest by name, as the overload above does. Each of the first
     * two extras is written only when given, which lets the editor work either on a forum post or
     * on a bare list of paths.
     */
    fun startPhotoEdit(
        activity: Activity,
        post: ForumPost? = null,
        picList: ArrayList<String>? = null,
        currentIndex: Int,
        requestCode: Int,
        isEdit: Boolean
    ) {
        activity.startActivityForResult<PhotoEditActivity>(requestCode) {
            if (post != null) {
                putExtra("forum_post", Parcels.wrap(post))
            }
            if (picList != null) {
                putStringArrayListExtra("pic_list", picList)
            }
            putExtra("current_index", currentIndex)
            putExtra("is_edit", isEdit)
        }
    }

    /**
     * Each path string is turned into a Uri with Uri.parse before the hand-off; position defaults
     * to 0, the first image.
     */
    fun startNormalPhotoView(context: Context, images: Array<String>, position: Int = 0) {
        val list = ArrayList<Uri>()
        list.addAll(images.map { Uri.parse(it) })
        NormalPhotoViewActivity.start(context, list, position)
    }

    fun startNormalPhotoViewWithUris(context: Context, images: ArrayList<Uri>, position: Int) {
        NormalPhotoViewActivity.start(context, images, position)
    }

    fun startArticleComments(context: Context, articleId: String) {
        // is_article is always true from this launcher, alongside the article id.
        context.startActivity<CommentListActivity> {
            putExtra("article_id", articleId)
            putExtra("is_article", true)
        }
    }

    /**
     * isFromArticleDetail defaults to false and is sent as is_from_article_detail.
     */
    fun startAddArticleComment(context: Context, articleId: String, isFromArticleDetail: Boolean = false) {
        context.startActivity<AddArticleCommentActivity> {
            putExtra("article_id", articleId)
            putExtra("is_from_article_detail", isFromArticleDetail)
        }
    }

    /**
     * commendId carries the comment's id; the screen gets ids only and must load the comment and
     * its replies itself.
     */
    fun startCommentReply(context: Context, articleId: String, commendId: String) {
        context.startActivity<CommentReplyActivity> {
            putExtra("comment_id", commendId)
            putExtra("article_id", articleId)
        }
    }

    /**
     * The loaded-comment form: the comment goes as a parcel, and the replies go under the key
     * replay_list only when non-null. A null list and an empty list therefore reach the screen
     * differently.
     */
    fun startCommentReplyWithComment(context: Context, articleId: String, comment: ArticleComment, replyList: List<ArticleComment>?) {
        context.startActivity<CommentReplyActivity> {
            putExtra("article_id", articleId)
            putExtra("comment", Parcels.wrap(comment))
            if (replyList != null) {
                putExtra("replay_list", Parcels.wrap(replyList))
            }
        }
    }

    fun startForumCommentReply(context: Context, commendId: String, postId: String) {
        context.startActivity<ForumCommentReplyActivity>  {
            putExtra("comment_id", commendId)
            // Only the id is known here, so it is wrapped in a ForumPost. This keeps "post" the
            // same parcelled type as in the two variants below.
            putExtra("post", Parcels.wrap(ForumPost(postId)))
        }
    }

    /**
     * The comment and the post both travel as parcels, so the reply screen can show them without
     * loading.
     */
    fun startForumCommentReplyWithComment(context: Context, comment: ArticleComment, post: ForumPost) {
        context.startActivity<ForumCommentReplyActivity>  {
            putExtra("comment", Parcels.wrap(comment))
            putExtra("post", Parcels.wrap(post))
        }
    }

    /**
     * showHotComments is stored under show_original_post_menu, the same key startForumFollowers
     * uses for openOriginalMenu.
     */
    fun startForumCommentReplyWithPost(context: Context, commendId: String, post: ForumPost, showHotComments: Boolean) {
        context.startActivity<ForumCommentReplyActivity>  {
            putExtra("comment_id", commendId)
            putExtra("post", Parcels.wrap(post))
            putExtra("show_original_post_menu", showHotComments)
        }
    }

    fun startPostVisibleUsers(context: Context, post: Post) {
        context.startActivity<PostVisibleUsersActivity> {
            putExtra("post", Parcels.wrap(post))
        }
    }

    /**
     * Both extras are optional and written only when non-null, so for a new post without a range
     * the screen gets neither visible_range nor baby_id.
     */
    fun startEditPostVisibleRange(activity: Activity, requestCode: Int, range: PostVisibleRange?, babyId: String?) {
        activity.startActivityForResult<EditPostVisibleRangeActivity>(requestCode) {
            if (babyId != null) {
                putExtra("baby_id", babyId)
            }
            if (range != null) {
                putExtra("visible_range", Parcels.wrap(range))
            }
        }
    }

    /**
     * The id-only form writes topic_id; startGroupWithTopic writes the parcelled topic under topic
     * instead.
     */
    fun startGroup(context: Context, topicId: String) {
        context.startActivity<GroupActivity> {
            putExtra("topic_id", topicId)
        }
    }

    fun startGroupWithTopic(context: Context, postTopic: ForumTopic) {
        context.startActivity<GroupActivity> {
            putExtra("topic", Parcels.wrap(postTopic))
        }
    }

    fun startExternalLink(context: Context, link: String) {
        // OpenUrlAction is itself a () -> Unit, so it can be handed to runSafely as a function
        // value and run there.
        runSafely(OpenUrlAction(link, context))
    }

    fun startSearch(context: Context,
                    result: KeyWordsResult? = null,
                    tip: KeyWords? = null) {
        // Both search launchers share startSearchWithKind and differ only in the kind value they
        // take from SearchActivity.
        startSearchWithKind(context, SearchActivity.searchKind(), result, tip)
    }

    fun startSearchDefault(context: Context,
                    result: KeyWordsResult? = null,
                    tip: KeyWords? = null) {
        startSearchWithKind(context, SearchActivity.defaultKind(), result, tip)
    }

    fun startSearchWithKind(context: Context,
                            searchKind: Int,
                    result: KeyWordsResult?,
                    tip: KeyWords?) {
        // tip is written only inside the result check, so a tip passed without a result never
        // reaches the screen. kind is always written.
        context.startActivity<SearchActivity> {
            if (result != null) {
                // The keywords go over as a Parcelable array list taken straight from
                // result.keywords.
                putParcelableArrayListExtra(
                    "keywords",
                    result.keywords
                )
                putExtra("search_tip_item", tip)
            }
            putExtra("kind", searchKind)
        }
    }

    fun startBrowser(context: Context, url: String) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application. The BROWSABLE category keeps the match to apps that accept links from a
        // browser.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun startVaccines(context: Context, babyId: String) {
        context.startActivity<VaccinesActivity> {
            putExtra("baby_id", babyId)
        }
    }

    /**
     * Restarts the screen with the intent that first started it, so its extras and data are the
     * same after the restart.
     */
    fun restartActivity(activity: Activity) {
        // The intent is read before finish so the new start gets the same extras.
        val intent = activity.intent
        activity.finish()
        activity.startActivity(intent)
    }

    fun startVideoSelector(activity: Activity, requestCode: Int) {
        // A single pick returned for result: max_size is 1 and upload status is hidden.
        activity.startActivityForResult<VideoSelectorActivity>(requestCode) {
            putExtra("is_for_result", true)
            putExtra("max_size", 1)

            // don't show video upload status
            putExtra("show_upload_status", false)
        }
    }

    fun startVideoSelectorForBaby(context: Activity, babyId: String, requestCode: Int) {
        // The baby form lets up to 9 videos be chosen, under baby_uuid, and leaves is_for_result
        // and show_upload_status unset.
        context.startActivityForResult<VideoSelectorActivity>(requestCode) {
            putExtra("baby_uuid", babyId)
            putExtra("max_size", 9)
        }
    }

    fun startTrimVideo(context: Activity, requestCode: Int, videos: ArrayList<NashVideoModel>) {
        context.startActivityForResult<TrimVideoActivity>(requestCode) {
            // The whole list is wrapped as one parcel, and the receiver unwraps it back into the
            // list of models.
            putExtra("models", Parcels.wrap(videos))
        }
    }


    fun startForumUserPage(context: Context, userId: String) {
        context.startActivity<ForumUserPageActivity> {
            putExtra("user_id", userId)
        }
    }


    /**
     * The tool id goes to HomeActivity as a String under tool_id; startPostLinkTool uses the same
     * key for an Int.
     */
    fun startToolsBranch(context: Context, toolId: String) {
        context.startActivity<HomeActivity> {
            putExtra("has_branch_extras", true)
            putExtra("branch_feature", "tool")
            putExtra("tool_id", toolId)
        }
    }

    /**
     * This one-argument form opens ArticlesActivity on the hotspot type name, not HomeActivity;
     * the overload with an article id further down goes through HomeActivity instead.
     */
    fun startArticleBranch(context: Context) {
        context.startActivity<ArticlesActivity> {
            putExtra("article_type", ArticleType.hotspot.name)
        }
    }

    fun startArticleBranchWithId(context: Context, articleId: String) {
        context.startActivity<HomeActivity> {
            putExtra("has_branch_extras", true)
            putExtra("branch_feature", "article")
            putExtra("article_id", articleId)
        }
    }

    fun startForumPostBranch(context: Context, postId: String) {
        context.startActivity<HomeActivity> {
            putExtra("has_branch_extras", true)
            putExtra("branch_feature", "forum_post")
            putExtra("post_id", postId)
        }
    }

    /**
     * Same name as the invitation-code launcher below, but with a baby id and an Int type it only
     * forwards to startSendInvitation.
     */
    fun startInvitation(context: Context, babyId: String, invitationType: Int) = startSendInvitation(context, babyId, invitationType)

    /**
     * invitation_from is written only when from is non-null, next to the code and the branch
     * flags.
     */
    fun startInvitation(context: Context, invitationCode: String, from: String?) {
        context.startActivity<HomeActivity> {
            putExtra("has_branch_extras", true)
            putExtra("branch_feature", "invitation")
            putExtra("invitation_code", invitationCode)
            from?.let {
                putExtra("invitation_from", it)
            }
        }
    }

    /**
     * Only a requestCode above 0 starts for result. With the default of -1, or with 0, the screen
     * opens as a plain start and no result comes back.
     */
    fun startCompleteParentInfo(activity: Activity, babyId: String, isFromInvite: Boolean, requestCode: Int = -1) {
        val intent = Intent(activity, CompleteParentInfoActivity::class.java)
        intent.putExtra("baby_id", babyId)
        intent.putExtra("is_from_invite", isFromInvite)
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivity(intent)
        }
    }

    // invitation
    fun startEnterInviCode(context: Context, isFirstStartApp: Boolean) {
        context.startActivity<EnterInviCodeActivity> {
            putExtra("is_first_start_app", isFirstStartApp)
        }
    }

    /**
     * invitationType defaults to 0 and is always written, so the screen always finds
     * invitation_type.
     */
    fun startSendInvitation(context: Context, babyId: String, invitationType: Int = 0) {
        context.startActivity<SendInvitationActivity> {
            putExtra("baby_id", babyId)
            putExtra("invitation_type", invitationType)
        }
    }

    /**
     * editFriendly is sent under is_edit; the chosen relation comes back under requestCode.
     */
    fun startPickRelation(activity: Activity, requestCode: Int, editFriendly: Boolean) {
        activity.startActivityForResult<PickRelationActivity>(requestCode) {
            putExtra("is_edit", editFriendly)
        }
    }

    fun startEditPrivilege(activity: Activity, parent: User, babyId: String, requestCode: Int) {
        activity.startActivityForResult<EditPrivilegeActivity>(requestCode) {
            putExtra("parent", Parcels.wrap(parent))
            putExtra("baby_id", babyId)
        }
    }

    fun startEditNick(activity: Activity, requestCode: Int) {
        // No extras are sent; the nickname comes back to the caller under requestCode.
        activity.startActivityForResult<EditNickActivity>(requestCode)
    }


    /**
     * from defaults to 1 here, while startCreateBaby and startCreatePregnantBaby need it passed
     * in.
     */
    fun startSelectIntent(context: Context, isFirstStartApp: Boolean, from: Int = 1) {
        context.startActivity<SelectIntentActivity> {
            putExtra("is_first_start_app", isFirstStartApp)
            putExtra("from", from)
        }
    }

    fun startCreatePregnantBaby(context: Context, isFirstStartApp: Boolean, from: Int) {
        context.startActivity<CreatePregnantBabyActivity> {
            putExtra("is_first_start_app", isFirstStartApp)
            putExtra("from", from)
        }
    }

    fun startCreateDoctorInquiry(context: Context, inquiryId: String) {
        context.startActivity<CreateDoctorInquiryActivity> {
            putExtra("id", inquiryId)
        }
    }

    /**
     * Both extras are optional: an id alone makes the screen load the inquiry, and a parcelled
     * inquiry lets it show one it already has. With both null neither key is written.
     */
    fun startDoctorInquiryDetail(context: Context, inquiryId: String?, doctorInquiry: DoctorInquiry? = null) {
        context.startActivity<DoctorInquiryDetailActivity> {
            if (inquiryId != null) {
                putExtra("id", inquiryId)
            }
            if (doctorInquiry != null) {
                putExtra("doctor_inquiry", Parcels.wrap(doctorInquiry))
            }
        }
    }

    fun startDoctorInquiryList(context: Context) {
        // The block is empty, so the screen opens with no extras.
        context.startActivity<DoctorInquiryListActivity> {
        }
    }

    /**
     * The analytics event is logged after the start call, so it is recorded when the screen is
     * entered from this launcher.
     */
    fun startCalculateEDOF(context: Context, babyId: String) {
        context.startActivity<CalculateEDOFActivity> {
            putExtra("baby_id", babyId)
        }
        AnalyticsTracker.logEvent(context, AnalyticsEvent.calculate_due_date_enter)
    }

    /**
     * The for-result form sends no baby id, only is_for_result true; the computed date comes back
     * under requestCode.
     */
    fun startCalculateEDOFForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult<CalculateEDOFActivity>(requestCode) {
            putExtra("is_for_result", true)
        }
    }

    /**
     * This one takes babyId before context, unlike most launchers here; startTools and
     * startLocalRemindSetting take the same order.
     */
    fun startPregnancyCheck(babyId: String, context: Context) {
        context.startActivity<PregnancyCheckActivity> {
            putExtra("baby_id", babyId)
        }
    }

    fun startChangeBabyMode(context: Context, babyId: String) {
        context.startActivity<ChangeBabyModeActivity> {
            putExtra("baby_uuid", babyId)
        }
    }

    fun startSettings(context: Context) {
        context.startActivity<SettingActivity>()
    }

    fun startNotificationSettings(context : Context) {
        context.startActivity<NotificationSettingActivity>()
    }

    /**
     * The post form reads its type from ForumFollowersActivity.typePost() and puts
     * openOriginalMenu under show_original_post_menu.
     */
    fun startForumFollowers(context: Context, postId: String, openOriginalMenu: Boolean = false) {
        context.startActivity<ForumFollowersActivity> {
            putExtra("post_id", postId)
            putExtra("type", ForumFollowersActivity.typePost())
            putExtra("show_original_post_menu", openOriginalMenu)
        }
    }

    /**
     * The user form sends the parcelled user with typeFollower().
     */
    fun startForumFollowersOfUser(context: Context, user: User) {
        context.startActivity<ForumFollowersActivity> {
            putExtra("user", Parcels.wrap(user))
            putExtra("type", ForumFollowersActivity.typeFollower())
        }
    }

    /**
     * This form sends the same parcelled user as the one above, but with typeFollowing().
     */
    fun startForumFollowersByType(context: Context, user: User) {
        context.startActivity<ForumFollowersActivity> {
            putExtra("user", Parcels.wrap(user))
            putExtra("type", ForumFollowersActivity.typeFollowing())
        }
    }


    fun startTools(babyId: String, context: Context) {
        context.startActivity<ToolsActivity> {
            putExtra("baby_uuid", babyId)
        }
    }

    /**
     * category_id is written only for a non-null id; without one, ParkActivity gets no category
     * key.
     */
    fun startPark(context: Context, categoryId: String? = null) {
        context.startActivity<ParkActivity> {
            if (categoryId != null) {
                putExtra("category_id", categoryId)
            }
        }
    }

    fun startFlowers(context: Context, category: ParkCategory) {
        context.startActivity<FlowersActivity> {
            putExtra("category", Parcels.wrap(category))
        }
    }


    /**
     * The post form writes forum_post; the id form below writes forum_post_id and show_comment
     * instead.
     */
    fun startForumPostDetailByPost(context: Context, post: ForumPost) {
        context.startActivity<ForumPostDetailActivity> {
            putExtra("forum_post", Parcels.wrap(post))
        }
    }

    fun startForumPostDetail(context: Context, forumPostId: String, showHotComments: Boolean = false) {
        context.startActivity<ForumPostDetailActivity> {
            putExtra("forum_post_id", forumPostId)
            putExtra("show_comment", showHotComments)
        }
    }

    fun startCreateForumPost(context: Context, topic: ForumTopic) {
        context.startActivity<CreateForumPostActivity> {
            putExtra("topic", Parcels.wrap(topic))
        }
    }

    /**
     * The list is parcelled under topics, and startCreateForumPost sends a single topic under
     * topic, so the create screen has to check both keys.
     */
    fun startCreateForumPostWithTopics(context: Context, topics: List<ForumTopic>) {
        context.startActivity<CreateForumPostActivity> {
            putExtra("topics", Parcels.wrap(topics))
        }
    }

    fun startParentsGroup(context: Context, babyId: String) {
        context.startActivity<ParentsGroupActivity> {
            putExtra("baby_id", babyId)
        }
    }

    /**
     * Only exactly -1 gives a plain start. Any other code starts for result, including 0, which
     * startCompleteParentInfo would treat as a plain start.
     */
    fun startParentsGroupForResult(activity: Activity, babyId: String, requestCode: Int = -1) {
        val intent = Intent(activity, ParentsGroupActivity::class.java)
        intent.putExtra("baby_id", babyId)
        if (requestCode == -1) {
            activity.startActivity(intent)
        } else {
            activity.startActivityForResult(intent, requestCode)
        }
    }

    fun startDevRecord(context: Context, babyId: String) {
        context.startActivity<DevRecordActivity> {
            putExtra("baby_id", babyId)
        }
    }

    fun startDevRecordWithId(context: Context, babyId: String, recordId: String) {
        context.startActivity<DevRecordActivity> {
            putExtra("baby_id", babyId)
            putExtra("record_id", recordId)
        }
    }

    /**
     * is_enter_chart is always false here, and fragment_tab may be null, in which case putExtra
     * stores a null string.
     */
    fun startDevRecordWithTab(context: Context, babyId: String, fragmentTab: String?) {
        context.startActivity<DevRecordActivity> {
            putExtra("baby_id", babyId)
            putExtra("is_enter_chart", false)
            putExtra("fragment_tab", fragmentTab)
        }
    }

    /**
     * The Long goes under expect_time, alongside the baby id.
     */
    fun startCalEDOFResult(context: Context, resultInMilles: Long, babyId: String) {
        context.startActivity<CalEDOFResultActivity> {
            putExtra("expect_time", resultInMilles)
            putExtra("baby_id", babyId)
        }
    }

    fun startPregnancyTips(context: Context, week: Int, isBaby: Boolean) {
        context.startActivity<PregnancyTipsActivity> {
            putExtra("week", week)
            putExtra("is_baby", isBaby)
        }
    }

    fun startBabyFood(context: Context, babyId: String) {
        context.startActivity<BabyFoodActivity> {
            putExtra("baby_id", babyId)
        }
    }

    /**
     * Writes baby_uuid, and only when an id is given; startBabyFood writes baby_id for the same
     * screen.
     */
    fun startBabyFoodOptional(context: Context, babyId: String?) {
        context.startActivity<BabyFoodActivity> {
            if (babyId != null) putExtra("baby_uuid", babyId)
        }
    }

    /**
     * babyStage goes over as its String value from the private value extension below, not as the
     * enum.
     */
    fun startDoEatCates(context: Context, isEat: Boolean, babyStage: BabyStage) {
        context.startActivity<DoEatCatesActivity> {
            putExtra("is_eat", isEat)
            putExtra("baby_stage", babyStage.value)
        }
    }

    /**
     * The category travels as a parcel, and the stage as the same String value as above.
     */
    fun startDoEatList(context: Context, category: CanDoEatCategory, babyStage: BabyStage) {
        context.startActivity<DoEatListActivity> {
            putExtra("category", Parcels.wrap(category))
            putExtra("baby_stage", babyStage.value)
        }
    }

    fun startAudioList(context: Context) {
        context.startActivity<AudioListActivity>()
    }

    fun startArticleLink(context: Context, article: Article) {
        context.startActivity<ArticleLinkActivity> {
            putExtra("article", Parcels.wrap(article))
        }
    }

    /**
     * tool is an Int under tool_id, and the baby id goes under baby_id.
     */
    fun startPostLinkTool(context: Context, tool: Int, babyId: String) {
        context.startActivity<ToolLinkActivity> {
            putExtra("tool_id", tool)
            putExtra("baby_id", babyId)
        }
    }

    fun startPostLink(context: Context, post: ForumPost) {
        context.startActivity<PostLinkActivity> {
            putExtra("post", Parcels.wrap(post))
        }
    }

    fun startPregnancyWeekly(context: Context, babyId: String, pregnancyWeek: Int) {
        context.startActivity<PregnancyWeeklyActivity> {
            putExtra("baby_uuid", babyId)
            putExtra("week", pregnancyWeek)
        }
    }

    fun startVaccineDetail(context: Context, babyId: String, vaccineId: String) {
        context.startActivity<VaccinesDetailActivity> {
            putExtra("baby_id", babyId)
            putExtra("vaccines_id", vaccineId)
        }
    }

    /**
     * isVaccine defaults to true and is always written as is_vaccine.
     */
    fun startLocalRemindSetting(babyId: String, context: Context, isVaccine: Boolean = true) {
        context.startActivity<LocalRemindSettingActivity> {
            putExtra("baby_id", babyId)
            putExtra("is_vaccine", isVaccine)
        }
    }

    fun startAddVote(context: Activity, requestCode: Int) {
        context.startActivityForResult<AddVoteActivity>(requestCode)
    }

    /**
     * The items go under vote_items as one parcel; startAddVote sends none, which lets the screen
     * start empty.
     */
    fun startAddVoteWithItems(context: Activity, items: List<ForumVoteItem>, requestCode: Int) {
        context.startActivityForResult<AddVoteActivity>(requestCode) {
            putExtra("vote_items",  Parcels.wrap(items))
        }
    }

    /**
     * baby_id is always written, and the parcelled baby only when given, so the screen can skip
     * loading a baby it already has.
     */
    fun startBabyActivities(context: Context, babyId: String, baby: Baby? = null) {
        context.startActivity<BabyActivitiesActivity> {
            putExtra("baby_id", babyId)
            if (baby != null) {
                putExtra("baby", Parcels.wrap(baby))
            }
        }
    }

    fun startMyForumPosts(context: Context) {
        context.startActivityOf<MyForumPostsActivity>()
    }

    fun startArticleDetailByType(context: Context, article: Article, articleType: ArticleType) {
        // The enum is sent as its name string, the same form as startArticleBranch's hotspot type.
        startArticleDetailWithType(context, article, articleType.name)
    }

    fun startArticleDetailWithType(context: Context, article: Article, articleType: String) {
        context.startActivity<ArticleDetailActivity> {
            putExtra("article_id", article.id)
            // Both the id and the whole article are sent, the article put in directly rather than
            // wrapped as a parcel.
            putExtra("article", article)
            putExtra("article_type", articleType)
        }
    }



    fun startBoyOrGirlTest(context: Context) {
        // The page address is set as the intent's data rather than as an extra. is_over_page and
        // hide_title are both true.
        context.startActivity<WebViewActivity> {
            setData(Uri.parse("https://api.app.example/statics/boy_or_girl/index.html"))
            putExtra("is_over_page", true)
            putExtra("hide_title", true)
        }
        // The test-entry event is logged after the start call.
        AnalyticsTracker.logEvent(context, AnalyticsEvent.boyorgirl_test_enter)
    }

    fun startWebViewBoyOrGirl(context: Context) {
        context.startActivity<WebViewActivity> {
            setData(Uri.parse("https://activity.app.example/baby_fund/index.html"))
            // The fund is marked as participated while the intent is built, before the page has
            // opened.
            FundActivityHelper.markParticipatedActivityFund()
            putExtra("hide_title", true)
        }
    }

    /**
     * The named argument uri= is what picks the four-parameter overload; a positional call would
     * resolve to this same function and call itself without end.
     */
    fun startWebView(context: Context, url: String) = startWebView(context, uri = url)

    /**
     * Both flags default to false and are always written, so the page shows its title and uses
     * normal back handling unless asked otherwise.
     */
    fun startWebView(context: Context, uri: String, hideTitle: Boolean = false, overBack: Boolean = false) {
        context.startActivity<WebViewActivity> {
            setData(Uri.parse(uri))
            putExtra("hide_title", hideTitle)
            putExtra("is_over_back", overBack)
        }
    }

    fun startDailyKnowledge(context: Context, babyUuid: String) {
        context.startActivity<BabyDailyKnowledgeActivity> {
            putExtra("baby_id", babyUuid)
        }
    }

    /**
     * Shows the bind-account tip only when all checks pass. The invite guide must not be due, the
     * bind guide must be due, a stored user must exist, and that user must have bindings with
     * neither facebook nor google set.
     */
    fun promptBindAccount(context: Context) {
        if (GuideConfig.shouldShowGuide(GuideType.invitePeople) || !GuideConfig.shouldShowBindGuide()) {
            return
        }
        // A missing user ends the prompt here without logging anything.
        val mySelf = UserHelper.getInstance().loadMySelf() ?: return

        val bindings = mySelf.loginBindings;
        // Null bindings return early as well, so the tip is only for users whose bindings are
        // present but empty of both providers.
        if (bindings == null || (bindings.facebook || bindings.google)) {
            return
        }
        // The reminder event is logged only once every check has passed, just before the tip
        // screen opens.
        AnalyticsTracker.logEvent(context, AnalyticsEvent.account_remind)
        context.startActivity<BindAccountTipActivity> {
            putExtra("tips", ResourceUtils.getString(R.string.bind_tips_content))
        }
    }


    /**
     * Sends picked images either to one single post or to the multi-post screen. More than 20
     * files always go to multi. Up to 20 go to one post when an event is given, or when every
     * existing file was last modified on the same day. Example: 3 files without an event, two
     * modified one day and one the next, go to AddMultiPostActivity.
     */
    fun startAddImagePost(
        context: Context,
        babyId: String,
        files: Array<String>,
        event: BabyEvent? = null,
        isFromInvite: Boolean = false
    ) {
        // sameEventDay is given a value only in the else branch, and that branch is the only place
        // it is read.
        var sameEventDay: Boolean
        // The limit is strict: 20 files can still make one post, 21 go to multi.
        if (files.size > 20) {
            AddMultiPostActivity.start(context, babyId, files, isFromInvite)
        } else {
            sameEventDay = true
            // without an event, images modified on different days go to a multi post
            if (event == null) {
                // lastDate takes the first existing file's date, and each later existing file is
                // compared with it.
                var lastDate: LocalDate? = null
                for (item in files) {
                    val file = File(item)
                    // Files that don't exist are skipped, so they can't split the day. If none
                    // exist, lastDate stays null and the images make one post.
                    if (file.exists()) {
                        // The Joda LocalDate(long) constructor turns the millis into a calendar
                        // date in the default time zone, so the day boundary follows the device's
                        // zone.
                        val date = LocalDate(file.lastModified())
                        if (lastDate == null) {
                            lastDate = date
                        } else if (lastDate != date) {
                            sameEventDay = false
                            // One differing date is enough to decide, so the loop stops there.
                            break
                        }
                    }
                }
            }
            if (sameEventDay) {
                AddPostActivity.startNew(
                    context,
                    PostFactory.createImagePost(babyId, files, event, isFromInvite)
                )
            } else {
                AddMultiPostActivity.start(context, babyId, files, isFromInvite)
            }
        }
    }

    /**
     * Two or more clips go to the multi-post screen, and otherwise videos[0] becomes one post, so
     * callers must pass at least one clip.
     */
    fun startAddVideoPost(
        context: Context,
        babyId: String,
        videos: ArrayList<VideoClip>,
        event: BabyEvent?,
        isFromInvite: Boolean
    ) {
        if (videos.size > 1) {
            AddMultiPostActivity.start(context, babyId, videos, isFromInvite)
        } else {
            AddPostActivity.startNew(
                context,
                PostFactory.createVideoPost(babyId, videos[0], event, isFromInvite)
            )
        }
    }

    fun startAddPostForResult(activity: Activity, post: Post, requestCode: Int) {
        AddPostActivity.start(activity, post, requestCode)
    }

    /**
     * The birthday is written twice, under date and under birthday. Joda's LocalDate is
     * Serializable, so putExtra stores it through the Serializable overload.
     */
    fun startSelectRelation(
        context: Context,
        babyGender: Sex,
        birthday: LocalDate,
        isBorn: Boolean,
        isFirstStartApp: Boolean,
        from: Int
    ) {
        context.startActivity<SelectRelationActivity> {
            putExtra("date", birthday)
            // The gender goes as the enum name string, as in startCreateBaby.
            putExtra("gender", babyGender.name)
            putExtra("birthday", birthday)
            putExtra("is_born", isBorn)
            putExtra("from", from)
            putExtra("is_first_start_app", isFirstStartApp)
        }
    }


    /**
     * for_result is true on every path, even for a plain start. Only a requestCode above 0 gives a
     * start for result, so the default of -1 and 0 both open it plainly.
     */
    fun startBindAccountTip(activity: Activity, tips: String, requestCode: Int = -1) {
        val intent = Intent(activity, BindAccountTipActivity::class.java)
        intent.putExtra("for_result", true)
        intent.putExtra("tips", tips)
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivity(intent)
        }
    }

    fun startEditRecord(activity: Activity, requestCode: Int, babyId: String) {
        activity.startActivityForResult<EditRecordActivity>(requestCode) {
            putExtra("baby_id", babyId)
        }
    }

    /**
     * forEdit defaults to true; the record is sent together with the baby id and for_edit.
     */
    fun startEditRecordWithData(activity: Activity, requestCode: Int, babyId: String, record: BabyRecord, forEdit: Boolean = true) {
        activity.startActivityForResult<EditRecordActivity>(requestCode) {
            putExtra("baby_id", babyId)
            putExtra("for_edit", forEdit)
            // The record is put in directly, not wrapped as a parcel like most models here.
            putExtra("baby_record", record)
        }
    }

    /**
     * The chosen group comes back under requestCode.
     */
    fun startSelectGroup(activity: Activity, requestCode: Int, post: ForumPost, topics: List<ForumTopic>) {
        activity.startActivityForResult<SelectGroupActivity>(requestCode) {
            // Both the post and the topic list travel as parcels.
            putExtra("post", Parcels.wrap(post))
            putExtra("topics", Parcels.wrap(topics))
        }
    }

    // The launchers above as the callers name them.

    fun startHotArticles(context: Context) = startArticleBranch(context)

    /**
     * Same name as the one-argument startArticleBranch, but this overload opens HomeActivity with
     * the article branch extras rather than ArticlesActivity.
     */
    fun startArticleBranch(context: Context, articleId: String) = startArticleBranchWithId(context, articleId)

    fun startDevRecordChart(context: Context, babyId: String, fragmentTab: String?) =
        startDevRecordWithTab(context, babyId, fragmentTab)

    fun startEditParentInfo(context: Activity, parent: User, babyId: String, requestCode: Int) =
        startParentInfoEdit(context, parent, babyId, requestCode)

    fun startEditVisibleRange(activity: Activity, requestCode: Int, range: PostVisibleRange?, babyId: String?) =
        startEditPostVisibleRange(activity, requestCode, range, babyId)

    fun startIndicatorDetail(context: Context, indicatorInfo: IndicatorInfo) =
        startUltrasoundIndicatorDetail(context, indicatorInfo)

    fun startPregnantBabyDetail(context: Context, babyId: String) = startPregnancyBabyDetail(context, babyId)

    /**
     * The requestCode argument selects the Activity overload of startPhotoView, the one that can
     * return a result.
     */
    fun startPhotoViewForResult(context: Activity, post: Post, position: Int, requestCode: Int) =
        startPhotoView(context, post, position, requestCode)

    /**
     * The Array<String> parameter tells this apart from the (Context, Post, Int) overload, and it
     * opens the plain photo viewer.
     */
    fun startPhotoView(context: Context, images: Array<String>, position: Int = 0) =
        startNormalPhotoView(context, images, position)

    fun startPhotoViewStrings(context: Context, images: Array<String>, position: Int = 0) =
        startNormalPhotoView(context, images, position)

    fun startPhotoViewUris(context: Context, images: ArrayList<Uri>, position: Int) =
        startNormalPhotoViewWithUris(context, images, position)

    fun startImageViewer(context: Context, images: ArrayList<Uri>, position: Int) =
        startNormalPhotoViewWithUris(context, images, position)

    fun startCommentReplyList(context: Context, articleId: String, comment: ArticleComment, replyList: List<ArticleComment>?) =
        startCommentReplyWithComment(context, articleId, comment, replyList)

    fun openForumPost(context: Context, forumPostId: String, showComment: Boolean = false) =
        startForumPostDetail(context, forumPostId, showComment)

    /**
     * The ArrayList overload is more specific, so it wins for ArrayList arguments; this List form
     * copies into a new ArrayList and forwards, without calling itself.
     */
    fun startTrimVideo(context: Activity, requestCode: Int, videos: List<NashVideoModel>) =
        startTrimVideo(context, requestCode, ArrayList(videos))

    /** The baby fund page (the same page and participation mark as the fund tool). */
    fun startBabyFundWebView(context: Context) = startWebViewBoyOrGirl(context)
}

/**
 * Gives BabyStage a String value through its getValue(); it is private to this file and used only
 * for the baby_stage extras.
 */
private val BabyStage.value: String get() = getValue()

/** The name part of the code gives AppNavigator. */
typealias Navigator = AppNavigator
