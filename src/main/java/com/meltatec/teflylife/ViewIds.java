/*
 * Holds a flat table of named int constants whose values form one ascending run from 2131361792 to
 * 2131363568. The order follows the names sorted by character code, so uppercase names come first,
 * an underscore sorts after every letter of either case, and digit suffixes sort as text rather
 * than as numbers. Most fields get their value where they are declared; the others are blank
 * finals that the static initializer at the end fills in, each with the number that fits its place
 * in the same run. The type has no methods or instance state, and because every field is final,
 * other code can only read these values.
 */
package com.meltatec.teflylife;

/**
 * Being final, the class cannot be subclassed, and every member is static, so callers reach the
 * values as ViewIds.NAME. No constructor is declared, so Java supplies a public no-argument one;
 * an instance made with it holds no data of its own.
 */
public final class ViewIds {
  /**
   * ALT has the smallest value in the table. It comes first because uppercase letters (codes 65 to
   * 90) sort before lowercase ones. So the uppercase group ALT through TRIANGLE takes 2131361792
   * to 2131361807 before any lowercase name gets a number.
   */
  public static final int ALT = 2131361792;

  public static final int BLOCK = 2131361793;

  public static final int BOTH = 2131361794;

  /**
   * BOTTOM (2131361795) and the lowercase bottom further down (2131361968) are separate fields,
   * because Java names are case-sensitive. Writing one where the other was meant still compiles,
   * but the caller then gets a number that differs by 173.
   */
  public static final int BOTTOM = 2131361795;

  public static final int CTRL = 2131361796;

  public static final int FUNCTION = 2131361797;

  /**
   * LEFT is 2131361798, while the lowercase left is 2131362665. They are two unrelated values, so
   * a comparison against one never matches the other.
   */
  public static final int LEFT = 2131361798;

  public static final int META = 2131361799;

  /**
   * NONE (2131361800) and none (2131362726), like NORMAL (2131361801) and normal (2131362727), are
   * pairs that differ only in case. Each member of a pair carries its own value.
   */
  public static final int NONE = 2131361800;

  public static final int NORMAL = 2131361801;

  /**
   * RIGHT is 2131361802 and the lowercase right is 2131362809. The capital form sits in the early
   * uppercase block purely because of how names sort.
   */
  public static final int RIGHT = 2131361802;

  public static final int SELECT = 2131361803;

  public static final int SHIFT = 2131361804;

  public static final int SYM = 2131361805;

  /**
   * TOP (2131361806) and top (2131363042) differ by 1236. Code that holds one of these values must
   * use the exact spelling that was meant.
   */
  public static final int TOP = 2131361806;

  /**
   * TRIANGLE closes the uppercase group at 2131361807. The first lowercase name takes the very
   * next number, 2131361808, so nothing lies between the two groups.
   */
  public static final int TRIANGLE = 2131361807;

  /**
   * This name comes before the custom-action names because "action" sorts before "custom" at the
   * first letter that differs ('a' is 97, 'c' is 99). That is why it takes 2131361808, just ahead
   * of accessibility_custom_action_0.
   */
  public static final int accessibility_action_clickable_span = 2131361808;

  /**
   * The 32 custom-action fields, suffixes 0 to 31, fill 2131361809 to 2131361840 in text order of
   * the suffix, not numeric order. So _0 is 2131361809, _1 is 2131361810, and _10 is 2131361811. A
   * value cannot be found by adding the suffix to _0's value.
   */
  public static final int accessibility_custom_action_0 = 2131361809;

  /**
   * accessibility_custom_action_1 is 2131361810. The next value, 2131361811, goes to suffix 10,
   * not 2. Code that computed _0 + 2 would therefore land on accessibility_custom_action_10 rather
   * than accessibility_custom_action_2.
   */
  public static final int accessibility_custom_action_1 = 2131361810;

  /**
   * accessibility_custom_action_10 is 2131361811 because the text "10" sorts right after "1". The
   * ten two-digit suffixes 10 to 19 then take 2131361811 to 2131361820.
   */
  public static final int accessibility_custom_action_10 = 2131361811;

  public static final int accessibility_custom_action_11 = 2131361812;

  public static final int accessibility_custom_action_12 = 2131361813;

  public static final int accessibility_custom_action_13 = 2131361814;

  public static final int accessibility_custom_action_14 = 2131361815;

  public static final int accessibility_custom_action_15 = 2131361816;

  public static final int accessibility_custom_action_16 = 2131361817;

  public static final int accessibility_custom_action_17 = 2131361818;

  public static final int accessibility_custom_action_18 = 2131361819;

  /**
   * accessibility_custom_action_19 is 2131361820. It is the last of the suffixes that start with
   * "1" before the single digit "2" follows.
   */
  public static final int accessibility_custom_action_19 = 2131361820;

  /**
   * accessibility_custom_action_2 is 2131361821, twelve above _0. The twelve numbers in between
   * went to _1 and to _10 through _19.
   */
  public static final int accessibility_custom_action_2 = 2131361821;

  public static final int accessibility_custom_action_20 = 2131361822;

  public static final int accessibility_custom_action_21 = 2131361823;

  public static final int accessibility_custom_action_22 = 2131361824;

  public static final int accessibility_custom_action_23 = 2131361825;

  public static final int accessibility_custom_action_24 = 2131361826;

  public static final int accessibility_custom_action_25 = 2131361827;

  public static final int accessibility_custom_action_26 = 2131361828;

  public static final int accessibility_custom_action_27 = 2131361829;

  public static final int accessibility_custom_action_28 = 2131361830;

  public static final int accessibility_custom_action_29 = 2131361831;

  /**
   * accessibility_custom_action_3 is 2131361832. It is followed by _30 at 2131361833 and _31 at
   * 2131361834, because "30" and "31" sort after "3" and before "4".
   */
  public static final int accessibility_custom_action_3 = 2131361832;

  public static final int accessibility_custom_action_30 = 2131361833;

  public static final int accessibility_custom_action_31 = 2131361834;

  /**
   * accessibility_custom_action_4 is 2131361835. From here, suffixes 4 to 9 have no two-digit
   * forms after them, so they take six consecutive values ending with _9 at 2131361840.
   */
  public static final int accessibility_custom_action_4 = 2131361835;

  public static final int accessibility_custom_action_5 = 2131361836;

  public static final int accessibility_custom_action_6 = 2131361837;

  public static final int accessibility_custom_action_7 = 2131361838;

  public static final int accessibility_custom_action_8 = 2131361839;

  public static final int accessibility_custom_action_9 = 2131361840;

  /**
   * action0 (2131361841) comes before action_ab_invite (2131361842) because the digit '0' (code
   * 48) sorts before the underscore (code 95).
   */
  public static final int action0 = 2131361841;

  /**
   * action_ab_invite opens the action_ names at 2131361842. The run continues without a break to
   * action_vaccine_remind at 2131361897.
   */
  public static final int action_ab_invite = 2131361842;

  public static final int action_add_event = 2131361843;

  public static final int action_add_photo = 2131361844;

  public static final int action_add_post = 2131361845;

  public static final int action_alarm = 2131361846;

  /**
   * action_bar is 2131361847, and the longer names that begin with "action_bar_" follow at
   * 2131361848 to 2131361853. A name that is a prefix of another always sorts first.
   */
  public static final int action_bar = 2131361847;

  public static final int action_bar_activity_content = 2131361848;

  public static final int action_bar_container = 2131361849;

  public static final int action_bar_root = 2131361850;

  public static final int action_bar_spinner = 2131361851;

  public static final int action_bar_subtitle = 2131361852;

  public static final int action_bar_title = 2131361853;

  public static final int action_cancel_collect = 2131361854;

  public static final int action_cancel_follow = 2131361855;

  public static final int action_cancel_select_image = 2131361856;

  public static final int action_change_stage = 2131361857;

  public static final int action_check_original_post = 2131361858;

  public static final int action_collect = 2131361859;

  public static final int action_container = 2131361860;

  public static final int action_context_bar = 2131361861;

  public static final int action_delete = 2131361862;

  public static final int action_delete_image = 2131361863;

  public static final int action_delete_post = 2131361864;

  public static final int action_divider = 2131361865;

  public static final int action_done = 2131361866;

  public static final int action_download_image = 2131361867;

  public static final int action_edit = 2131361868;

  public static final int action_finish = 2131361869;

  public static final int action_follow = 2131361870;

  public static final int action_image = 2131361871;

  public static final int action_inform_against = 2131361872;

  public static final int action_menu_divider = 2131361873;

  public static final int action_menu_presenter = 2131361874;

  public static final int action_mode_bar = 2131361875;

  public static final int action_mode_bar_stub = 2131361876;

  public static final int action_mode_close_button = 2131361877;

  public static final int action_more = 2131361878;

  public static final int action_next = 2131361879;

  public static final int action_next_one = 2131361880;

  public static final int action_next_step = 2131361881;

  public static final int action_post = 2131361882;

  public static final int action_public_next = 2131361883;

  public static final int action_public_post = 2131361884;

  public static final int action_quit = 2131361885;

  public static final int action_report = 2131361886;

  public static final int action_reset_code = 2131361887;

  public static final int action_save_multi_post = 2131361888;

  public static final int action_save_post = 2131361889;

  public static final int action_save_relation = 2131361890;

  public static final int action_save_user_name = 2131361891;

  public static final int action_search = 2131361892;

  public static final int action_share = 2131361893;

  public static final int action_sure = 2131361894;

  public static final int action_text = 2131361895;

  public static final int action_to_today = 2131361896;

  public static final int action_vaccine_remind = 2131361897;

  /**
   * actions is 2131361898, one past action_vaccine_remind (2131361897). This is because '_' (95)
   * sorts before 's' (115) at the seventh character.
   */
  public static final int actions = 2131361898;

  /**
   * activity_chooser_view_content is 2131361899. It follows actions because 'o' (111) sorts before
   * 'v' (118) at the fifth character of "actions" and "activity".
   */
  public static final int activity_chooser_view_content = 2131361899;

  /**
   * acvArticleDetail is a blank final. Its value, 2131361900, is assigned in the static
   * initializer and fits between activity_chooser_view_content (2131361899) and acvFood
   * (2131361901). Since it is not a constant variable, it cannot be a switch case label or an
   * annotation element, and reading it first runs the static initializer.
   */
  public static final int acvArticleDetail;

  /**
   * acvFood has its value, 2131361901, written in its declaration, which makes it a constant
   * variable. Compilers copy that number into the code that uses it. If the number here changes,
   * those callers keep the old number until they are recompiled.
   */
  public static final int acvFood = 2131361901;

  /**
   * adForumView is a blank final that receives 2131361902. It sorts before
   * adMob_native_ad_container because 'F' (70) is less than 'M' (77).
   */
  public static final int adForumView;

  /**
   * adMob_native_ad_container is 2131361903. It sits between adForumView and adView, since 'M'
   * (77) falls between 'F' (70) and 'V' (86).
   */
  public static final int adMob_native_ad_container = 2131361903;

  /**
   * adView is a blank final assigned 2131361904. It still comes before ad_advertiser (2131361905)
   * because the uppercase 'V' (86) sorts before '_' (95).
   */
  public static final int adView;

  /**
   * ad_advertiser is 2131361905 and opens the ten ad_ names. They run to ad_store at 2131361914 in
   * alphabetical order of the text after "ad_".
   */
  public static final int ad_advertiser = 2131361905;

  public static final int ad_app_icon = 2131361906;

  public static final int ad_body = 2131361907;

  public static final int ad_call_to_action = 2131361908;

  public static final int ad_choices_container = 2131361909;

  public static final int ad_headline = 2131361910;

  public static final int ad_media = 2131361911;

  public static final int ad_price = 2131361912;

  public static final int ad_stars = 2131361913;

  public static final int ad_store = 2131361914;

  /**
   * add is 2131361915, right after ad_store (2131361914). At the third character, '_' (95) sorts
   * before 'd' (100), so every ad_ name comes first.
   */
  public static final int add = 2131361915;

  public static final int adjust_height = 2131361916;

  public static final int adjust_width = 2131361917;

  public static final int admob_banner_view = 2131361918;

  /**
   * agreementLayout is a blank final assigned 2131361919. Its neighbours both have inline values:
   * admob_banner_view is 2131361918 and alertTitle is 2131361920.
   */
  public static final int agreementLayout;

  public static final int alertTitle = 2131361920;

  public static final int alignBounds = 2131361921;

  public static final int alignMargins = 2131361922;

  public static final int all = 2131361923;

  public static final int always = 2131361924;

  /**
   * anchor and anchor_home are consecutive blank finals (2131361925 and 2131361926). They are
   * followed by the inline anchor_record_edit at 2131361927, so whether a field is a blank final
   * does not change its place in the run.
   */
  public static final int anchor;

  /**
   * anchor_home gets 2131361926 in the static initializer. It comes before anchor_record_edit
   * because 'h' (104) sorts before 'r' (114).
   */
  public static final int anchor_home;

  public static final int anchor_record_edit = 2131361927;

  /**
   * appbar is a blank final with value 2131361928. Because it is a prefix of appbarAdd, appbarBaby
   * and the rest, it sorts ahead of them; they follow at 2131361929 onward.
   */
  public static final int appbar;

  public static final int appbarAdd = 2131361929;

  public static final int appbarBaby = 2131361930;

  public static final int appbarForumUser = 2131361931;

  /**
   * appbarGroup is assigned 2131361932 and sits between appbarForumUser (2131361931) and
   * appbarLayout (2131361933). Of these three names, only appbarGroup cannot serve as a case
   * label.
   */
  public static final int appbarGroup;

  public static final int appbarLayout = 2131361933;

  /**
   * articleCommentItem starts four blank finals in a row (2131361934 to 2131361937, ending with
   * articleMessageLayout). After them comes articleReloadView, which has its value inline.
   */
  public static final int articleCommentItem;

  public static final int articleCommentReplyItem;

  public static final int articleMarginView;

  public static final int articleMessageLayout;

  /**
   * articleReloadView has its value inline at 2131361938 and is surrounded by blank finals:
   * articleMessageLayout (2131361937) before it and articleSearchEmptyView (2131361939) after it.
   */
  public static final int articleReloadView = 2131361938;

  public static final int articleSearchEmptyView;

  public static final int articleTvUnreadNum;

  public static final int articleWebView;

  public static final int async = 2131361942;

  /**
   * audioPlayer is a blank final assigned 2131361943. The longer audioPlayerContainer follows at
   * 2131361944 with its value inline.
   */
  public static final int audioPlayer;

  public static final int audioPlayerContainer = 2131361944;

  public static final int auto = 2131361945;

  public static final int automatic = 2131361946;

  /**
   * baPostFooter is assigned 2131361947, ahead of babiesAppbarLayout (2131361948). This is because
   * the uppercase 'P' (80) sorts before the lowercase 'b' (98).
   */
  public static final int baPostFooter;

  /**
   * babiesAppbarLayout is 2131361948. "babies" sorts before "baby" because 'i' (105) comes before
   * 'y' (121), so all the baby names follow it.
   */
  public static final int babiesAppbarLayout = 2131361948;

  public static final int babiesToolbar = 2131361949;

  public static final int babyArticleGroup = 2131361950;

  public static final int babyArticleView = 2131361951;

  /**
   * babyDetailToolbar is assigned 2131361952 in the static initializer. It comes right after the
   * inline babyArticleView (2131361951).
   */
  public static final int babyDetailToolbar;

  public static final int babyHeaderView;

  public static final int babyIndicatorView;

  /**
   * banner is a blank final with value 2131361955. The eight names that extend it, from
   * bannerAdCallToAction to bannerViewPager, all have inline values from 2131361956 to 2131361963.
   */
  public static final int banner;

  public static final int bannerAdCallToAction = 2131361956;

  public static final int bannerAdContainer = 2131361957;

  public static final int bannerAdSocialContext = 2131361958;

  public static final int bannerAdTitle = 2131361959;

  public static final int bannerContainer = 2131361960;

  public static final int bannerDefaultImage = 2131361961;

  public static final int bannerTitle = 2131361962;

  public static final int bannerViewPager = 2131361963;

  public static final int barrier = 2131361964;

  public static final int beginning = 2131361965;

  /**
   * bgShadow is assigned 2131361966. It falls between beginning (2131361965) and blocking
   * (2131361967).
   */
  public static final int bgShadow;

  public static final int blocking = 2131361967;

  public static final int bottom = 2131361968;

  /**
   * bottomBar is assigned 2131361969. It comes right after bottom (2131361968) and before
   * bottom_to_top (2131361970), because 'B' (66) sorts before '_' (95).
   */
  public static final int bottomBar;

  public static final int bottom_to_top = 2131361970;

  public static final int box_count = 2131361971;

  public static final int browser_actions_header_text = 2131361972;

  public static final int browser_actions_menu_item_icon = 2131361973;

  public static final int browser_actions_menu_item_text = 2131361974;

  public static final int browser_actions_menu_items = 2131361975;

  public static final int browser_actions_menu_view = 2131361976;

  public static final int btnAddBaby = 2131361977;

  /**
   * btnAddComment opens the btn names that are blank finals, at 2131361978. It is preceded by the
   * inline btnAddBaby at 2131361977.
   */
  public static final int btnAddComment;

  public static final int btnBabyEvents;

  public static final int btnBabyNotBorn = 2131361980;

  /**
   * btnCalculateLastMenstruationDate is assigned 2131361981. The number just below it, 2131361980,
   * belongs to the inline btnBabyNotBorn.
   */
  public static final int btnCalculateLastMenstruationDate;

  public static final int btnChangeBabyMode = 2131361982;

  public static final int btnChangeMode;

  public static final int btnCheck;

  public static final int btnConfirmFill;

  public static final int btnCreatePregnancyBaby = 2131361986;

  public static final int btnDeleteParent;

  public static final int btnFinish;

  public static final int btnFriendsInRelation;

  public static final int btnHeaderVaccines;

  public static final int btnInviteParent;

  public static final int btnJoin;

  public static final int btnJoinNow = 2131361993;

  public static final int btnLogout;

  public static final int btnOpenNotification;

  public static final int btnOrder;

  public static final int btnRecalculate;

  public static final int btnRefresh;

  public static final int btnSaveAddress = 2131361999;

  public static final int btnSavePhone = 2131362000;

  public static final int btnSaveRecord;

  public static final int btnSaveVote;

  public static final int btnSetExpect;

  public static final int btnShare;

  public static final int btnTtyIt;

  public static final int btnUpload;

  public static final int btnVerifyCode;

  public static final int btnVote;

  public static final int btnWriteComment;

  /**
   * button is 2131362010, directly after btnWriteComment (2131362009). At the second character,
   * 'n' (110) sorts before 'u' (117), so all btn names come first.
   */
  public static final int button = 2131362010;

  public static final int buttonPanel = 2131362011;

  public static final int cancel_action = 2131362012;

  public static final int cancel_button = 2131362013;

  /**
   * cbCheck is a blank final assigned 2131362014. It sits between cancel_button (2131362013) and
   * center (2131362015).
   */
  public static final int cbCheck;

  public static final int center = 2131362015;

  /**
   * centerCrop (2131362016) and center_crop (2131362018) are different fields with different
   * values. centerInside (2131362017) sorts between them because uppercase letters come before
   * '_'.
   */
  public static final int centerCrop = 2131362016;

  public static final int centerInside = 2131362017;

  /**
   * center_crop is 2131362018. Its camel-case twin centerCrop is 2131362016, and code that
   * compares values treats the two as unrelated.
   */
  public static final int center_crop = 2131362018;

  public static final int center_horizontal = 2131362019;

  public static final int center_inside = 2131362020;

  public static final int center_vertical = 2131362021;

  public static final int chains = 2131362022;

  /**
   * chartLayout and chartScrollView are consecutive blank finals, 2131362023 and 2131362024. They
   * are followed by the inline checkbox at 2131362025.
   */
  public static final int chartLayout;

  public static final int chartScrollView;

  public static final int checkbox = 2131362025;

  public static final int chronometer = 2131362026;

  public static final int circleIndicator = 2131362027;

  public static final int clip_horizontal = 2131362028;

  public static final int clip_vertical = 2131362029;

  public static final int collapseActionView = 2131362030;

  /**
   * collectionReloadView is assigned 2131362031. The next twelve values, 2131362032 to 2131362043,
   * go to inline names from com_facebook_body_frame to contact.
   */
  public static final int collectionReloadView;

  public static final int com_facebook_body_frame = 2131362032;

  public static final int com_facebook_button_xout = 2131362033;

  public static final int com_facebook_device_auth_instructions = 2131362034;

  public static final int com_facebook_fragment_container = 2131362035;

  public static final int com_facebook_login_fragment_progress_bar = 2131362036;

  public static final int com_facebook_smart_instructions_0 = 2131362037;

  public static final int com_facebook_smart_instructions_or = 2131362038;

  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131362039;

  public static final int com_facebook_tooltip_bubble_view_text_body = 2131362040;

  public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131362041;

  public static final int confirmation_code = 2131362042;

  public static final int contact = 2131362043;

  /**
   * container is a blank final with value 2131362044. It sorts before its longer forms,
   * containerAudioList (2131362045 inline) and containerBabyPage (2131362046 blank).
   */
  public static final int container;

  public static final int containerAudioList = 2131362045;

  public static final int containerBabyPage;

  public static final int containerDailyNews = 2131362047;

  public static final int containerGuidePage = 2131362048;

  /**
   * containerLayout is assigned 2131362049. containerLogin follows it with an inline 2131362050,
   * because "La" sorts before "Lo".
   */
  public static final int containerLayout;

  public static final int containerLogin = 2131362050;

  public static final int containerSwipe;

  public static final int containerVotes;

  public static final int containerZoom;

  /**
   * container_home is 2131362054. It comes after containerZoom (2131362053) because 'Z' (90) sorts
   * before '_' (95).
   */
  public static final int container_home = 2131362054;

  public static final int content = 2131362055;

  public static final int contentLayout = 2131362056;

  public static final int contentPanel = 2131362057;

  public static final int content_box = 2131362058;

  public static final int coordinateView;

  public static final int coordinator = 2131362060;

  /**
   * cover is assigned 2131362061. It comes right after the inline coordinator (2131362060).
   */
  public static final int cover;

  /**
   * crvComment and crvCommentReply are consecutive blank finals, 2131362062 and 2131362063. Each
   * is set once in the static initializer.
   */
  public static final int crvComment;

  public static final int crvCommentReply;

  /**
   * ctlGroup is assigned 2131362064. The inline custom follows it at 2131362065.
   */
  public static final int ctlGroup;

  public static final int custom = 2131362065;

  public static final int customPanel = 2131362066;

  public static final int daily_knowledge = 2131362067;

  public static final int dark = 2131362068;

  public static final int date = 2131362069;

  /**
   * dateScrollView is a blank final with value 2131362070. It sits between the inline date
   * (2131362069) and day (2131362071).
   */
  public static final int dateScrollView;

  public static final int day = 2131362071;

  public static final int decor_content_parent = 2131362072;

  public static final int default_activity_button = 2131362073;

  public static final int demote_common_words = 2131362074;

  public static final int demote_rfc822_hostnames = 2131362075;

  public static final int design_bottom_sheet = 2131362076;

  public static final int design_menu_item_action_area = 2131362077;

  public static final int design_menu_item_action_area_stub = 2131362078;

  public static final int design_menu_item_text = 2131362079;

  public static final int design_navigation_view = 2131362080;

  public static final int dialog_button = 2131362081;

  public static final int dimensions = 2131362082;

  public static final int direct = 2131362083;

  public static final int disableHome = 2131362084;

  public static final int discoveryAppbarLayout = 2131362085;

  public static final int discoveryToolbar = 2131362086;

  public static final int display_always = 2131362087;

  public static final int divider = 2131362088;

  /**
   * doctorContainer is assigned 2131362089. Its inline neighbours are divider at 2131362088 and
   * edit_query at 2131362090.
   */
  public static final int doctorContainer;

  public static final int edit_query = 2131362090;

  public static final int email = 2131362091;

  public static final int end = 2131362092;

  public static final int end_padder = 2131362093;

  public static final int enterAlways = 2131362094;

  public static final int enterAlwaysCollapsed = 2131362095;

  /**
   * The et names mix both forms. etAddComment (2131362096) and etAddress (2131362097) are blank
   * finals, while etBabyBirthday (2131362098) has its value inline. The values keep rising by one
   * regardless of form.
   */
  public static final int etAddComment;

  public static final int etAddress;

  /**
   * etBabyBirthday has its value inline, 2131362098. The longer etBabyBirthdayChangeMode takes
   * 2131362099 in the static initializer.
   */
  public static final int etBabyBirthday = 2131362098;

  public static final int etBabyBirthdayChangeMode;

  public static final int etBabyName = 2131362100;

  public static final int etBabyNameChangeMode;

  public static final int etBabyNameEdit;

  public static final int etCodeInviBaby;

  public static final int etCommentArticle;

  public static final int etCommentReply;

  public static final int etEnterFirst;

  public static final int etForumComment;

  public static final int etForumCommentReply;

  public static final int etForumPostContent;

  public static final int etMessage;

  public static final int etNickname;

  public static final int etPhoneNum;

  public static final int etPhoneNumPrefix;

  public static final int etPost;

  public static final int etPostContent;

  public static final int etRecordHeight;

  public static final int etRecordWeight;

  public static final int etSearchKeyWords;

  public static final int etUserName;

  public static final int etVoteDesc;

  /**
   * eventSelectView is assigned 2131362121. It comes before eventsContainer1 because 'S' (83)
   * sorts before 's' (115).
   */
  public static final int eventSelectView;

  /**
   * eventsContainer1 to eventsContainer9 take 2131362122 to 2131362130 in numeric order. This
   * works because each suffix is a single digit; a tenth name ending in "10" would sort right
   * after the 1 entry.
   */
  public static final int eventsContainer1;

  public static final int eventsContainer2;

  public static final int eventsContainer3;

  public static final int eventsContainer4;

  public static final int eventsContainer5;

  public static final int eventsContainer6;

  public static final int eventsContainer7;

  public static final int eventsContainer8;

  /**
   * eventsContainer9 is assigned 2131362130, eight above eventsContainer1's 2131362122. This
   * matches the suffix difference only because no other names fall between them.
   */
  public static final int eventsContainer9;

  /**
   * exitUntilCollapsed has its value inline at 2131362131, one past eventsContainer9. The run
   * continues without a break across the change of form.
   */
  public static final int exitUntilCollapsed = 2131362131;

  public static final int exo_artwork = 2131362132;

  public static final int exo_buffering = 2131362133;

  public static final int exo_content_frame = 2131362134;

  public static final int exo_controller = 2131362135;

  public static final int exo_controller_placeholder = 2131362136;

  public static final int exo_duration = 2131362137;

  public static final int exo_error_message = 2131362138;

  public static final int exo_ffwd = 2131362139;

  public static final int exo_next = 2131362140;

  public static final int exo_overlay = 2131362141;

  public static final int exo_pause = 2131362142;

  public static final int exo_play = 2131362143;

  public static final int exo_position = 2131362144;

  public static final int exo_prev = 2131362145;

  public static final int exo_progress = 2131362146;

  public static final int exo_repeat_toggle = 2131362147;

  public static final int exo_rew = 2131362148;

  public static final int exo_shuffle = 2131362149;

  public static final int exo_shutter = 2131362150;

  public static final int exo_subtitles = 2131362151;

  public static final int exo_track_selection_view = 2131362152;

  public static final int exomedia_controls_current_time = 2131362153;

  public static final int exomedia_controls_description = 2131362154;

  public static final int exomedia_controls_end_time = 2131362155;

  public static final int exomedia_controls_extra_container = 2131362156;

  public static final int exomedia_controls_fast_forward_btn = 2131362157;

  public static final int exomedia_controls_interactive_container = 2131362158;

  public static final int exomedia_controls_leanback_ripple = 2131362159;

  public static final int exomedia_controls_next_btn = 2131362160;

  public static final int exomedia_controls_parent = 2131362161;

  public static final int exomedia_controls_play_pause_btn = 2131362162;

  public static final int exomedia_controls_previous_btn = 2131362163;

  public static final int exomedia_controls_rewind_btn = 2131362164;

  public static final int exomedia_controls_sub_title = 2131362165;

  public static final int exomedia_controls_text_container = 2131362166;

  public static final int exomedia_controls_title = 2131362167;

  public static final int exomedia_controls_video_loading = 2131362168;

  public static final int exomedia_controls_video_progress = 2131362169;

  public static final int exomedia_controls_video_seek = 2131362170;

  public static final int exomedia_video_preview_image = 2131362171;

  public static final int exomedia_video_view = 2131362172;

  public static final int expand_activities_button = 2131362173;

  public static final int expanded_menu = 2131362174;

  public static final int fabAddDiary = 2131362175;

  /**
   * fabAddRecord is assigned 2131362176. It sits between the inline fabAddDiary (2131362175) and
   * facebook_banner_container (2131362177).
   */
  public static final int fabAddRecord;

  public static final int facebook_banner_container = 2131362177;

  public static final int facebook_native_ad_container = 2131362178;

  public static final int fill = 2131362179;

  public static final int fill_horizontal = 2131362180;

  public static final int fill_vertical = 2131362181;

  public static final int filled = 2131362182;

  public static final int fit = 2131362183;

  public static final int fitBottomStart = 2131362184;

  public static final int fitCenter = 2131362185;

  public static final int fitEnd = 2131362186;

  public static final int fitStart = 2131362187;

  public static final int fitXY = 2131362188;

  public static final int fit_center = 2131362189;

  public static final int fit_end = 2131362190;

  public static final int fit_start = 2131362191;

  public static final int fit_xy = 2131362192;

  public static final int fixed = 2131362193;

  public static final int fixed_height = 2131362194;

  public static final int fixed_width = 2131362195;

  /**
   * floatHeader (2131362196) and floatHeaderParent (2131362197) are consecutive blank finals. The
   * shorter name sorts first.
   */
  public static final int floatHeader;

  public static final int floatHeaderParent;

  public static final int focusCrop = 2131362198;

  /**
   * foodTab and foodViewPager are assigned 2131362199 and 2131362200. The inline forever follows
   * at 2131362201.
   */
  public static final int foodTab;

  public static final int foodViewPager;

  public static final int forever = 2131362201;

  /**
   * forumCommentItem starts eight blank finals in a row, 2131362202 to 2131362209 (ending with
   * forumReloadView). After them comes the inline forumToolbar at 2131362210.
   */
  public static final int forumCommentItem;

  public static final int forumCommentReplyItem;

  public static final int forumListReloadView;

  public static final int forumPostDetailEmptyView;

  public static final int forumPostDetailRootLayout;

  public static final int forumPostGridImages;

  public static final int forumPostPhotoView;

  public static final int forumReloadView;

  public static final int forumToolbar = 2131362210;

  /**
   * fpbPost is assigned 2131362211. It falls between forumToolbar (2131362210) and g1
   * (2131362212).
   */
  public static final int fpbPost;

  public static final int g1 = 2131362212;

  public static final int g2 = 2131362213;

  public static final int ghost_view = 2131362214;

  public static final int glAvatarEnd = 2131362215;

  public static final int glBottom = 2131362216;

  public static final int glBottom2 = 2131362217;

  public static final int glButtonLeft = 2131362218;

  public static final int glButtonRight = 2131362219;

  public static final int glCardEnd = 2131362220;

  public static final int glCardStart = 2131362221;

  public static final int glContentEnd = 2131362222;

  public static final int glContentLeft = 2131362223;

  public static final int glContentRight = 2131362224;

  public static final int glContentStart = 2131362225;

  public static final int glHeaderEnd = 2131362226;

  public static final int glHeaderStart = 2131362227;

  public static final int glIndicatorsTop = 2131362228;

  public static final int glLeft = 2131362229;

  public static final int glLoginButtonTop = 2131362230;

  public static final int glMiddle = 2131362231;

  public static final int glNaviEnd = 2131362232;

  public static final int glOrButtonTop = 2131362233;

  public static final int glPicEnd = 2131362234;

  public static final int glPicStart = 2131362235;

  public static final int glRight = 2131362236;

  public static final int glTextStart = 2131362237;

  public static final int glTitle = 2131362238;

  public static final int glTryButtonTop = 2131362239;

  public static final int gone = 2131362240;

  /**
   * gridImages is assigned 2131362241. It comes right after the inline gone (2131362240) and
   * before group (2131362242).
   */
  public static final int gridImages;

  /**
   * group is a blank final with value 2131362242. Its longer forms, group_divider (2131362243) and
   * groups (2131362244), have inline values; the underscore form comes first because '_' (95)
   * sorts before 's' (115).
   */
  public static final int group;

  public static final int group_divider = 2131362243;

  public static final int groups = 2131362244;

  public static final int guideLine = 2131362245;

  public static final int hardware = 2131362246;

  public static final int headerBg = 2131362247;

  public static final int height = 2131362248;

  public static final int hierarchy = 2131362249;

  public static final int home = 2131362250;

  public static final int homeAsUp = 2131362251;

  /**
   * homeContent is assigned 2131362252. It follows homeAsUp (2131362251) because 'A' (65) sorts
   * before 'C' (67).
   */
  public static final int homeContent;

  public static final int horizontal = 2131362253;

  public static final int horizontalDivider1 = 2131362254;

  public static final int horizontalDivider2 = 2131362255;

  public static final int hot_article = 2131362256;

  public static final int hour = 2131362257;

  public static final int html = 2131362258;

  /**
   * icStatusNew is assigned 2131362259. It comes before the inline icon (2131362260) because 'S'
   * (83) sorts before 'o' (111).
   */
  public static final int icStatusNew;

  public static final int icon = 2131362260;

  public static final int icon_group = 2131362261;

  public static final int icon_only = 2131362262;

  public static final int icon_uri = 2131362263;

  public static final int ifRoom = 2131362264;

  /**
   * igvBaPhoto is a blank final with value 2131362265. It sits between ifRoom (2131362264) and
   * image (2131362266).
   */
  public static final int igvBaPhoto;

  public static final int image = 2131362266;

  public static final int imageContentContainer = 2131362267;

  /**
   * imageFoldersView and imageLayout are consecutive blank finals (2131362268 and 2131362269).
   * They sort after imageContentContainer (2131362267) and before image_uri_tag (2131362270).
   */
  public static final int imageFoldersView;

  public static final int imageLayout;

  public static final int image_uri_tag = 2131362270;

  /**
   * imagesView is assigned 2131362271. It follows image_uri_tag (2131362270) because '_' (95)
   * sorts before 's' (115).
   */
  public static final int imagesView;

  public static final int index_entity_types = 2131362272;

  public static final int indicatorInside = 2131362273;

  public static final int info = 2131362274;

  public static final int inline = 2131362275;

  public static final int inquiryDetailEmptyView = 2131362276;

  public static final int inquiryDetailRootLayout = 2131362277;

  /**
   * inquiryListEmptyView and inquiryPhotoView are consecutive blank finals (2131362278 and
   * 2131362279). They come after the inline inquiryDetailRootLayout (2131362277).
   */
  public static final int inquiryListEmptyView;

  public static final int inquiryPhotoView;

  public static final int instant_message = 2131362280;

  public static final int intent_action = 2131362281;

  public static final int intent_activity = 2131362282;

  public static final int intent_data = 2131362283;

  public static final int intent_data_id = 2131362284;

  public static final int intent_extra_data = 2131362285;

  public static final int invisible = 2131362286;

  public static final int isexpand = 2131362287;

  public static final int italic = 2131362288;

  /**
   * itbComment, itbLike, itbShare and itemContainer are four consecutive blank finals, 2131362289
   * to 2131362292.
   */
  public static final int itbComment;

  public static final int itbLike;

  public static final int itbShare;

  /**
   * itemContainer is assigned 2131362292. The next number, 2131362293, goes to the inline
   * item_touch_helper_previous_elevation, because 'C' (67) sorts before '_' (95).
   */
  public static final int itemContainer;

  public static final int item_touch_helper_previous_elevation = 2131362293;

  /**
   * ivAddBaby opens the iv names at 2131362294, the largest group in the table. The group mixes
   * both forms and ends with ivZoomView at 2131362472.
   */
  public static final int ivAddBaby;

  public static final int ivAddPostAddImage;

  public static final int ivAddPostImage;

  public static final int ivArrow = 2131362297;

  public static final int ivArrowEditName = 2131362298;

  public static final int ivArrowRelation;

  public static final int ivArticleIcon = 2131362300;

  public static final int ivArticleTitle = 2131362301;

  public static final int ivAvatar;

  public static final int ivAvatarBabyCover;

  public static final int ivAvatarPickRelation;

  public static final int ivAvatarPregnancyBaby = 2131362305;

  public static final int ivAvatarPregnancyBabyCover;

  public static final int ivBabyAvatar;

  public static final int ivBabyAvatarEvent;

  public static final int ivBabyAvatarPregnancy = 2131362309;

  public static final int ivBabyGender;

  public static final int ivBabyMillstone;

  public static final int ivBabyPageBg = 2131362312;

  public static final int ivBabyPageBgPregnancy = 2131362313;

  public static final int ivBabySong = 2131362314;

  public static final int ivBabySongPregnancy;

  public static final int ivBack;

  public static final int ivBg = 2131362317;

  public static final int ivBindFacebook;

  public static final int ivBindGoogle;

  public static final int ivBlankPost = 2131362320;

  public static final int ivBoard = 2131362321;

  public static final int ivBoardPregnancy = 2131362322;

  public static final int ivChangeViewMode;

  public static final int ivCheck;

  public static final int ivCheckIcon = 2131362325;

  public static final int ivCheckInoculation;

  public static final int ivCheckItem;

  public static final int ivChecked;

  public static final int ivClearSearchKey;

  public static final int ivClock = 2131362330;

  public static final int ivClose;

  public static final int ivCollect;

  public static final int ivComment;

  public static final int ivCommentBg = 2131362334;

  public static final int ivCommentCount = 2131362335;

  public static final int ivCommentSend;

  public static final int ivCover;

  public static final int ivDivider = 2131362338;

  public static final int ivDividerStart;

  public static final int ivDoctorAvatar;

  public static final int ivEditNick;

  public static final int ivEditRelation;

  public static final int ivEmptyCloseAddComment;

  public static final int ivEmptyHintPicture;

  public static final int ivEnterList;

  public static final int ivEvent;

  public static final int ivEventSelect;

  public static final int ivExpectBg = 2131362348;

  public static final int ivFavoriteCount = 2131362349;

  public static final int ivFlag = 2131362350;

  public static final int ivFood;

  public static final int ivForumCommentAvatar;

  public static final int ivForumCommentLike;

  public static final int ivForumCommentSend;

  public static final int ivForumCommentShare;

  public static final int ivForumUserAvatar;

  public static final int ivGroupBg;

  public static final int ivGroupThumb;

  public static final int ivGuide = 2131362359;

  public static final int ivHeaderGop;

  public static final int ivHomeAddBaby = 2131362361;

  public static final int ivHomeInviteBaby = 2131362362;

  public static final int ivIcon;

  public static final int ivIconBottom = 2131362364;

  public static final int ivIconMenuItem = 2131362365;

  public static final int ivIconMenuPop;

  public static final int ivImage;

  public static final int ivImageCheck;

  /**
   * ivImageItem1 to ivImageItem9 are nine consecutive blank finals, 2131362369 to 2131362377.
   * Within this group, a suffix n maps to 2131362368 + n.
   */
  public static final int ivImageItem1;

  public static final int ivImageItem2;

  public static final int ivImageItem3;

  public static final int ivImageItem4;

  public static final int ivImageItem5;

  public static final int ivImageItem6;

  public static final int ivImageItem7;

  public static final int ivImageItem8;

  /**
   * ivImageItem9 is assigned 2131362377. ivImageUnCheck follows at 2131362378 because 'U' (85)
   * sorts after 'I' (73) at the sixth character.
   */
  public static final int ivImageItem9;

  public static final int ivImageUnCheck;

  public static final int ivImageUploaded;

  public static final int ivInquiryUserAvatar;

  public static final int ivInvitationBabyAvatar;

  public static final int ivIsMust;

  public static final int ivJoinState;

  public static final int ivLeftController = 2131362384;

  public static final int ivLeftPic;

  public static final int ivLeftUserAvatar;

  public static final int ivLike;

  public static final int ivLikeComment = 2131362388;

  public static final int ivLikeUserAvatar1;

  public static final int ivLikeUserAvatar2;

  public static final int ivLikeUserAvatar3;

  public static final int ivLikeUserAvatar4;

  public static final int ivLikeUserAvatar5;

  public static final int ivLoginFb;

  public static final int ivLoginGG;

  public static final int ivMsgCellIcon;

  public static final int ivMultiPostDelete;

  public static final int ivMultiPostEdit;

  public static final int ivNext;

  public static final int ivParentGroup;

  public static final int ivPhotoDraweeView;

  public static final int ivPlaceHolder;

  public static final int ivPlay;

  /**
   * ivPostContent1 to ivPostContent9 are nine consecutive blank finals, 2131362404 to 2131362412.
   * Suffix n corresponds to 2131362403 + n.
   */
  public static final int ivPostContent1;

  public static final int ivPostContent2;

  public static final int ivPostContent3;

  public static final int ivPostContent4;

  public static final int ivPostContent5;

  public static final int ivPostContent6;

  public static final int ivPostContent7;

  public static final int ivPostContent8;

  public static final int ivPostContent9;

  public static final int ivPostDetailImage;

  public static final int ivPostDetailVideoThumb;

  public static final int ivPostGuideImage = 2131362415;

  public static final int ivPostLock;

  public static final int ivPostVideoThumb;

  public static final int ivPre;

  public static final int ivPregnancyArrow;

  public static final int ivPregnancyArticle = 2131362420;

  public static final int ivPregnancyItemLine;

  public static final int ivPregnancyTip = 2131362422;

  public static final int ivProgressDefault;

  public static final int ivRadioEventSelect;

  public static final int ivRecordRule = 2131362425;

  public static final int ivRedGuide;

  public static final int ivRedIndicator = 2131362427;

  public static final int ivRedPoint;

  public static final int ivReplyBg;

  public static final int ivReplyPoint = 2131362430;

  public static final int ivRightController = 2131362431;

  public static final int ivRightPic;

  public static final int ivRightUserAvatar;

  public static final int ivRingGuide;

  public static final int ivSecretPost;

  public static final int ivSelectState;

  public static final int ivSend;

  public static final int ivShadow1 = 2131362438;

  public static final int ivShare;

  public static final int ivShareArticle;

  public static final int ivSharePoint;

  public static final int ivSplashGuide = 2131362442;

  public static final int ivStatus;

  public static final int ivSwitchBaby;

  public static final int ivSwitchPlayMode;

  public static final int ivSyringe = 2131362446;

  public static final int ivTabIcon;

  public static final int ivTabStatus;

  public static final int ivTakePic;

  public static final int ivTimeLineImage = 2131362450;

  public static final int ivTimeLineItemLine;

  public static final int ivTimeLinePoint;

  public static final int ivTimeline;

  public static final int ivTimelineCalender = 2131362454;

  public static final int ivTimelineHeaderBg;

  public static final int ivTitleIcon = 2131362456;

  public static final int ivTool;

  public static final int ivToolIcon;

  public static final int ivToolbarDivider = 2131362459;

  public static final int ivTransparent = 2131362460;

  public static final int ivUpdateArrow;

  public static final int ivUpload;

  public static final int ivUploadStatus;

  public static final int ivUserAvatar;

  public static final int ivVaccinesItemGop;

  public static final int ivVideoCheck;

  public static final int ivVideoUnCheck;

  public static final int ivVideoUploaded;

  public static final int ivViewCount = 2131362469;

  public static final int ivViewTimes = 2131362470;

  public static final int ivWave = 2131362471;

  /**
   * ivZoomView is assigned 2131362472. iv_arrow_end follows at 2131362473, because every name
   * after "iv" that starts with an uppercase letter sorts before '_'.
   */
  public static final int ivZoomView;

  public static final int iv_arrow_end = 2131362473;

  /**
   * iv_shade is a blank final with value 2131362474. It sits between the inline iv_arrow_end
   * (2131362473) and iv_tab_icon (2131362475).
   */
  public static final int iv_shade;

  public static final int iv_tab_icon = 2131362475;

  public static final int labeled = 2131362476;

  public static final int large = 2131362477;

  public static final int largeLabel = 2131362478;

  public static final int large_icon_uri = 2131362479;

  /**
   * lavCompleted is assigned 2131362480. It comes just before layoutAccountInfo (2131362481)
   * because 'v' (118) sorts after the 'r' of "large" but before the 'y' of "layout".
   */
  public static final int lavCompleted;

  /**
   * layoutAccountInfo opens the layout names at 2131362481. That group runs with both forms mixed
   * up to layoutWifiSwitch at 2131362662.
   */
  public static final int layoutAccountInfo;

  public static final int layoutActualInoculationDate;

  public static final int layoutAdItem = 2131362483;

  public static final int layoutAddBaby = 2131362484;

  public static final int layoutAddComment = 2131362485;

  public static final int layoutAddCommentParent = 2131362486;

  public static final int layoutAddCustomEvent;

  public static final int layoutAddMyBaby;

  public static final int layoutAddPostSucceed;

  public static final int layoutAppUpdate;

  public static final int layoutAppraise;

  public static final int layoutArticleBanner = 2131362492;

  public static final int layoutAvatar = 2131362493;

  public static final int layoutBaPostContentParent;

  public static final int layoutBabyBirthdayDetail;

  public static final int layoutBabyBloodTypeDetail;

  public static final int layoutBabyBornTimeDetail;

  public static final int layoutBabyEvent;

  public static final int layoutBabyEventBabyActivity;

  public static final int layoutBabyEventBabyPhoto;

  public static final int layoutBabyEventTimeline;

  public static final int layoutBabyGenderDetail;

  public static final int layoutBabyNameDetail;

  public static final int layoutBabyNamePregnancyDetail;

  public static final int layoutBabyReleation;

  public static final int layoutBlank;

  public static final int layoutButtons = 2131362507;

  public static final int layoutCache;

  public static final int layoutCalculateEDOF = 2131362509;

  public static final int layoutCalculateEDOFBabyDetail;

  public static final int layoutCameraPost;

  public static final int layoutChangeBabyModeTip = 2131362512;

  public static final int layoutChangeLan;

  public static final int layoutCheckNotification;

  public static final int layoutCheckPushState;

  public static final int layoutCheckoutMessage;

  public static final int layoutCollect;

  public static final int layoutCommentAndLike;

  public static final int layoutCommentMsg = 2131362519;

  public static final int layoutCommentReply = 2131362520;

  public static final int layoutCommentsArticle;

  public static final int layoutCommentsContainer;

  public static final int layoutCommentsDefault;

  public static final int layoutCommentsDefaultReply = 2131362524;

  public static final int layoutContainer;

  public static final int layoutContainerAvatar = 2131362526;

  public static final int layoutContainerAvatarPregnancy = 2131362527;

  public static final int layoutContent;

  public static final int layoutContentBabyActivity = 2131362529;

  public static final int layoutCoverHeader = 2131362530;

  public static final int layoutDailyTip = 2131362531;

  public static final int layoutDefault;

  public static final int layoutDefaultArticle;

  public static final int layoutDefaultSystem;

  public static final int layoutDiaryPost;

  public static final int layoutEditNickname;

  public static final int layoutEditPrivilege;

  public static final int layoutEditRelation;

  public static final int layoutEditUserAvatar;

  public static final int layoutEditVisibleRange;

  public static final int layoutError;

  public static final int layoutEventGuide;

  public static final int layoutEventSelect;

  public static final int layoutFacebook;

  public static final int layoutFeedback;

  public static final int layoutFollowBabyIntent = 2131362546;

  public static final int layoutFollowCount;

  public static final int layoutFollowersCount;

  public static final int layoutFoodListHeader;

  public static final int layoutForumCommentAction = 2131362550;

  public static final int layoutForumCommentReply = 2131362551;

  public static final int layoutForumListItemBar = 2131362552;

  public static final int layoutForumOptionContainer;

  public static final int layoutForumPostCount = 2131362554;

  public static final int layoutForumUserPage = 2131362555;

  public static final int layoutForumVoteContainer;

  public static final int layoutFragmentHome = 2131362557;

  public static final int layoutGenderBoy = 2131362558;

  public static final int layoutGenderGirl = 2131362559;

  public static final int layoutGoogle;

  public static final int layoutGotoEditUserName;

  public static final int layoutGroupInfo;

  public static final int layoutGrowthRecordChange;

  public static final int layoutGuideContainer;

  public static final int layoutIcon = 2131362565;

  public static final int layoutImage;

  /**
   * layoutImageItem9 is assigned 2131362567, between layoutImage (2131362566) and layoutIndicators
   * (2131362568). It is the only layoutImageItem name in the table.
   */
  public static final int layoutImageItem9;

  public static final int layoutIndicators;

  public static final int layoutInoculationStatus;

  public static final int layoutInputCode = 2131362570;

  public static final int layoutInputComment;

  public static final int layoutInvitation = 2131362572;

  public static final int layoutInvite;

  public static final int layoutInviteFb;

  public static final int layoutInviteGuide;

  public static final int layoutInviteMessenger;

  public static final int layoutInviteOther;

  public static final int layoutInviteParents;

  public static final int layoutInviteSms;

  public static final int layoutInviteSnapchat;

  public static final int layoutInviteWhatsapp;

  public static final int layoutJoinStatus = 2131362582;

  public static final int layoutLeftDesc = 2131362583;

  public static final int layoutLike;

  public static final int layoutLikedReply = 2131362585;

  /**
   * layoutLine1 to layoutLine3 are consecutive blank finals, 2131362586 to 2131362588. The inline
   * layoutLogin follows at 2131362589.
   */
  public static final int layoutLine1;

  public static final int layoutLine2;

  public static final int layoutLine3;

  public static final int layoutLogin = 2131362589;

  public static final int layoutMenuContainer;

  public static final int layoutMessage;

  public static final int layoutMessageArticle;

  public static final int layoutMessageBaby;

  public static final int layoutMessageForum;

  public static final int layoutMessageInquiry;

  public static final int layoutMessageSystem;

  public static final int layoutMore;

  public static final int layoutMyBabyIntent = 2131362598;

  public static final int layoutMyFormPosts = 2131362599;

  public static final int layoutNickName;

  public static final int layoutNotification;

  public static final int layoutNumBottom = 2131362602;

  public static final int layoutParent;

  public static final int layoutParentInfoRoot;

  public static final int layoutParentMsgLeft;

  public static final int layoutParentMsgRight;

  public static final int layoutPhoneNumber = 2131362607;

  public static final int layoutPhotoPost;

  public static final int layoutPlayVideo;

  public static final int layoutPost = 2131362610;

  public static final int layoutPostContentParent;

  public static final int layoutPostVisibleRangeTypes = 2131362612;

  public static final int layoutPreLoadAeWebView;

  public static final int layoutPreLoadWebView;

  public static final int layoutPregnancyBaby = 2131362615;

  public static final int layoutPregnancyBabyCoverHeader = 2131362616;

  public static final int layoutPregnancyBabyEDOFDetail;

  public static final int layoutPregnancyBabyGenderDetail = 2131362618;

  public static final int layoutPregnantArticlesTitle = 2131362619;

  public static final int layoutPregnantBaby = 2131362620;

  public static final int layoutPrivacyAgreement;

  public static final int layoutPrivilegeAdmin;

  public static final int layoutPrivilegeOther;

  public static final int layoutPullZoomContainer = 2131362624;

  public static final int layoutPullZoomContainerPregnancy = 2131362625;

  public static final int layoutRecipe1 = 2131362626;

  public static final int layoutRecipe2 = 2131362627;

  public static final int layoutRecipe3 = 2131362628;

  public static final int layoutRecord;

  public static final int layoutRecordData = 2131362630;

  public static final int layoutRecordDate;

  public static final int layoutRecordMsgListRecord = 2131362632;

  public static final int layoutRecordValue = 2131362633;

  public static final int layoutRefresh;

  public static final int layoutRightDesc = 2131362635;

  public static final int layoutSearch;

  public static final int layoutSelectEDOF = 2131362637;

  public static final int layoutSetting;

  public static final int layoutShare;

  public static final int layoutTabs;

  public static final int layoutTerms;

  public static final int layoutTimeLineDate;

  public static final int layoutTimelineContent = 2131362643;

  public static final int layoutTopDivider = 2131362644;

  public static final int layoutUploadProgress;

  public static final int layoutUploadStatus;

  public static final int layoutUserAvatar;

  public static final int layoutUserBirthday;

  public static final int layoutUserGender;

  public static final int layoutUserInfo = 2131362650;

  public static final int layoutUserLikes;

  public static final int layoutUserName = 2131362652;

  public static final int layoutUserTitle;

  public static final int layoutVaccinesMainContent;

  public static final int layoutVideo;

  public static final int layoutVideoPost;

  public static final int layoutVote;

  public static final int layoutWebContainer;

  public static final int layoutWebContent = 2131362659;

  public static final int layoutWebViewContainer;

  public static final int layoutWhatIsInvitationCode;

  public static final int layoutWifiSwitch = 2131362662;

  public static final int layout_root = 2131362663;

  public static final int layout_timepicker_title = 2131362664;

  public static final int left = 2131362665;

  public static final int leftCreateAtLayout;

  public static final int left_to_right = 2131362667;

  public static final int light = 2131362668;

  public static final int line = 2131362669;

  public static final int line1 = 2131362670;

  /**
   * line2 is a blank final assigned 2131362671, while line1 (2131362670) and line3 (2131362672)
   * have their values inline. So line1 and line3 can serve as case labels but line2 cannot, even
   * though their values are adjacent.
   */
  public static final int line2;

  public static final int line3 = 2131362672;

  public static final int linear = 2131362673;

  public static final int linearLayout = 2131362674;

  public static final int linear_title = 2131362675;

  public static final int linear_wheel = 2131362676;

  public static final int listMode = 2131362677;

  /**
   * listViewImageFolder is assigned 2131362678. It sits between listMode (2131362677) and
   * list_item (2131362679); 'V' (86) sorts before '_' (95).
   */
  public static final int listViewImageFolder;

  public static final int list_item = 2131362679;

  public static final int ll_tap = 2131362680;

  public static final int lottie_layer_name = 2131362681;

  /**
   * lvPicRelation is a blank final with value 2131362682. It is followed by the inline lvPopIcon
   * at 2131362683.
   */
  public static final int lvPicRelation;

  public static final int lvPopIcon = 2131362683;

  /**
   * marginView (2131362684) and mask (2131362685) are consecutive blank finals. After them comes
   * the inline masked (2131362686).
   */
  public static final int marginView;

  public static final int mask;

  public static final int masked = 2131362686;

  public static final int match_global_nicknames = 2131362687;

  public static final int matrix = 2131362688;

  public static final int max = 2131362689;

  public static final int media_actions = 2131362690;

  public static final int message = 2131362691;

  /**
   * messageLayout (2131362692), messageToolbar (2131362693) and message_layout (2131362694) sort
   * in the order 'L' (76), 'T' (84), '_' (95). messageLayout and message_layout differ only by the
   * underscore and case, yet hold different values.
   */
  public static final int messageLayout;

  public static final int messageToolbar = 2131362693;

  public static final int message_layout = 2131362694;

  public static final int messagesAppbarLayout = 2131362695;

  public static final int messagesToolbar;

  public static final int middle = 2131362697;

  public static final int min = 2131362698;

  public static final int mini = 2131362699;

  public static final int minute = 2131362700;

  public static final int month = 2131362701;

  public static final int mtrl_child_content_container = 2131362702;

  public static final int mtrl_internal_children_alpha_tag = 2131362703;

  public static final int multiPostGrid;

  public static final int multiply = 2131362705;

  /**
   * myWebView is assigned 2131362706. It sits between multiply (2131362705) and name (2131362707).
   */
  public static final int myWebView;

  /**
   * name is a blank final with value 2131362707. The inline nameContainer follows it at
   * 2131362708.
   */
  public static final int name;

  public static final int nameContainer = 2131362708;

  public static final int native_ad_body = 2131362709;

  public static final int native_ad_call_to_action = 2131362710;

  public static final int native_ad_choices_container = 2131362711;

  public static final int native_ad_icon = 2131362712;

  public static final int native_ad_media = 2131362713;

  public static final int native_ad_media_layout = 2131362714;

  public static final int native_ad_social_context = 2131362715;

  public static final int native_ad_sponsored_label = 2131362716;

  public static final int native_ad_title = 2131362717;

  public static final int native_ad_title_container = 2131362718;

  public static final int native_icon_view = 2131362719;

  public static final int navigation_header_container = 2131362720;

  public static final int navigation_home = 2131362721;

  public static final int navigation_message = 2131362722;

  public static final int navigation_more = 2131362723;

  public static final int never = 2131362724;

  public static final int never_display = 2131362725;

  public static final int none = 2131362726;

  public static final int normal = 2131362727;

  public static final int notification_background = 2131362728;

  public static final int notification_main_column = 2131362729;

  public static final int notification_main_column_container = 2131362730;

  public static final int numIndicator = 2131362731;

  public static final int numIndicatorInside = 2131362732;

  public static final int omnibox_title_section = 2131362733;

  public static final int omnibox_url_section = 2131362734;

  public static final int one = 2131362735;

  public static final int open_graph = 2131362736;

  public static final int os_bgimage_notif_bgimage = 2131362737;

  public static final int os_bgimage_notif_bgimage_align_layout = 2131362738;

  public static final int os_bgimage_notif_bgimage_right_aligned = 2131362739;

  public static final int os_bgimage_notif_body = 2131362740;

  public static final int os_bgimage_notif_title = 2131362741;

  public static final int outline = 2131362742;

  public static final int packed = 2131362743;

  public static final int page = 2131362744;

  public static final int parallax = 2131362745;

  public static final int parent = 2131362746;

  public static final int parentPanel = 2131362747;

  public static final int parent_matrix = 2131362748;

  public static final int pbLoadArticleDetail = 2131362749;

  /**
   * pbLoadImage starts a run of blank finals from 2131362750. It comes after the inline
   * pbLoadArticleDetail (2131362749), because 'A' sorts before 'I'.
   */
  public static final int pbLoadImage;

  public static final int pbLoadVideo;

  public static final int pbLoading;

  public static final int pbLoadingOnAvatar;

  public static final int pbLoadingOnAvatarEvent;

  public static final int pbLoadingOnAvatarPregnancy = 2131362755;

  public static final int pbPostDetailLoading;

  public static final int pbPostUpload;

  public static final int pbRefresh;

  public static final int pbUploading;

  public static final int pbVote;

  public static final int pbWebView;

  public static final int pbWebviewLayout;

  /**
   * pcvBaPost is assigned 2131362763. It sits between pbWebviewLayout (2131362762) and percent
   * (2131362764).
   */
  public static final int pcvBaPost;

  public static final int percent = 2131362764;

  public static final int photoViewToolbar;

  public static final int piScrollableTitle = 2131362766;

  /**
   * pic1, pic2 and pic3 are consecutive blank finals, 2131362767 to 2131362769. After them comes
   * the inline picContainer (2131362770), because '3' (51) sorts before 'C' (67).
   */
  public static final int pic1;

  public static final int pic2;

  public static final int pic3;

  public static final int picContainer = 2131362770;

  public static final int pin = 2131362771;

  public static final int plain = 2131362772;

  /**
   * playerControllerView is assigned 2131362773. The inline playlistcore_default_notification_id
   * follows at 2131362774, because 'e' (101) sorts before 'l' (108).
   */
  public static final int playerControllerView;

  public static final int playlistcore_default_notification_id = 2131362774;

  /**
   * postDetailCalenderHeader to pregnancyBabyDetailToolbar are five consecutive blank finals,
   * 2131362775 to 2131362779. The inline progress_bar follows at 2131362780.
   */
  public static final int postDetailCalenderHeader;

  public static final int postDetailComment;

  public static final int postDetailFooter;

  public static final int postFooter;

  public static final int pregnancyBabyDetailToolbar;

  public static final int progress_bar = 2131362780;

  public static final int progress_circular = 2131362781;

  public static final int progress_horizontal = 2131362782;

  public static final int progressbar = 2131362783;

  public static final int radial = 2131362784;

  public static final int radio = 2131362785;

  /**
   * rbBoy is assigned 2131362786. The inline rbFather (2131362787) and rbFatherPregnancy
   * (2131362788) separate it from rbGirl (2131362789).
   */
  public static final int rbBoy;

  public static final int rbFather = 2131362787;

  public static final int rbFatherPregnancy = 2131362788;

  public static final int rbGirl;

  public static final int rbMother = 2131362790;

  public static final int rbMotherPregnancy = 2131362791;

  public static final int rbPrivilegeAdmin;

  public static final int rbPrivilegeOther;

  /**
   * recyclerParentsGroup and recyclerParentsGroupCover are consecutive blank finals, 2131362794
   * and 2131362795.
   */
  public static final int recyclerParentsGroup;

  public static final int recyclerParentsGroupCover;

  /**
   * refreshForumPostDetail through resizeRootLayout form seven consecutive blank finals,
   * 2131362796 to 2131362802. The inline restart follows at 2131362803.
   */
  public static final int refreshForumPostDetail;

  public static final int refreshInquiryDetail;

  public static final int refreshInquiryList;

  public static final int refreshLayoutForum;

  public static final int reloadView;

  public static final int reloadViewList;

  public static final int resizeRootLayout;

  public static final int restart = 2131362803;

  public static final int reverse = 2131362804;

  public static final int rfc822 = 2131362805;

  /**
   * rgGender is a blank final with value 2131362806. Both rgRelationship (2131362807) and
   * rgRelationshipPregnancy (2131362808) have their values inline.
   */
  public static final int rgGender;

  public static final int rgRelationship = 2131362807;

  public static final int rgRelationshipPregnancy = 2131362808;

  public static final int right = 2131362809;

  public static final int rightCreateAtLayout;

  public static final int right_icon = 2131362811;

  public static final int right_side = 2131362812;

  public static final int right_to_left = 2131362813;

  public static final int root = 2131362814;

  public static final int rootCoordinatorLayout = 2131362815;

  public static final int rootForumCommentReplay;

  public static final int rtv_msg_tip = 2131362817;

  /**
   * rvAddMultiPost is assigned 2131362818. The inline rvArticle follows at 2131362819, because 'd'
   * (100) sorts before 'r' (114).
   */
  public static final int rvAddMultiPost;

  public static final int rvArticle = 2131362819;

  public static final int rvArticleMessage;

  public static final int rvArticleSearchResult;

  public static final int rvAudioList;

  public static final int rvBabies;

  public static final int rvBabyActivities;

  public static final int rvBabyEvent;

  public static final int rvBabyFoods;

  public static final int rvBabyPage;

  public static final int rvCollection;

  /**
   * rvCommunity has its value inline at 2131362829. It sits between the blank finals rvCollection
   * (2131362828) and rvCommunityGroup (2131362830).
   */
  public static final int rvCommunity = 2131362829;

  public static final int rvCommunityGroup;

  public static final int rvDailyKnowledge;

  public static final int rvDoEatCates;

  public static final int rvEmptySearch;

  public static final int rvFlowers;

  public static final int rvFollowers;

  public static final int rvForumCommentReply;

  public static final int rvForumList;

  public static final int rvForumMessages;

  public static final int rvForumPostDetail;

  public static final int rvFrames;

  public static final int rvGarden;

  public static final int rvGroups;

  public static final int rvImages;

  public static final int rvInquiry;

  public static final int rvInquiryDetail;

  public static final int rvItems;

  public static final int rvList;

  public static final int rvMsgList;

  public static final int rvNavi;

  public static final int rvPostDetail;

  public static final int rvPostVisible;

  public static final int rvPregnancyBabyDaily = 2131362852;

  public static final int rvPregnancyCheck;

  public static final int rvPregnancyDiary;

  public static final int rvPregnancyWeekly;

  public static final int rvRecordHistory;

  public static final int rvSearchTips;

  public static final int rvSelectGroup;

  public static final int rvSystemMessage;

  public static final int rvTabloid = 2131362860;

  public static final int rvTabloidCommentReply;

  public static final int rvTabloidComments;

  public static final int rvTimeline;

  public static final int rvTips;

  public static final int rvTools;

  public static final int rvTopics;

  public static final int rvUltrasoundB;

  public static final int rvUserPosts = 2131362868;

  public static final int rvVaccinesList;

  public static final int rvVisibleUsers;

  public static final int save_image_matrix = 2131362871;

  public static final int save_non_transition_alpha = 2131362872;

  public static final int save_scale_type = 2131362873;

  /**
   * sbProgress is assigned 2131362874. It sits between save_scale_type (2131362873) and screen
   * (2131362875).
   */
  public static final int sbProgress;

  public static final int screen = 2131362875;

  public static final int scroll = 2131362876;

  public static final int scrollBehaviorToolbar = 2131362877;

  public static final int scrollIndicatorDown = 2131362878;

  public static final int scrollIndicatorUp = 2131362879;

  /**
   * scrollView is a blank final with value 2131362880. It comes after scrollIndicatorUp
   * (2131362879) because 'I' (73) sorts before 'V' (86).
   */
  public static final int scrollView;

  public static final int scrollable = 2131362881;

  /**
   * sdvArticleThumb and sdvAudioAlbum are assigned 2131362882 and 2131362883. Then come the inline
   * sdvAvatarArticleMessage (2131362884) and sdvAvatarComment (2131362885).
   */
  public static final int sdvArticleThumb;

  public static final int sdvAudioAlbum;

  public static final int sdvAvatarArticleMessage = 2131362884;

  public static final int sdvAvatarComment = 2131362885;

  public static final int sdvBabyEvent;

  public static final int sdvBg = 2131362887;

  public static final int sdvCate;

  public static final int sdvCover;

  public static final int sdvCoverBackground;

  public static final int sdvEventSelect;

  public static final int sdvFollowerAvatar;

  public static final int sdvGroupImage = 2131362893;

  public static final int sdvGroupThumb;

  public static final int sdvImage;

  public static final int sdvPic;

  public static final int sdvPostContent;

  public static final int sdvPreview;

  public static final int sdvRecipe1 = 2131362899;

  public static final int sdvRecipe2 = 2131362900;

  public static final int sdvRecipe3 = 2131362901;

  public static final int sdvShadow = 2131362902;

  public static final int sdvShadowPregnancy = 2131362903;

  public static final int sdvTabloid;

  public static final int sdvTool;

  public static final int sdvUserAvatar;

  /**
   * sdwAvatarBaPost starts thirteen consecutive blank finals, 2131362907 to 2131362919 (ending
   * with sdwItemBabyEvent). The inline search_badge follows at 2131362920.
   */
  public static final int sdwAvatarBaPost;

  public static final int sdwAvatarMsgListItem;

  public static final int sdwAvatarParent;

  public static final int sdwAvatarParentLeft;

  public static final int sdwAvatarParentRight;

  public static final int sdwAvatarRelation;

  public static final int sdwBabyAvatarBaPost;

  public static final int sdwBabyEvent;

  public static final int sdwBabyEventBabyActivity;

  public static final int sdwBabyEventBabyPhoto;

  public static final int sdwBabyEventTimeline;

  public static final int sdwBabyVideoBaPost;

  public static final int sdwItemBabyEvent;

  public static final int search_badge = 2131362920;

  public static final int search_bar = 2131362921;

  public static final int search_button = 2131362922;

  public static final int search_close_btn = 2131362923;

  public static final int search_edit_frame = 2131362924;

  public static final int search_go_btn = 2131362925;

  public static final int search_mag_icon = 2131362926;

  public static final int search_plate = 2131362927;

  public static final int search_src_text = 2131362928;

  public static final int search_voice_btn = 2131362929;

  public static final int section_label = 2131362930;

  public static final int select_dialog_listview = 2131362931;

  public static final int selected = 2131362932;

  /**
   * sendDoctorInquiry begins seven consecutive blank finals, 2131362933 to 2131362939, covering
   * the six share names. The inline shortcut follows at 2131362940.
   */
  public static final int sendDoctorInquiry;

  public static final int shareFacebook;

  public static final int shareMessenger;

  public static final int shareMore;

  public static final int shareSnapchat;

  public static final int shareTwitter;

  public static final int shareWhatsapp;

  public static final int shortcut = 2131362940;

  public static final int showCustom = 2131362941;

  public static final int showHome = 2131362942;

  public static final int showTitle = 2131362943;

  /**
   * size is a blank final with value 2131362944. It sits between showTitle (2131362943) and small
   * (2131362945).
   */
  public static final int size;

  public static final int small = 2131362945;

  public static final int smallLabel = 2131362946;

  public static final int snackbar_action = 2131362947;

  public static final int snackbar_text = 2131362948;

  public static final int snap = 2131362949;

  public static final int snapMargins = 2131362950;

  public static final int software = 2131362951;

  public static final int space = 2131362952;

  public static final int spacer = 2131362953;

  public static final int split_action_bar = 2131362954;

  public static final int spread = 2131362955;

  public static final int spread_inside = 2131362956;

  public static final int src_atop = 2131362957;

  public static final int src_in = 2131362958;

  public static final int src_over = 2131362959;

  /**
   * srlBabyActivities starts the srl blank finals at 2131362960. They run up to srlMessage
   * (2131362966), after which the inline srlMsgList breaks the run.
   */
  public static final int srlBabyActivities;

  public static final int srlBabyPage;

  public static final int srlCollection;

  public static final int srlCommunity;

  public static final int srlGroup;

  public static final int srlList;

  public static final int srlMessage;

  /**
   * srlMsgList has its value inline at 2131362967. Its neighbours srlMessage (2131362966) and
   * srlPostVisible (2131362968) are blank finals.
   */
  public static final int srlMsgList = 2131362967;

  public static final int srlPostVisible;

  public static final int srlPregnancyDiary;

  public static final int srlRecordHistory;

  public static final int srlRefreshBabies;

  public static final int srlTabloid = 2131362972;

  public static final int srlTabloidComments;

  public static final int srlVaccines;

  public static final int srvUserAvatar;

  public static final int standard = 2131362976;

  public static final int start = 2131362977;

  public static final int status_bar_latest_event_content = 2131362978;

  public static final int stretch = 2131362979;

  public static final int submenuarrow = 2131362980;

  public static final int submit_area = 2131362981;

  public static final int surface_view = 2131362982;

  /**
   * svContent through tabGroup are eight consecutive blank finals, 2131362983 to 2131362990. The
   * inline tabLayoutForum follows at 2131362991.
   */
  public static final int svContent;

  public static final int switchNotificationEnable;

  public static final int switchVaccineRemind;

  public static final int switchWifi;

  public static final int tabCommunity;

  public static final int tabDevRecord;

  public static final int tabFavoriteArticles;

  public static final int tabGroup;

  public static final int tabLayoutForum = 2131362991;

  public static final int tabLayoutRecommendFood;

  public static final int tabLayoutTabloid;

  public static final int tabMode = 2131362994;

  public static final int tabPregnancyWeekly;

  public static final int tabSearchResult;

  public static final int tag_accessibility_actions = 2131362997;

  public static final int tag_accessibility_clickable_spans = 2131362998;

  public static final int tag_accessibility_heading = 2131362999;

  public static final int tag_accessibility_pane_title = 2131363000;

  public static final int tag_screen_reader_focusable = 2131363001;

  public static final int tag_transition_group = 2131363002;

  public static final int tag_unhandled_key_event_manager = 2131363003;

  public static final int tag_unhandled_key_listeners = 2131363004;

  public static final int temp = 2131363005;

  /**
   * tempView is assigned 2131363006. It comes right after temp (2131363005), of which it is an
   * extension.
   */
  public static final int tempView;

  public static final int text = 2131363007;

  public static final int text1 = 2131363008;

  public static final int text2 = 2131363009;

  public static final int textSelectLogin = 2131363010;

  public static final int textSpacerNoButtons = 2131363011;

  public static final int textSpacerNoTitle = 2131363012;

  public static final int textStart = 2131363013;

  public static final int textView2 = 2131363014;

  public static final int textView3 = 2131363015;

  public static final int textView4 = 2131363016;

  public static final int textView5 = 2131363017;

  public static final int text_input_password_toggle = 2131363018;

  public static final int textinput_counter = 2131363019;

  public static final int textinput_error = 2131363020;

  public static final int textinput_helper_text = 2131363021;

  public static final int texture_view = 2131363022;

  public static final int thing_proto = 2131363023;

  public static final int tilAddress = 2131363024;

  public static final int time = 2131363025;

  public static final int timeContainer = 2131363026;

  /**
   * timeImageGrid and timeLineAppbarLayout are consecutive blank finals, 2131363027 and
   * 2131363028. They sort before the inline timeLineRoot (2131363029).
   */
  public static final int timeImageGrid;

  public static final int timeLineAppbarLayout;

  public static final int timeLineRoot = 2131363029;

  public static final int timeLineToolbar;

  public static final int timePickerView;

  public static final int title = 2131363032;

  public static final int titleDividerNoCustom = 2131363033;

  public static final int titleView = 2131363034;

  public static final int title_template = 2131363035;

  public static final int toolBarBabyEvent;

  /**
   * toolbar is a blank final with value 2131363037. toolbarAdd, toolbarBabyPage and
   * toolbarPregnancyBabyFragment follow at 2131363038 to 2131363040, all inline.
   */
  public static final int toolbar;

  public static final int toolbarAdd = 2131363038;

  public static final int toolbarBabyPage = 2131363039;

  public static final int toolbarPregnancyBabyFragment = 2131363040;

  public static final int toolbar_time_picker = 2131363041;

  public static final int top = 2131363042;

  public static final int topPanel = 2131363043;

  public static final int top_to_bottom = 2131363044;

  public static final int touch_outside = 2131363045;

  public static final int transition_current_scene = 2131363046;

  public static final int transition_layout_save = 2131363047;

  public static final int transition_position = 2131363048;

  public static final int transition_scene_layoutid_cache = 2131363049;

  public static final int transition_transform = 2131363050;

  /**
   * trimContainer is assigned 2131363051. It sits between transition_transform (2131363050) and
   * tvAddBaby (2131363052).
   */
  public static final int trimContainer;

  public static final int tvAddBaby = 2131363052;

  /**
   * tvAddEvent, tvAddVote and tvAddVoteItem are consecutive blank finals, 2131363053 to
   * 2131363055. The inline tvAddressTitle follows at 2131363056.
   */
  public static final int tvAddEvent;

  public static final int tvAddVote;

  public static final int tvAddVoteItem;

  public static final int tvAddressTitle = 2131363056;

  public static final int tvAgree;

  public static final int tvAntenatal = 2131363058;

  public static final int tvArticleDate;

  public static final int tvArticleTitle;

  public static final int tvAudioName;

  public static final int tvAudioSize;

  public static final int tvBabyAgeDesc;

  public static final int tvBabyAgeInfo;

  public static final int tvBabyAlbum = 2131363065;

  public static final int tvBabyAlbumPregnancy = 2131363066;

  public static final int tvBabyBirthDays;

  public static final int tvBabyBirthEvent;

  public static final int tvBabyBirthdayDetail;

  public static final int tvBabyBirthdayPregnancy = 2131363070;

  public static final int tvBabyBloodTypeDetail;

  public static final int tvBabyBornTimeDetail;

  public static final int tvBabyDateComment = 2131363073;

  public static final int tvBabyDesc = 2131363074;

  public static final int tvBabyDescPregnancy = 2131363075;

  public static final int tvBabyDescription;

  public static final int tvBabyDialog = 2131363077;

  public static final int tvBabyDialogPregnancy = 2131363078;

  public static final int tvBabyDo = 2131363079;

  public static final int tvBabyEat = 2131363080;

  public static final int tvBabyEvent;

  public static final int tvBabyEventBabyActivity;

  public static final int tvBabyEventBabyPhoto;

  public static final int tvBabyEventTimeline;

  public static final int tvBabyFood;

  public static final int tvBabyGenderDetail;

  public static final int tvBabyHeightWeight = 2131363087;

  public static final int tvBabyHeightWeightPregnancy = 2131363088;

  public static final int tvBabyInfo;

  public static final int tvBabyMillstone;

  public static final int tvBabyName;

  public static final int tvBabyNameDetail;

  public static final int tvBabyNameEvent;

  public static final int tvBabyNameHeader = 2131363094;

  public static final int tvBabyNamePregnancyDetail;

  public static final int tvBabyNickname;

  public static final int tvBabySong = 2131363097;

  public static final int tvBabyTitle;

  public static final int tvBackToToday;

  public static final int tvBaseContentReplyMessage = 2131363100;

  public static final int tvBirthday;

  public static final int tvBlankPostDesc = 2131363102;

  public static final int tvBlankPostTitle = 2131363103;

  public static final int tvBodyHeight;

  public static final int tvBodyWeight;

  public static final int tvBoy;

  public static final int tvBoyOrGirl = 2131363107;

  public static final int tvCache;

  public static final int tvCalculateEDOF;

  public static final int tvCalculateExpect = 2131363110;

  public static final int tvCancel;

  public static final int tvCateName;

  public static final int tvCategory;

  public static final int tvChangeModeClose;

  public static final int tvChangeModeConfirm;

  public static final int tvChartDesc;

  public static final int tvCheckDate;

  public static final int tvCheckMoreAgreement;

  public static final int tvCheckOtherComments;

  public static final int tvCheckType;

  public static final int tvClose;

  public static final int tvCodeInvite = 2131363122;

  public static final int tvCommentAction;

  public static final int tvCommentArticle;

  public static final int tvCommentComment;

  public static final int tvCommentCount;

  public static final int tvCommentCountFood;

  public static final int tvCommentCountPregnancyArticle = 2131363128;

  public static final int tvCommentDate = 2131363129;

  public static final int tvCommentHeader;

  public static final int tvCommentTime;

  public static final int tvComments;

  public static final int tvCommonNum;

  public static final int tvCommonTitle;

  public static final int tvConfirmOrderTips = 2131363135;

  public static final int tvConfirmPhoneNumTips = 2131363136;

  public static final int tvContent;

  public static final int tvContentBaNormal;

  public static final int tvContentBaPhoto;

  public static final int tvContentComment = 2131363140;

  public static final int tvContentDailyTip = 2131363141;

  public static final int tvContentReply;

  public static final int tvContentReplyMessage = 2131363143;

  public static final int tvContentSystemMessage;

  public static final int tvContinueReading;

  public static final int tvCountArticleLength;

  public static final int tvCountDown = 2131363147;

  public static final int tvCountDownDays = 2131363148;

  public static final int tvCountMsgListItem;

  public static final int tvCountryCodePrefix = 2131363150;

  public static final int tvCreateAt;

  public static final int tvCurrentProgress;

  public static final int tvDate;

  public static final int tvDateBabyCover;

  public static final int tvDateMsgListItem;

  public static final int tvDatePregnancyBabyCover;

  public static final int tvDateReplyMessage = 2131363157;

  public static final int tvDateSystemMessage;

  public static final int tvDeleteComment;

  public static final int tvDeletePost;

  public static final int tvDeleteReply;

  public static final int tvDesc;

  public static final int tvDescMsgListItem;

  public static final int tvDescPregnancyArticle = 2131363164;

  public static final int tvDescTabloid;

  public static final int tvDevRecord;

  public static final int tvDiary;

  public static final int tvDisAgree;

  public static final int tvDivider = 2131363169;

  public static final int tvDoNotRemindAgain;

  public static final int tvDoctorName;

  public static final int tvDownloadState;

  public static final int tvDuration;

  public static final int tvEDOF = 2131363174;

  public static final int tvEditEDOF = 2131363175;

  public static final int tvEmpty = 2131363176;

  public static final int tvEmptyCommentHeader;

  public static final int tvEmptySubTitle;

  public static final int tvEmptyTitle;

  public static final int tvEvent;

  public static final int tvEventContent;

  public static final int tvEventDate;

  public static final int tvEventName;

  public static final int tvEventSelect;

  public static final int tvEventSuffix;

  public static final int tvExpectContent = 2131363186;

  public static final int tvExpectResult;

  public static final int tvExpectResult2;

  public static final int tvExpectTitle = 2131363189;

  public static final int tvExtraName;

  public static final int tvFacebookBindingStatus;

  public static final int tvFather;

  public static final int tvFavoriteCount;

  public static final int tvFavoriteCountPregnancyArticle = 2131363194;

  public static final int tvFillState1 = 2131363195;

  public static final int tvFillState2 = 2131363196;

  public static final int tvFinishSelect;

  public static final int tvFirstRemindDate;

  public static final int tvFlagMe;

  public static final int tvFloatTab;

  public static final int tvFloatTab1 = 2131363201;

  public static final int tvFloatTab2 = 2131363202;

  public static final int tvFloatTab3 = 2131363203;

  public static final int tvFold;

  public static final int tvFollow;

  public static final int tvFollowCount;

  public static final int tvFollowCountTitle;

  public static final int tvFollowState;

  public static final int tvFollowedCount;

  public static final int tvFollowerCountTitle;

  public static final int tvFollowerName;

  public static final int tvFollowersCount;

  public static final int tvFontNumber;

  public static final int tvFoodItemContent;

  public static final int tvFoodItemTitle;

  public static final int tvFoodListTitle = 2131363216;

  public static final int tvForumComment;

  public static final int tvForumPostCount;

  public static final int tvForumRules;

  public static final int tvFreeTag;

  public static final int tvGirl;

  public static final int tvGoSet;

  public static final int tvGoogleBindingStatus;

  public static final int tvGreet;

  public static final int tvGroupDesc;

  public static final int tvGroupDescJoined = 2131363226;

  public static final int tvGroupName;

  public static final int tvGroupNameJoined = 2131363228;

  public static final int tvGroupTitle;

  public static final int tvGrowthRecordHeightChange;

  public static final int tvGrowthRecordHeightTitle;

  public static final int tvGrowthRecordValueRange;

  public static final int tvGrowthRecordWeightChange;

  public static final int tvGrowthRecordWeightTitle;

  public static final int tvGuideButton;

  public static final int tvGuideDesc = 2131363236;

  public static final int tvHeaderDate;

  public static final int tvHeaderTitle = 2131363238;

  public static final int tvHeight;

  public static final int tvHeightBaRecord;

  public static final int tvHeightChangeUnit;

  public static final int tvHeightRange;

  public static final int tvHeightRecord;

  public static final int tvHeightRecordBa;

  public static final int tvHeightState;

  public static final int tvHeightTitle = 2131363246;

  public static final int tvHomeAddBaby = 2131363247;

  public static final int tvHomeInviteBaby = 2131363248;

  public static final int tvHotLabel;

  public static final int tvIconText;

  public static final int tvIgnoreUpdate;

  public static final int tvIndicator1;

  public static final int tvIndicator2;

  public static final int tvIndicator3;

  public static final int tvInfo;

  public static final int tvInoculationStatus;

  public static final int tvInoculationTime;

  public static final int tvInoculationTimeTitle;

  public static final int tvInputCommentHint;

  public static final int tvInquiryMessage;

  public static final int tvInvitation;

  public static final int tvInvitationBabyName;

  public static final int tvInvitationCreateBaby;

  public static final int tvInvitationEnter;

  public static final int tvInvitationFb;

  public static final int tvInvitationGG;

  public static final int tvInvite;

  public static final int tvInviteCode;

  public static final int tvInviteDad;

  public static final int tvInviteFromName;

  public static final int tvInviteMom;

  public static final int tvInviteParent;

  public static final int tvInviteTip = 2131363273;

  public static final int tvItemName;

  public static final int tvItemNameDone;

  public static final int tvItemOrder;

  public static final int tvItemOrderDone;

  public static final int tvItemTime;

  public static final int tvJoin = 2131363279;

  public static final int tvJoinGroup;

  public static final int tvKnowledgePark = 2131363281;

  public static final int tvKnowledgeParkPregnancy = 2131363282;

  public static final int tvLastVisitTimeLeft;

  public static final int tvLastVisitTimeRight;

  public static final int tvLearnMore = 2131363285;

  public static final int tvLeftContent;

  public static final int tvLeftCreateAt;

  public static final int tvLikeCount;

  public static final int tvMeLogoLeft;

  public static final int tvMeLogoRight;

  public static final int tvMemberCount;

  public static final int tvMemberCountTitle = 2131363292;

  public static final int tvMembersCount;

  public static final int tvMembersCountTitle = 2131363294;

  public static final int tvMore;

  public static final int tvMoreImageCount;

  public static final int tvMoreTool = 2131363297;

  public static final int tvMoreToolPregnancy = 2131363298;

  public static final int tvMother;

  public static final int tvMsgCellTitle;

  public static final int tvMsgNum;

  public static final int tvMultiPostContent;

  public static final int tvMultiPostTitle;

  public static final int tvName;

  public static final int tvNameBabyCover;

  public static final int tvNameCount;

  public static final int tvNamePickRelation;

  public static final int tvNamePregnancyBabyCover;

  public static final int tvNameRelation;

  public static final int tvNameReplyMessage = 2131363310;

  public static final int tvNameTitleMsgListItem;

  public static final int tvNewParent;

  public static final int tvNewParentFather;

  public static final int tvNewParentMother;

  public static final int tvNewParentTimeLine;

  public static final int tvNickname;

  public static final int tvNicknameParent;

  public static final int tvNoComment = 2131363318;

  public static final int tvNoVideos;

  public static final int tvNormalRangeDesc;

  public static final int tvNormalRangeTip;

  public static final int tvNormalRangeTitle;

  public static final int tvNotUpdate;

  public static final int tvNote;

  public static final int tvNumBottom = 2131363325;

  public static final int tvOk;

  public static final int tvOkToExit;

  public static final int tvOrSpace = 2131363328;

  public static final int tvOrderTitle = 2131363329;

  public static final int tvOverTip;

  public static final int tvParentGroup;

  public static final int tvParentNameLeft;

  public static final int tvParentNameRight;

  public static final int tvPhoneNumTitle = 2131363334;

  public static final int tvPlayWith3G;

  public static final int tvPostContent;

  public static final int tvPostCount;

  public static final int tvPostCountTitle;

  public static final int tvPostDescBottom;

  public static final int tvPostDetailComment;

  public static final int tvPostDetailContent;

  public static final int tvPostLikes;

  public static final int tvPostUploadStatus;

  public static final int tvPostsTitle = 2131363344;

  public static final int tvPregnancy;

  public static final int tvPregnancyBabyEDOFDetail;

  public static final int tvPregnancyBabyGenderDetail;

  public static final int tvPregnancyBabyHeight = 2131363348;

  public static final int tvPregnancyBabyWeight = 2131363349;

  public static final int tvPregnancyDo = 2131363350;

  public static final int tvPregnancyEat = 2131363351;

  public static final int tvPregnancyPageDate = 2131363352;

  public static final int tvPregnancyStatus;

  public static final int tvPregnancyTitle;

  public static final int tvPregnancyWeek;

  public static final int tvPregnancyWeekly = 2131363356;

  public static final int tvProgress;

  public static final int tvRangeTitle;

  public static final int tvRecipe1 = 2131363359;

  public static final int tvRecipe2 = 2131363360;

  public static final int tvRecipe3 = 2131363361;

  public static final int tvRecordDate;

  public static final int tvRecordDateAdd;

  public static final int tvRecordDay;

  public static final int tvRecordDistantTip;

  public static final int tvRecordIntervalTip;

  public static final int tvRecordTime;

  public static final int tvRecordTips = 2131363368;

  public static final int tvRelation;

  public static final int tvRelationName;

  public static final int tvRelationship = 2131363371;

  public static final int tvReload;

  public static final int tvRemind = 2131363373;

  public static final int tvRemindDesc;

  public static final int tvRemindTime;

  public static final int tvRemindTitle;

  public static final int tvRemindToRecord;

  public static final int tvReminderContent;

  public static final int tvReminderViewFullText = 2131363379;

  public static final int tvReplayUserName;

  public static final int tvReplied = 2131363381;

  public static final int tvReply = 2131363382;

  public static final int tvReplyComment = 2131363383;

  public static final int tvReplyUserName = 2131363384;

  public static final int tvRightContent;

  public static final int tvRightCreateAt;

  public static final int tvRoleName;

  public static final int tvSearch;

  public static final int tvSearchItem;

  public static final int tvSearchTips;

  public static final int tvSearchTipsGrey = 2131363391;

  public static final int tvSelectAll;

  public static final int tvSelectedDuration;

  public static final int tvSend;

  public static final int tvSetCover;

  public static final int tvSloganRecord;

  public static final int tvSongPregnancy = 2131363397;

  public static final int tvStageBaby;

  public static final int tvStageLactation;

  public static final int tvStagePostpartum;

  public static final int tvStagePregnancy;

  public static final int tvStateNeedTrim;

  public static final int tvStateNeedTrimmed;

  public static final int tvStatus;

  public static final int tvStatusContent;

  public static final int tvStatusTitle;

  public static final int tvSuggestDate;

  public static final int tvTabBottom = 2131363408;

  public static final int tvTabName;

  public static final int tvTargetUser = 2131363410;

  public static final int tvTemp = 2131363411;

  public static final int tvTime;

  public static final int tvTimeBaPost;

  public static final int tvTimeHeaderTip;

  public static final int tvTimeLineDay;

  public static final int tvTimeLineMonth;

  public static final int tvTimeLineWeek;

  public static final int tvTimelineContent;

  /**
   * tvTip (2131363419) is followed by tvTip1, tvTip2 and tvTip3 (2131363420 to 2131363422), all
   * blank finals. After them comes the inline tvTips (2131363423), because digits sort before 's'.
   */
  public static final int tvTip;

  public static final int tvTip1;

  public static final int tvTip2;

  public static final int tvTip3;

  public static final int tvTips = 2131363423;

  public static final int tvTipsPregnancy = 2131363424;

  public static final int tvTipsTitle = 2131363425;

  public static final int tvTitle;

  public static final int tvTitleBaPost;

  public static final int tvTitleCreateBaby = 2131363428;

  public static final int tvTitleDay = 2131363429;

  public static final int tvTitleHour = 2131363430;

  public static final int tvTitleMenuItem = 2131363431;

  public static final int tvTitleMenuPop;

  public static final int tvTitleMinute = 2131363433;

  public static final int tvTitleMonth = 2131363434;

  public static final int tvTitleMore = 2131363435;

  public static final int tvTitleName = 2131363436;

  public static final int tvTitlePregnancyArticle = 2131363437;

  public static final int tvTitleRight;

  public static final int tvTitleSystemMessage;

  public static final int tvTitleTabloid;

  public static final int tvTitleYear = 2131363441;

  public static final int tvTool;

  public static final int tvToolCategory;

  public static final int tvToolName;

  public static final int tvToolbarTitle;

  public static final int tvTrimTips;

  public static final int tvUltrasoundB = 2131363447;

  public static final int tvUnreadNum;

  public static final int tvUpdateContent;

  public static final int tvUpdateNow;

  public static final int tvUpdateSubTitle;

  public static final int tvUpdateTitle;

  public static final int tvUploadDailyTip = 2131363453;

  public static final int tvUploadGuide;

  public static final int tvUploadProgress;

  public static final int tvUserBirthday;

  public static final int tvUserGender;

  public static final int tvUserLikes;

  public static final int tvUserName;

  public static final int tvUserNameComment = 2131363460;

  public static final int tvUserRelation;

  public static final int tvVaccines = 2131363462;

  public static final int tvVaccinesAgeRange;

  public static final int tvVaccinesDescription;

  public static final int tvVaccinesInfo;

  public static final int tvVaccinesName;

  public static final int tvVaccinesPrevent;

  public static final int tvVaccinesSideEffect;

  public static final int tvVaccinesTarget;

  public static final int tvVersionName;

  public static final int tvVideoGuide;

  public static final int tvViewCount = 2131363472;

  public static final int tvViewGrowthRecordChart;

  public static final int tvViewTimes;

  public static final int tvViewTimesFood;

  public static final int tvViewTimesPregnancyArticle = 2131363476;

  public static final int tvVisibleRangeState;

  public static final int tvVisitCountLeft;

  public static final int tvVisitCountRight;

  public static final int tvVisitMsg;

  public static final int tvVoteCount;

  public static final int tvVoteOrder;

  public static final int tvVoted;

  public static final int tvWeek;

  public static final int tvWeight;

  public static final int tvWeightBaRecord;

  public static final int tvWeightChangeUnit;

  public static final int tvWeightRange;

  public static final int tvWeightRecord;

  public static final int tvWeightRecordBa;

  public static final int tvWeightState;

  public static final int tvWeightTitle = 2131363492;

  public static final int tv_cancel_time_picker = 2131363493;

  public static final int tv_content = 2131363494;

  public static final int tv_dismiss = 2131363495;

  public static final int tv_sure_time_picker = 2131363496;

  public static final int tv_tab_title = 2131363497;

  /**
   * tv_tip_average is a blank final with value 2131363498. It sits among inline tv_ names, between
   * tv_tab_title (2131363497) and tv_title (2131363499).
   */
  public static final int tv_tip_average;

  public static final int tv_title = 2131363499;

  public static final int tv_title_time_picker = 2131363500;

  /**
   * tvlUserName is 2131363501 and comes after tv_title_time_picker (2131363500), because 'l' (108)
   * sorts after '_' (95). It is followed by the tw__ names, since 'w' sorts after 'v'.
   */
  public static final int tvlUserName = 2131363501;

  public static final int tw__author_avatar = 2131363502;

  public static final int tw__char_count = 2131363503;

  public static final int tw__composer_close = 2131363504;

  public static final int tw__composer_header = 2131363505;

  public static final int tw__composer_profile_divider = 2131363506;

  public static final int tw__composer_scroll_view = 2131363507;

  public static final int tw__composer_toolbar = 2131363508;

  public static final int tw__composer_toolbar_divider = 2131363509;

  public static final int tw__composer_view = 2131363510;

  public static final int tw__edit_tweet = 2131363511;

  public static final int tw__image_view = 2131363512;

  public static final int tw__post_tweet = 2131363513;

  public static final int tw__spinner = 2131363514;

  public static final int tw__twitter_logo = 2131363515;

  public static final int tw__web_view = 2131363516;

  public static final int uniform = 2131363517;

  public static final int unknown = 2131363518;

  public static final int unlabeled = 2131363519;

  public static final int up = 2131363520;

  public static final int url = 2131363521;

  public static final int useLogo = 2131363522;

  public static final int vertical = 2131363523;

  public static final int verticalDivider = 2131363524;

  public static final int verticalDivider1 = 2131363525;

  public static final int verticalDivider2 = 2131363526;

  public static final int videoContentContainer = 2131363527;

  /**
   * videoLayout, videoTitleView and videoView are consecutive blank finals, 2131363528 to
   * 2131363530. After them comes the inline video_view_api_impl_stub (2131363531).
   */
  public static final int videoLayout;

  public static final int videoTitleView;

  public static final int videoView;

  public static final int video_view_api_impl_stub = 2131363531;

  public static final int videosView;

  public static final int viewClose;

  public static final int viewEnter;

  public static final int viewPagerHeaderLayout = 2131363535;

  public static final int viewPlaceHolder = 2131363536;

  public static final int viewSpace = 2131363537;

  public static final int view_offset_helper = 2131363538;

  public static final int view_type_content_webview = 2131363539;

  /**
   * viewpager is assigned 2131363540. It comes after view_type_content_webview (2131363539)
   * because '_' (95) sorts before 'p' (112).
   */
  public static final int viewpager;

  public static final int visible = 2131363541;

  public static final int vpArticles;

  public static final int vpCommunity;

  public static final int vpDevRecord;

  public static final int vpFavoriteArticles;

  public static final int vpForum = 2131363546;

  public static final int vpGroup;

  public static final int vpImages;

  public static final int vpPark;

  public static final int vpPhotoView = 2131363550;

  public static final int vpPhotos;

  public static final int vpPregnancyContainer = 2131363552;

  public static final int vpPregnancyWeekly;

  public static final int vpRecommendFood;

  public static final int vpSearchResult;

  public static final int vpSplash;

  public static final int vpTrimView;

  /**
   * webLoadingBg is assigned 2131363558. The inline webView follows at 2131363559, because 'L'
   * (76) sorts before 'V' (86).
   */
  public static final int webLoadingBg;

  public static final int webView = 2131363559;

  public static final int wide = 2131363560;

  public static final int width = 2131363561;

  public static final int withText = 2131363562;

  public static final int wrap = 2131363563;

  public static final int wrap_content = 2131363564;

  /**
   * yAxisView is a blank final with value 2131363565. It sits between wrap_content (2131363564)
   * and year (2131363566).
   */
  public static final int yAxisView;

  public static final int year = 2131363566;

  /**
   * zoom holds the largest inline value, 2131363567.
   */
  public static final int zoom = 2131363567;

  /**
   * zoomContainer is the last field and holds the largest value, 2131363568. A new name that sorts
   * after it would take the next number up.
   */
  public static final int zoomContainer;

  static {
    // The static initializer runs once, when the class is first initialized, and gives each blank
    // final its single value in the same name order as the declarations above. Java requires each
    // blank final static field to be definitely assigned exactly once here. Deleting a line leaves
    // a field unassigned, and giving a field an inline value while keeping its line assigns it
    // twice; either one stops compilation.
    acvArticleDetail = 2131361900;
    adForumView = 2131361902;
    adView = 2131361904;
    agreementLayout = 2131361919;
    anchor = 2131361925;
    anchor_home = 2131361926;
    appbar = 2131361928;
    appbarGroup = 2131361932;
    articleCommentItem = 2131361934;
    articleCommentReplyItem = 2131361935;
    articleMarginView = 2131361936;
    articleMessageLayout = 2131361937;
    articleSearchEmptyView = 2131361939;
    articleTvUnreadNum = 2131361940;
    articleWebView = 2131361941;
    audioPlayer = 2131361943;
    baPostFooter = 2131361947;
    babyDetailToolbar = 2131361952;
    babyHeaderView = 2131361953;
    babyIndicatorView = 2131361954;
    // banner takes 2131361955 here, right after babyIndicatorView (2131361954). This only happens
    // because no inline field falls between them.
    banner = 2131361955;
    bgShadow = 2131361966;
    bottomBar = 2131361969;
    // btnAddComment (2131361978) and btnBabyEvents (2131361979) are consecutive here. The next
    // assignment then skips to 2131361981, because 2131361980 belongs to the inline
    // btnBabyNotBorn.
    btnAddComment = 2131361978;
    btnBabyEvents = 2131361979;
    btnCalculateLastMenstruationDate = 2131361981;
    btnChangeMode = 2131361983;
    btnCheck = 2131361984;
    btnConfirmFill = 2131361985;
    btnDeleteParent = 2131361987;
    btnFinish = 2131361988;
    btnFriendsInRelation = 2131361989;
    btnHeaderVaccines = 2131361990;
    btnInviteParent = 2131361991;
    btnJoin = 2131361992;
    btnLogout = 2131361994;
    btnOpenNotification = 2131361995;
    btnOrder = 2131361996;
    btnRecalculate = 2131361997;
    btnRefresh = 2131361998;
    btnSaveRecord = 2131362001;
    btnSaveVote = 2131362002;
    btnSetExpect = 2131362003;
    btnShare = 2131362004;
    btnTtyIt = 2131362005;
    btnUpload = 2131362006;
    btnVerifyCode = 2131362007;
    btnVote = 2131362008;
    btnWriteComment = 2131362009;
    cbCheck = 2131362014;
    chartLayout = 2131362023;
    chartScrollView = 2131362024;
    collectionReloadView = 2131362031;
    // container takes 2131362044, thirteen above the previous assignment, collectionReloadView
    // (2131362031). The twelve numbers in between go to inline fields.
    container = 2131362044;
    containerBabyPage = 2131362046;
    containerLayout = 2131362049;
    containerSwipe = 2131362051;
    containerVotes = 2131362052;
    containerZoom = 2131362053;
    coordinateView = 2131362059;
    cover = 2131362061;
    crvComment = 2131362062;
    crvCommentReply = 2131362063;
    ctlGroup = 2131362064;
    dateScrollView = 2131362070;
    doctorContainer = 2131362089;
    // etAddComment (2131362096) and etAddress (2131362097) are consecutive. The next assignment is
    // etBabyBirthdayChangeMode at 2131362099, because 2131362098 belongs to the inline
    // etBabyBirthday.
    etAddComment = 2131362096;
    etAddress = 2131362097;
    etBabyBirthdayChangeMode = 2131362099;
    etBabyNameChangeMode = 2131362101;
    etBabyNameEdit = 2131362102;
    etCodeInviBaby = 2131362103;
    etCommentArticle = 2131362104;
    etCommentReply = 2131362105;
    etEnterFirst = 2131362106;
    etForumComment = 2131362107;
    etForumCommentReply = 2131362108;
    etForumPostContent = 2131362109;
    etMessage = 2131362110;
    etNickname = 2131362111;
    etPhoneNum = 2131362112;
    etPhoneNumPrefix = 2131362113;
    etPost = 2131362114;
    etPostContent = 2131362115;
    etRecordHeight = 2131362116;
    etRecordWeight = 2131362117;
    etSearchKeyWords = 2131362118;
    etUserName = 2131362119;
    etVoteDesc = 2131362120;
    eventSelectView = 2131362121;
    // eventsContainer1 to eventsContainer9 take 2131362122 to 2131362130 in nine consecutive
    // assignments. This matches their declaration order.
    eventsContainer1 = 2131362122;
    eventsContainer2 = 2131362123;
    eventsContainer3 = 2131362124;
    eventsContainer4 = 2131362125;
    eventsContainer5 = 2131362126;
    eventsContainer6 = 2131362127;
    eventsContainer7 = 2131362128;
    eventsContainer8 = 2131362129;
    eventsContainer9 = 2131362130;
    fabAddRecord = 2131362176;
    floatHeader = 2131362196;
    floatHeaderParent = 2131362197;
    foodTab = 2131362199;
    foodViewPager = 2131362200;
    forumCommentItem = 2131362202;
    forumCommentReplyItem = 2131362203;
    forumListReloadView = 2131362204;
    forumPostDetailEmptyView = 2131362205;
    forumPostDetailRootLayout = 2131362206;
    forumPostGridImages = 2131362207;
    forumPostPhotoView = 2131362208;
    forumReloadView = 2131362209;
    fpbPost = 2131362211;
    gridImages = 2131362241;
    // group takes 2131362242, one above gridImages (2131362241). The next assignment, homeContent,
    // jumps to 2131362252 past ten inline fields.
    group = 2131362242;
    homeContent = 2131362252;
    icStatusNew = 2131362259;
    igvBaPhoto = 2131362265;
    imageFoldersView = 2131362268;
    imageLayout = 2131362269;
    imagesView = 2131362271;
    inquiryListEmptyView = 2131362278;
    inquiryPhotoView = 2131362279;
    itbComment = 2131362289;
    itbLike = 2131362290;
    itbShare = 2131362291;
    itemContainer = 2131362292;
    // ivAddBaby takes 2131362294. The number just below it, 2131362293, belongs to the inline
    // item_touch_helper_previous_elevation, which falls between itemContainer and ivAddBaby.
    ivAddBaby = 2131362294;
    ivAddPostAddImage = 2131362295;
    ivAddPostImage = 2131362296;
    ivArrowRelation = 2131362299;
    ivAvatar = 2131362302;
    ivAvatarBabyCover = 2131362303;
    ivAvatarPickRelation = 2131362304;
    ivAvatarPregnancyBabyCover = 2131362306;
    ivBabyAvatar = 2131362307;
    ivBabyAvatarEvent = 2131362308;
    ivBabyGender = 2131362310;
    ivBabyMillstone = 2131362311;
    ivBabySongPregnancy = 2131362315;
    ivBack = 2131362316;
    ivBindFacebook = 2131362318;
    ivBindGoogle = 2131362319;
    ivChangeViewMode = 2131362323;
    ivCheck = 2131362324;
    ivCheckInoculation = 2131362326;
    ivCheckItem = 2131362327;
    ivChecked = 2131362328;
    ivClearSearchKey = 2131362329;
    ivClose = 2131362331;
    ivCollect = 2131362332;
    ivComment = 2131362333;
    ivCommentSend = 2131362336;
    ivCover = 2131362337;
    ivDividerStart = 2131362339;
    ivDoctorAvatar = 2131362340;
    ivEditNick = 2131362341;
    ivEditRelation = 2131362342;
    ivEmptyCloseAddComment = 2131362343;
    ivEmptyHintPicture = 2131362344;
    ivEnterList = 2131362345;
    ivEvent = 2131362346;
    ivEventSelect = 2131362347;
    ivFood = 2131362351;
    ivForumCommentAvatar = 2131362352;
    ivForumCommentLike = 2131362353;
    ivForumCommentSend = 2131362354;
    ivForumCommentShare = 2131362355;
    ivForumUserAvatar = 2131362356;
    ivGroupBg = 2131362357;
    ivGroupThumb = 2131362358;
    ivHeaderGop = 2131362360;
    ivIcon = 2131362363;
    ivIconMenuPop = 2131362366;
    ivImage = 2131362367;
    ivImageCheck = 2131362368;
    // ivImageItem1 to ivImageItem9 are assigned 2131362369 to 2131362377 in nine consecutive
    // lines. No inline field falls inside this range.
    ivImageItem1 = 2131362369;
    ivImageItem2 = 2131362370;
    ivImageItem3 = 2131362371;
    ivImageItem4 = 2131362372;
    ivImageItem5 = 2131362373;
    ivImageItem6 = 2131362374;
    ivImageItem7 = 2131362375;
    ivImageItem8 = 2131362376;
    ivImageItem9 = 2131362377;
    ivImageUnCheck = 2131362378;
    ivImageUploaded = 2131362379;
    ivInquiryUserAvatar = 2131362380;
    ivInvitationBabyAvatar = 2131362381;
    ivIsMust = 2131362382;
    ivJoinState = 2131362383;
    ivLeftPic = 2131362385;
    ivLeftUserAvatar = 2131362386;
    ivLike = 2131362387;
    ivLikeUserAvatar1 = 2131362389;
    ivLikeUserAvatar2 = 2131362390;
    ivLikeUserAvatar3 = 2131362391;
    ivLikeUserAvatar4 = 2131362392;
    ivLikeUserAvatar5 = 2131362393;
    ivLoginFb = 2131362394;
    ivLoginGG = 2131362395;
    ivMsgCellIcon = 2131362396;
    ivMultiPostDelete = 2131362397;
    ivMultiPostEdit = 2131362398;
    ivNext = 2131362399;
    ivParentGroup = 2131362400;
    ivPhotoDraweeView = 2131362401;
    ivPlaceHolder = 2131362402;
    ivPlay = 2131362403;
    // ivPostContent1 to ivPostContent9 receive 2131362404 to 2131362412, rising by one at each
    // step.
    ivPostContent1 = 2131362404;
    ivPostContent2 = 2131362405;
    ivPostContent3 = 2131362406;
    ivPostContent4 = 2131362407;
    ivPostContent5 = 2131362408;
    ivPostContent6 = 2131362409;
    ivPostContent7 = 2131362410;
    ivPostContent8 = 2131362411;
    ivPostContent9 = 2131362412;
    ivPostDetailImage = 2131362413;
    ivPostDetailVideoThumb = 2131362414;
    ivPostLock = 2131362416;
    ivPostVideoThumb = 2131362417;
    ivPre = 2131362418;
    ivPregnancyArrow = 2131362419;
    ivPregnancyItemLine = 2131362421;
    ivProgressDefault = 2131362423;
    ivRadioEventSelect = 2131362424;
    ivRedGuide = 2131362426;
    ivRedPoint = 2131362428;
    ivReplyBg = 2131362429;
    ivRightPic = 2131362432;
    ivRightUserAvatar = 2131362433;
    ivRingGuide = 2131362434;
    ivSecretPost = 2131362435;
    ivSelectState = 2131362436;
    ivSend = 2131362437;
    ivShare = 2131362439;
    ivShareArticle = 2131362440;
    ivSharePoint = 2131362441;
    ivStatus = 2131362443;
    ivSwitchBaby = 2131362444;
    ivSwitchPlayMode = 2131362445;
    ivTabIcon = 2131362447;
    ivTabStatus = 2131362448;
    ivTakePic = 2131362449;
    ivTimeLineItemLine = 2131362451;
    ivTimeLinePoint = 2131362452;
    ivTimeline = 2131362453;
    ivTimelineHeaderBg = 2131362455;
    ivTool = 2131362457;
    ivToolIcon = 2131362458;
    ivUpdateArrow = 2131362461;
    ivUpload = 2131362462;
    ivUploadStatus = 2131362463;
    ivUserAvatar = 2131362464;
    ivVaccinesItemGop = 2131362465;
    ivVideoCheck = 2131362466;
    ivVideoUnCheck = 2131362467;
    ivVideoUploaded = 2131362468;
    ivZoomView = 2131362472;
    iv_shade = 2131362474;
    // lavCompleted takes 2131362480, which lies 6 above iv_shade (2131362474). The five numbers in
    // between go to inline names from iv_tab_icon to large_icon_uri.
    lavCompleted = 2131362480;
    layoutAccountInfo = 2131362481;
    layoutActualInoculationDate = 2131362482;
    layoutAddCustomEvent = 2131362487;
    layoutAddMyBaby = 2131362488;
    layoutAddPostSucceed = 2131362489;
    layoutAppUpdate = 2131362490;
    layoutAppraise = 2131362491;
    layoutBaPostContentParent = 2131362494;
    layoutBabyBirthdayDetail = 2131362495;
    layoutBabyBloodTypeDetail = 2131362496;
    layoutBabyBornTimeDetail = 2131362497;
    layoutBabyEvent = 2131362498;
    layoutBabyEventBabyActivity = 2131362499;
    layoutBabyEventBabyPhoto = 2131362500;
    layoutBabyEventTimeline = 2131362501;
    layoutBabyGenderDetail = 2131362502;
    layoutBabyNameDetail = 2131362503;
    layoutBabyNamePregnancyDetail = 2131362504;
    layoutBabyReleation = 2131362505;
    layoutBlank = 2131362506;
    layoutCache = 2131362508;
    layoutCalculateEDOFBabyDetail = 2131362510;
    layoutCameraPost = 2131362511;
    layoutChangeLan = 2131362513;
    layoutCheckNotification = 2131362514;
    layoutCheckPushState = 2131362515;
    layoutCheckoutMessage = 2131362516;
    layoutCollect = 2131362517;
    layoutCommentAndLike = 2131362518;
    layoutCommentsArticle = 2131362521;
    layoutCommentsContainer = 2131362522;
    layoutCommentsDefault = 2131362523;
    layoutContainer = 2131362525;
    layoutContent = 2131362528;
    layoutDefault = 2131362532;
    layoutDefaultArticle = 2131362533;
    layoutDefaultSystem = 2131362534;
    layoutDiaryPost = 2131362535;
    layoutEditNickname = 2131362536;
    layoutEditPrivilege = 2131362537;
    layoutEditRelation = 2131362538;
    layoutEditUserAvatar = 2131362539;
    layoutEditVisibleRange = 2131362540;
    layoutError = 2131362541;
    layoutEventGuide = 2131362542;
    layoutEventSelect = 2131362543;
    layoutFacebook = 2131362544;
    layoutFeedback = 2131362545;
    layoutFollowCount = 2131362547;
    layoutFollowersCount = 2131362548;
    layoutFoodListHeader = 2131362549;
    layoutForumOptionContainer = 2131362553;
    layoutForumVoteContainer = 2131362556;
    layoutGoogle = 2131362560;
    layoutGotoEditUserName = 2131362561;
    layoutGroupInfo = 2131362562;
    layoutGrowthRecordChange = 2131362563;
    layoutGuideContainer = 2131362564;
    layoutImage = 2131362566;
    layoutImageItem9 = 2131362567;
    layoutIndicators = 2131362568;
    layoutInoculationStatus = 2131362569;
    layoutInputComment = 2131362571;
    layoutInvite = 2131362573;
    layoutInviteFb = 2131362574;
    layoutInviteGuide = 2131362575;
    layoutInviteMessenger = 2131362576;
    layoutInviteOther = 2131362577;
    layoutInviteParents = 2131362578;
    layoutInviteSms = 2131362579;
    layoutInviteSnapchat = 2131362580;
    layoutInviteWhatsapp = 2131362581;
    layoutLike = 2131362584;
    // layoutLine1 to layoutLine3 take 2131362586 to 2131362588 here. The next assignment is
    // layoutMenuContainer at 2131362590, because 2131362589 belongs to the inline layoutLogin.
    layoutLine1 = 2131362586;
    layoutLine2 = 2131362587;
    layoutLine3 = 2131362588;
    layoutMenuContainer = 2131362590;
    layoutMessage = 2131362591;
    layoutMessageArticle = 2131362592;
    layoutMessageBaby = 2131362593;
    layoutMessageForum = 2131362594;
    layoutMessageInquiry = 2131362595;
    layoutMessageSystem = 2131362596;
    layoutMore = 2131362597;
    layoutNickName = 2131362600;
    layoutNotification = 2131362601;
    layoutParent = 2131362603;
    layoutParentInfoRoot = 2131362604;
    layoutParentMsgLeft = 2131362605;
    layoutParentMsgRight = 2131362606;
    layoutPhotoPost = 2131362608;
    layoutPlayVideo = 2131362609;
    layoutPostContentParent = 2131362611;
    layoutPreLoadAeWebView = 2131362613;
    layoutPreLoadWebView = 2131362614;
    layoutPregnancyBabyEDOFDetail = 2131362617;
    layoutPrivacyAgreement = 2131362621;
    layoutPrivilegeAdmin = 2131362622;
    layoutPrivilegeOther = 2131362623;
    layoutRecord = 2131362629;
    layoutRecordDate = 2131362631;
    layoutRefresh = 2131362634;
    layoutSearch = 2131362636;
    layoutSetting = 2131362638;
    layoutShare = 2131362639;
    layoutTabs = 2131362640;
    layoutTerms = 2131362641;
    layoutTimeLineDate = 2131362642;
    layoutUploadProgress = 2131362645;
    layoutUploadStatus = 2131362646;
    layoutUserAvatar = 2131362647;
    layoutUserBirthday = 2131362648;
    layoutUserGender = 2131362649;
    layoutUserLikes = 2131362651;
    layoutUserTitle = 2131362653;
    layoutVaccinesMainContent = 2131362654;
    layoutVideo = 2131362655;
    layoutVideoPost = 2131362656;
    layoutVote = 2131362657;
    layoutWebContainer = 2131362658;
    layoutWebViewContainer = 2131362660;
    layoutWhatIsInvitationCode = 2131362661;
    leftCreateAtLayout = 2131362666;
    // line2 is the only line-numbered name assigned here. It takes 2131362671, between the inline
    // line1 (2131362670) and line3 (2131362672).
    line2 = 2131362671;
    listViewImageFolder = 2131362678;
    lvPicRelation = 2131362682;
    marginView = 2131362684;
    mask = 2131362685;
    messageLayout = 2131362692;
    messagesToolbar = 2131362696;
    multiPostGrid = 2131362704;
    myWebView = 2131362706;
    // name takes 2131362707, one above myWebView (2131362706). The next assignment, pbLoadImage,
    // is 2131362750.
    name = 2131362707;
    pbLoadImage = 2131362750;
    pbLoadVideo = 2131362751;
    pbLoading = 2131362752;
    pbLoadingOnAvatar = 2131362753;
    pbLoadingOnAvatarEvent = 2131362754;
    pbPostDetailLoading = 2131362756;
    pbPostUpload = 2131362757;
    pbRefresh = 2131362758;
    pbUploading = 2131362759;
    pbVote = 2131362760;
    pbWebView = 2131362761;
    pbWebviewLayout = 2131362762;
    pcvBaPost = 2131362763;
    photoViewToolbar = 2131362765;
    // pic1, pic2 and pic3 take 2131362767 to 2131362769 in order. This matches their single-digit
    // suffixes.
    pic1 = 2131362767;
    pic2 = 2131362768;
    pic3 = 2131362769;
    playerControllerView = 2131362773;
    postDetailCalenderHeader = 2131362775;
    postDetailComment = 2131362776;
    postDetailFooter = 2131362777;
    postFooter = 2131362778;
    pregnancyBabyDetailToolbar = 2131362779;
    rbBoy = 2131362786;
    rbGirl = 2131362789;
    rbPrivilegeAdmin = 2131362792;
    rbPrivilegeOther = 2131362793;
    recyclerParentsGroup = 2131362794;
    recyclerParentsGroupCover = 2131362795;
    refreshForumPostDetail = 2131362796;
    refreshInquiryDetail = 2131362797;
    refreshInquiryList = 2131362798;
    refreshLayoutForum = 2131362799;
    reloadView = 2131362800;
    reloadViewList = 2131362801;
    resizeRootLayout = 2131362802;
    rgGender = 2131362806;
    rightCreateAtLayout = 2131362810;
    rootForumCommentReplay = 2131362816;
    rvAddMultiPost = 2131362818;
    rvArticleMessage = 2131362820;
    rvArticleSearchResult = 2131362821;
    rvAudioList = 2131362822;
    rvBabies = 2131362823;
    rvBabyActivities = 2131362824;
    rvBabyEvent = 2131362825;
    rvBabyFoods = 2131362826;
    rvBabyPage = 2131362827;
    rvCollection = 2131362828;
    rvCommunityGroup = 2131362830;
    rvDailyKnowledge = 2131362831;
    rvDoEatCates = 2131362832;
    rvEmptySearch = 2131362833;
    rvFlowers = 2131362834;
    rvFollowers = 2131362835;
    rvForumCommentReply = 2131362836;
    rvForumList = 2131362837;
    rvForumMessages = 2131362838;
    rvForumPostDetail = 2131362839;
    rvFrames = 2131362840;
    rvGarden = 2131362841;
    rvGroups = 2131362842;
    rvImages = 2131362843;
    rvInquiry = 2131362844;
    rvInquiryDetail = 2131362845;
    rvItems = 2131362846;
    rvList = 2131362847;
    rvMsgList = 2131362848;
    rvNavi = 2131362849;
    rvPostDetail = 2131362850;
    rvPostVisible = 2131362851;
    rvPregnancyCheck = 2131362853;
    rvPregnancyDiary = 2131362854;
    rvPregnancyWeekly = 2131362855;
    rvRecordHistory = 2131362856;
    rvSearchTips = 2131362857;
    rvSelectGroup = 2131362858;
    rvSystemMessage = 2131362859;
    rvTabloidCommentReply = 2131362861;
    rvTabloidComments = 2131362862;
    rvTimeline = 2131362863;
    rvTips = 2131362864;
    rvTools = 2131362865;
    rvTopics = 2131362866;
    rvUltrasoundB = 2131362867;
    rvVaccinesList = 2131362869;
    rvVisibleUsers = 2131362870;
    sbProgress = 2131362874;
    scrollView = 2131362880;
    sdvArticleThumb = 2131362882;
    sdvAudioAlbum = 2131362883;
    sdvBabyEvent = 2131362886;
    sdvCate = 2131362888;
    sdvCover = 2131362889;
    sdvCoverBackground = 2131362890;
    sdvEventSelect = 2131362891;
    sdvFollowerAvatar = 2131362892;
    sdvGroupThumb = 2131362894;
    sdvImage = 2131362895;
    sdvPic = 2131362896;
    sdvPostContent = 2131362897;
    sdvPreview = 2131362898;
    sdvTabloid = 2131362904;
    sdvTool = 2131362905;
    sdvUserAvatar = 2131362906;
    sdwAvatarBaPost = 2131362907;
    sdwAvatarMsgListItem = 2131362908;
    sdwAvatarParent = 2131362909;
    sdwAvatarParentLeft = 2131362910;
    sdwAvatarParentRight = 2131362911;
    sdwAvatarRelation = 2131362912;
    sdwBabyAvatarBaPost = 2131362913;
    sdwBabyEvent = 2131362914;
    sdwBabyEventBabyActivity = 2131362915;
    sdwBabyEventBabyPhoto = 2131362916;
    sdwBabyEventTimeline = 2131362917;
    sdwBabyVideoBaPost = 2131362918;
    sdwItemBabyEvent = 2131362919;
    sendDoctorInquiry = 2131362933;
    shareFacebook = 2131362934;
    shareMessenger = 2131362935;
    shareMore = 2131362936;
    shareSnapchat = 2131362937;
    shareTwitter = 2131362938;
    shareWhatsapp = 2131362939;
    // size takes 2131362944. The next assignment, srlBabyActivities, is 2131362960, sixteen
    // higher, because fifteen inline fields come between them.
    size = 2131362944;
    srlBabyActivities = 2131362960;
    srlBabyPage = 2131362961;
    srlCollection = 2131362962;
    srlCommunity = 2131362963;
    srlGroup = 2131362964;
    srlList = 2131362965;
    srlMessage = 2131362966;
    srlPostVisible = 2131362968;
    srlPregnancyDiary = 2131362969;
    srlRecordHistory = 2131362970;
    srlRefreshBabies = 2131362971;
    srlTabloidComments = 2131362973;
    srlVaccines = 2131362974;
    srvUserAvatar = 2131362975;
    svContent = 2131362983;
    switchNotificationEnable = 2131362984;
    switchVaccineRemind = 2131362985;
    switchWifi = 2131362986;
    tabCommunity = 2131362987;
    tabDevRecord = 2131362988;
    tabFavoriteArticles = 2131362989;
    tabGroup = 2131362990;
    tabLayoutRecommendFood = 2131362992;
    tabLayoutTabloid = 2131362993;
    tabPregnancyWeekly = 2131362995;
    tabSearchResult = 2131362996;
    tempView = 2131363006;
    timeImageGrid = 2131363027;
    timeLineAppbarLayout = 2131363028;
    timeLineToolbar = 2131363030;
    timePickerView = 2131363031;
    toolBarBabyEvent = 2131363036;
    // toolbar takes 2131363037, one above toolBarBabyEvent (2131363036). toolBarBabyEvent sorts
    // first because the uppercase 'B' (66) comes before the lowercase 'b' (98).
    toolbar = 2131363037;
    trimContainer = 2131363051;
    tvAddEvent = 2131363053;
    tvAddVote = 2131363054;
    tvAddVoteItem = 2131363055;
    tvAgree = 2131363057;
    tvArticleDate = 2131363059;
    tvArticleTitle = 2131363060;
    tvAudioName = 2131363061;
    tvAudioSize = 2131363062;
    tvBabyAgeDesc = 2131363063;
    tvBabyAgeInfo = 2131363064;
    tvBabyBirthDays = 2131363067;
    tvBabyBirthEvent = 2131363068;
    tvBabyBirthdayDetail = 2131363069;
    tvBabyBloodTypeDetail = 2131363071;
    tvBabyBornTimeDetail = 2131363072;
    tvBabyDescription = 2131363076;
    tvBabyEvent = 2131363081;
    tvBabyEventBabyActivity = 2131363082;
    tvBabyEventBabyPhoto = 2131363083;
    tvBabyEventTimeline = 2131363084;
    tvBabyFood = 2131363085;
    tvBabyGenderDetail = 2131363086;
    tvBabyInfo = 2131363089;
    tvBabyMillstone = 2131363090;
    tvBabyName = 2131363091;
    tvBabyNameDetail = 2131363092;
    tvBabyNameEvent = 2131363093;
    tvBabyNamePregnancyDetail = 2131363095;
    tvBabyNickname = 2131363096;
    tvBabyTitle = 2131363098;
    tvBackToToday = 2131363099;
    tvBirthday = 2131363101;
    tvBodyHeight = 2131363104;
    tvBodyWeight = 2131363105;
    tvBoy = 2131363106;
    tvCache = 2131363108;
    tvCalculateEDOF = 2131363109;
    tvCancel = 2131363111;
    tvCateName = 2131363112;
    tvCategory = 2131363113;
    tvChangeModeClose = 2131363114;
    tvChangeModeConfirm = 2131363115;
    tvChartDesc = 2131363116;
    tvCheckDate = 2131363117;
    tvCheckMoreAgreement = 2131363118;
    tvCheckOtherComments = 2131363119;
    tvCheckType = 2131363120;
    tvClose = 2131363121;
    tvCommentAction = 2131363123;
    tvCommentArticle = 2131363124;
    tvCommentComment = 2131363125;
    tvCommentCount = 2131363126;
    tvCommentCountFood = 2131363127;
    tvCommentHeader = 2131363130;
    tvCommentTime = 2131363131;
    tvComments = 2131363132;
    tvCommonNum = 2131363133;
    tvCommonTitle = 2131363134;
    tvContent = 2131363137;
    tvContentBaNormal = 2131363138;
    tvContentBaPhoto = 2131363139;
    tvContentReply = 2131363142;
    tvContentSystemMessage = 2131363144;
    tvContinueReading = 2131363145;
    tvCountArticleLength = 2131363146;
    tvCountMsgListItem = 2131363149;
    tvCreateAt = 2131363151;
    tvCurrentProgress = 2131363152;
    tvDate = 2131363153;
    tvDateBabyCover = 2131363154;
    tvDateMsgListItem = 2131363155;
    tvDatePregnancyBabyCover = 2131363156;
    tvDateSystemMessage = 2131363158;
    tvDeleteComment = 2131363159;
    tvDeletePost = 2131363160;
    tvDeleteReply = 2131363161;
    tvDesc = 2131363162;
    tvDescMsgListItem = 2131363163;
    tvDescTabloid = 2131363165;
    tvDevRecord = 2131363166;
    tvDiary = 2131363167;
    tvDisAgree = 2131363168;
    tvDoNotRemindAgain = 2131363170;
    tvDoctorName = 2131363171;
    tvDownloadState = 2131363172;
    tvDuration = 2131363173;
    tvEmptyCommentHeader = 2131363177;
    tvEmptySubTitle = 2131363178;
    tvEmptyTitle = 2131363179;
    tvEvent = 2131363180;
    tvEventContent = 2131363181;
    tvEventDate = 2131363182;
    tvEventName = 2131363183;
    tvEventSelect = 2131363184;
    tvEventSuffix = 2131363185;
    tvExpectResult = 2131363187;
    tvExpectResult2 = 2131363188;
    tvExtraName = 2131363190;
    tvFacebookBindingStatus = 2131363191;
    tvFather = 2131363192;
    tvFavoriteCount = 2131363193;
    tvFinishSelect = 2131363197;
    tvFirstRemindDate = 2131363198;
    tvFlagMe = 2131363199;
    tvFloatTab = 2131363200;
    tvFold = 2131363204;
    tvFollow = 2131363205;
    tvFollowCount = 2131363206;
    tvFollowCountTitle = 2131363207;
    tvFollowState = 2131363208;
    tvFollowedCount = 2131363209;
    tvFollowerCountTitle = 2131363210;
    tvFollowerName = 2131363211;
    tvFollowersCount = 2131363212;
    tvFontNumber = 2131363213;
    tvFoodItemContent = 2131363214;
    tvFoodItemTitle = 2131363215;
    tvForumComment = 2131363217;
    tvForumPostCount = 2131363218;
    tvForumRules = 2131363219;
    tvFreeTag = 2131363220;
    tvGirl = 2131363221;
    tvGoSet = 2131363222;
    tvGoogleBindingStatus = 2131363223;
    tvGreet = 2131363224;
    tvGroupDesc = 2131363225;
    tvGroupName = 2131363227;
    tvGroupTitle = 2131363229;
    tvGrowthRecordHeightChange = 2131363230;
    tvGrowthRecordHeightTitle = 2131363231;
    tvGrowthRecordValueRange = 2131363232;
    tvGrowthRecordWeightChange = 2131363233;
    tvGrowthRecordWeightTitle = 2131363234;
    tvGuideButton = 2131363235;
    tvHeaderDate = 2131363237;
    tvHeight = 2131363239;
    tvHeightBaRecord = 2131363240;
    tvHeightChangeUnit = 2131363241;
    tvHeightRange = 2131363242;
    tvHeightRecord = 2131363243;
    tvHeightRecordBa = 2131363244;
    tvHeightState = 2131363245;
    tvHotLabel = 2131363249;
    tvIconText = 2131363250;
    tvIgnoreUpdate = 2131363251;
    tvIndicator1 = 2131363252;
    tvIndicator2 = 2131363253;
    tvIndicator3 = 2131363254;
    tvInfo = 2131363255;
    tvInoculationStatus = 2131363256;
    tvInoculationTime = 2131363257;
    tvInoculationTimeTitle = 2131363258;
    tvInputCommentHint = 2131363259;
    tvInquiryMessage = 2131363260;
    tvInvitation = 2131363261;
    tvInvitationBabyName = 2131363262;
    tvInvitationCreateBaby = 2131363263;
    tvInvitationEnter = 2131363264;
    tvInvitationFb = 2131363265;
    tvInvitationGG = 2131363266;
    tvInvite = 2131363267;
    tvInviteCode = 2131363268;
    tvInviteDad = 2131363269;
    tvInviteFromName = 2131363270;
    tvInviteMom = 2131363271;
    tvInviteParent = 2131363272;
    tvItemName = 2131363274;
    tvItemNameDone = 2131363275;
    tvItemOrder = 2131363276;
    tvItemOrderDone = 2131363277;
    tvItemTime = 2131363278;
    tvJoinGroup = 2131363280;
    tvLastVisitTimeLeft = 2131363283;
    tvLastVisitTimeRight = 2131363284;
    tvLeftContent = 2131363286;
    tvLeftCreateAt = 2131363287;
    tvLikeCount = 2131363288;
    tvMeLogoLeft = 2131363289;
    tvMeLogoRight = 2131363290;
    tvMemberCount = 2131363291;
    tvMembersCount = 2131363293;
    tvMore = 2131363295;
    tvMoreImageCount = 2131363296;
    tvMother = 2131363299;
    tvMsgCellTitle = 2131363300;
    tvMsgNum = 2131363301;
    tvMultiPostContent = 2131363302;
    tvMultiPostTitle = 2131363303;
    tvName = 2131363304;
    tvNameBabyCover = 2131363305;
    tvNameCount = 2131363306;
    tvNamePickRelation = 2131363307;
    tvNamePregnancyBabyCover = 2131363308;
    tvNameRelation = 2131363309;
    tvNameTitleMsgListItem = 2131363311;
    tvNewParent = 2131363312;
    tvNewParentFather = 2131363313;
    tvNewParentMother = 2131363314;
    tvNewParentTimeLine = 2131363315;
    tvNickname = 2131363316;
    tvNicknameParent = 2131363317;
    tvNoVideos = 2131363319;
    tvNormalRangeDesc = 2131363320;
    tvNormalRangeTip = 2131363321;
    tvNormalRangeTitle = 2131363322;
    tvNotUpdate = 2131363323;
    tvNote = 2131363324;
    tvOk = 2131363326;
    tvOkToExit = 2131363327;
    tvOverTip = 2131363330;
    tvParentGroup = 2131363331;
    tvParentNameLeft = 2131363332;
    tvParentNameRight = 2131363333;
    tvPlayWith3G = 2131363335;
    tvPostContent = 2131363336;
    tvPostCount = 2131363337;
    tvPostCountTitle = 2131363338;
    tvPostDescBottom = 2131363339;
    tvPostDetailComment = 2131363340;
    tvPostDetailContent = 2131363341;
    tvPostLikes = 2131363342;
    tvPostUploadStatus = 2131363343;
    tvPregnancy = 2131363345;
    tvPregnancyBabyEDOFDetail = 2131363346;
    tvPregnancyBabyGenderDetail = 2131363347;
    tvPregnancyStatus = 2131363353;
    tvPregnancyTitle = 2131363354;
    tvPregnancyWeek = 2131363355;
    tvProgress = 2131363357;
    tvRangeTitle = 2131363358;
    tvRecordDate = 2131363362;
    tvRecordDateAdd = 2131363363;
    tvRecordDay = 2131363364;
    tvRecordDistantTip = 2131363365;
    tvRecordIntervalTip = 2131363366;
    tvRecordTime = 2131363367;
    tvRelation = 2131363369;
    tvRelationName = 2131363370;
    tvReload = 2131363372;
    tvRemindDesc = 2131363374;
    tvRemindTime = 2131363375;
    tvRemindTitle = 2131363376;
    tvRemindToRecord = 2131363377;
    tvReminderContent = 2131363378;
    tvReplayUserName = 2131363380;
    tvRightContent = 2131363385;
    tvRightCreateAt = 2131363386;
    tvRoleName = 2131363387;
    tvSearch = 2131363388;
    tvSearchItem = 2131363389;
    tvSearchTips = 2131363390;
    tvSelectAll = 2131363392;
    tvSelectedDuration = 2131363393;
    tvSend = 2131363394;
    tvSetCover = 2131363395;
    tvSloganRecord = 2131363396;
    tvStageBaby = 2131363398;
    tvStageLactation = 2131363399;
    tvStagePostpartum = 2131363400;
    tvStagePregnancy = 2131363401;
    tvStateNeedTrim = 2131363402;
    tvStateNeedTrimmed = 2131363403;
    tvStatus = 2131363404;
    tvStatusContent = 2131363405;
    tvStatusTitle = 2131363406;
    tvSuggestDate = 2131363407;
    tvTabName = 2131363409;
    tvTime = 2131363412;
    tvTimeBaPost = 2131363413;
    tvTimeHeaderTip = 2131363414;
    tvTimeLineDay = 2131363415;
    tvTimeLineMonth = 2131363416;
    tvTimeLineWeek = 2131363417;
    tvTimelineContent = 2131363418;
    tvTip = 2131363419;
    // tvTip1 to tvTip3 follow tvTip here with 2131363420 to 2131363422, continuing its value
    // 2131363419.
    tvTip1 = 2131363420;
    tvTip2 = 2131363421;
    tvTip3 = 2131363422;
    tvTitle = 2131363426;
    tvTitleBaPost = 2131363427;
    tvTitleMenuPop = 2131363432;
    tvTitleRight = 2131363438;
    tvTitleSystemMessage = 2131363439;
    tvTitleTabloid = 2131363440;
    tvTool = 2131363442;
    tvToolCategory = 2131363443;
    tvToolName = 2131363444;
    tvToolbarTitle = 2131363445;
    tvTrimTips = 2131363446;
    tvUnreadNum = 2131363448;
    tvUpdateContent = 2131363449;
    tvUpdateNow = 2131363450;
    tvUpdateSubTitle = 2131363451;
    tvUpdateTitle = 2131363452;
    tvUploadGuide = 2131363454;
    tvUploadProgress = 2131363455;
    tvUserBirthday = 2131363456;
    tvUserGender = 2131363457;
    tvUserLikes = 2131363458;
    tvUserName = 2131363459;
    tvUserRelation = 2131363461;
    tvVaccinesAgeRange = 2131363463;
    tvVaccinesDescription = 2131363464;
    tvVaccinesInfo = 2131363465;
    tvVaccinesName = 2131363466;
    tvVaccinesPrevent = 2131363467;
    tvVaccinesSideEffect = 2131363468;
    tvVaccinesTarget = 2131363469;
    tvVersionName = 2131363470;
    tvVideoGuide = 2131363471;
    tvViewGrowthRecordChart = 2131363473;
    tvViewTimes = 2131363474;
    tvViewTimesFood = 2131363475;
    tvVisibleRangeState = 2131363477;
    tvVisitCountLeft = 2131363478;
    tvVisitCountRight = 2131363479;
    tvVisitMsg = 2131363480;
    tvVoteCount = 2131363481;
    tvVoteOrder = 2131363482;
    tvVoted = 2131363483;
    tvWeek = 2131363484;
    tvWeight = 2131363485;
    tvWeightBaRecord = 2131363486;
    tvWeightChangeUnit = 2131363487;
    tvWeightRange = 2131363488;
    tvWeightRecord = 2131363489;
    tvWeightRecordBa = 2131363490;
    tvWeightState = 2131363491;
    // tv_tip_average takes 2131363498 and is the only tv_ name assigned in this block. The other
    // tv_ names have inline values.
    tv_tip_average = 2131363498;
    videoLayout = 2131363528;
    videoTitleView = 2131363529;
    videoView = 2131363530;
    videosView = 2131363532;
    viewClose = 2131363533;
    viewEnter = 2131363534;
    viewpager = 2131363540;
    vpArticles = 2131363542;
    vpCommunity = 2131363543;
    vpDevRecord = 2131363544;
    vpFavoriteArticles = 2131363545;
    vpGroup = 2131363547;
    vpImages = 2131363548;
    vpPark = 2131363549;
    vpPhotos = 2131363551;
    vpPregnancyWeekly = 2131363553;
    vpRecommendFood = 2131363554;
    vpSearchResult = 2131363555;
    vpSplash = 2131363556;
    vpTrimView = 2131363557;
    webLoadingBg = 2131363558;
    yAxisView = 2131363565;
    // zoomContainer is the last assignment and sets the largest value in the table, 2131363568.
    // This ends the static initializer's work.
    zoomContainer = 2131363568;
  }

}
