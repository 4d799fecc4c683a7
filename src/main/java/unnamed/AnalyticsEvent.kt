/*
 * Defines a fixed set of analytics event constants, grouped by feature area under the existing
 * comments. The enum has no constructor, properties or methods, so each constant carries only its
 * name and ordinal, and toString returns the name. Anything built from a constant therefore
 * depends on its exact spelling or its place in declaration order. Renaming or reordering entries
 * changes those values for every caller.
 */
package unnamed

/**
 * Ordinals run from 0 in declaration order: new_addbaby_open is 0, new_gender 1, and so on up to
 * new_login at 7 and login_flash at 8. valueOf("new_login") returns that constant, but valueOf is
 * case-sensitive and throws IllegalArgumentException for text such as "NEW_LOGIN".
 */
enum class AnalyticsEvent {
    // 新注册流程
    new_addbaby_open,
    /**
     * An entry belongs to a heading comment only by its position. Nothing in the type records the
     * grouping, so moving a constant to another group changes nothing but its ordinal.
     */
    new_gender,
    new_babyinfo_open,
    new_babyinfo_next,
    new_upload_guide,
    new_edit_save,
    new_time_story,

    /**
     * 登录注册数据埋点
     */
    new_login,
    login_flash,

    /**
     * 新用户引导页
     */
    new_guide_1,
    new_guide_2,
    new_guide_3,
    new_guide_4,

    /**
     * 确认用户处于怀孕或者未怀孕
     */
    new_addbaby_open2,

    /**
     * 选择宝宝打开的页面
     */
    new_create_baby,

    /**
     * 点击孕期引导按钮
     */
    new_create_pregancy,

    new_invite,
    new_pergancyinfo,

    /**
     * addbaby and addbaby_s are independent constants, and the shared prefix links them only by
     * naming. The same holds for other pairs such as like and like_s, or upload_s and upload_f.
     */
    addbaby,
    addbaby_s,

    timeline_enter,

    timeline_enter_c,

    timeline_guide_u,
    timeline_guide_r,

    timeline_daily_rr,
    pic_download_c,
    more_click,

    //点击进入发布页面
    upload,

    //点击进入照片界面
    upload_pic,

    //点击进入视频界面
    upload_video,

    //点击视频进入剪辑界面
    upload_v_cut,

    //点击进入多图选择界面
    upload_allpic_open,

    //点击确定按钮埋点（发布图片组，一个发布图片）
    upload_complete,

    //预编辑页面埋点
    upload_pre_edit,

    //多图编辑页面埋点
    upload_edit,

    //多图编辑完成按钮埋点
    upload_edit_save,

    //发布日记
    upload_diary,

    /**
     * 注册与登录
     */
    login_fb,
    login_g,
    login_e,
    login_fb_s,
    login_g_s,

    //点击logout按钮
    logout_click,
    logout_s,

    //一键关注
    invite_follow,
    invite_verify,

    //打开关注页面
    relation_open,
    relation_out,

    //点击分享按钮
    invite_family,
    invite_send,
    invite_group,
    invite_deeplink_s,

    invite_enter,
    invite_guide,
    invite_reason,
    invite_whatcode,
    invite_guide_click,


    invite_family_all,

    //分享返回到首页
    invite_click_home,

    //体征 点击体征
    hw_click,

    //体征–点击记录体征
    hw_record,

    //体征–记录身高
    hw_height,

    //体征–记录体重
    hw_weight,

    //体征–记录
    hw_record_s,


    // 点击趣图的赞数
    like,
    comment,
    like_s,
    comment_s,
    //点击reel的重播按钮
    click_replay,
    //重播成功
    replay_success,
    //发送评论成功
    send_comment,
    upload_s,
    upload_f,
    upload_f_d,
    upload_n,
    //点击message按钮
    message_click,
    //点击baby消息列表
    message_baby,
    //点击system消息列表
    message_system,
    message_babynew,
    //点击文章提示
    message_article,
    //profile页面的点击次数
    profile_click,

    //profile修改头像
    profile_pic_s,
    profile_name_s,
    //profile sex
    profile_sex_s,
    //profile 修改生日
    profile_bir_s,
    vaccine_enter,
    //点击 remind me
    vaccine_remind_click,
    //vaccine status
    vaccine_item_check,
    //点击其中一款疫苗
    vaccine_item_click,
    //点击疫苗columns
    vaccine_detail_check,
    //修改提醒时间日期
    vaccine_modify_date,
    //点击取消提醒按钮
    vaccine_remind_off,
    pregnancy_remind_off,

    nash_server_error,

    /**
     *
     * fb分享
     * */
    //点击fb分享按钮
    fb_share_click,
    //点击fb分享取消
    fb_share_cancel,
    //点击fb分享成功
    fb_share_success,
    fb_share_error,
    /**
     * 首页宝宝状态埋点
     *
     * */
    // 记录宝宝
    bms_enter,
    // 进入发现更多
    bms_add,
    // 直接点击下拉
    bms_direct_add,
    // 选择记录
    bms_edit_click,
    // 选择记录的项目（类别+指标名）
    bms_edit_choose,
    // 自定义
    bms_edit_custom,
    // 保存编辑指标
    bms_edit_save,

    /**
     * 宝宝的食谱
     *
     * */
    food_enter,
    food_remind,
    food_cookbook,

    /**
     * 右边分享  左边地球分享
     */
    // 点击分享按钮
    share_click,
    // 分享到fb
    share_fb,
    // 分享到fb成功
    share_fb_s,
    // 分享到Twitter
    share_tw,
    // 分享到Twitter成功
    share_tw_s,
    // 分享到more
    share_more,
    // 再次点击ocr上面分享字段是指“分享到哪里”
    share_on_where,
    // 点击ocr界面的“messenger”
    share_mes_click,
    // 点击ocr界面的“snapchat”
    share_snap_click,
    //点击ocr界面的“whatsapp”
    share_what_click,

    /**
     * 列表项分享
     */
    // 分享到messenger
    article_share_me,
    // 分享到snapchat
    article_share_sn,
    // 分享到whatsapp
    article_share_wh,

    // 弹窗
    invite_window,
    // 点击分享
    invite_share_click,
    // 点击关闭按钮
    invite_close,
    // 点击输入邮箱发送
    invite_send_w,

    /**
     * 打开APP----->dashboard页
     */
    open,
    /**
     * open, declared just above, is a Kotlin modifier keyword but still a legal entry name, so it
     * can be referenced as AnalyticsEvent.open without backticks.
     */
    open_except_push,
    open_second_day,


    /**
     * 文章落地页埋点
     */
    article_enter,
    article_list_s,
    article_detail_s,
    article_comment_c,
    article_cicon_c,

    article_share,
    article_share_fb,
    article_share_tw,
    article_comment_s,
    article_like_s,
    article_reply_s,
    article_favorite_s,
    article_tab_selected,

    // 宝宝信息埋点 new
    bi_enter,

    // 宝宝信息埋点
    bi_more,
    bi_delete_s,
    bi_avater_s,
    bi_background_s,
    bi_nickname_s,
    bi_sex_s,
    bi_birthday_s,
    bi_bloodtype_s,
    bi_birthtime_s,

    /*
    *应用更新
    * */
    //下载最新apk
    update_download,

    //拒绝下载APK
    update_reject,

    //忽略此main version
    update_ignore,

    //点击非强制更新的update now 按钮
    update_force_no,

    //点击强制更新的update now 按钮
    update_force,

    //新功能下载推送
    push_remind,

    //新功能下载推送被打开
    push_remind_open,

    /**
     * more页面点击事件
     */
    account_remind,
    account_r_fb,
    account_r_g,
    account_r_never,
    invite_h5,
    more_recommend,
    more_like,
    more_push_edit,
    more_feed_back,
    push_click,
    push_close,
    push_open,
    more_clean_cache,
    more_setting,


    /**
     * BabyH5页面相关埋点
     */
    pregnancy,
    pregnancy_to_baby,
    pregnancy_article,

    //comm new
    comm_enter,
    comm_upload_click,
    comm_edit,
    comm_channel,
    comm_upload_s,
    comm_follow_s,
    comm_favor_s,
    comm_card_detail,
    comm_card_share,
    comm_comment_s,
    comm_reply_s,
    comm_like_s,
    comm_comment_like_s,
    comm_comment_delete,


    comm_follow_tab_click,
    comm_hot_tab_click,
    comm_home_upload_click,
    comm_group_hot_tab_click,
    comm_group_new_tab_click,
    comm_group_post_enter,

    //搜索页面
    search_click,
    search_hot_click,
    search_history_click,
    search,
    search_result_yes,
    search_result_no,
    search_article_enter,
    search_enter,
    search_result_tips_click,
    pf_article_enter,
    pr_upload_s,
    pr_upload_f,
    /**
     * create_baby is a separate constant from new_create_baby near the top of the enum, and the
     * two never compare equal.
     */
    create_baby,
    comm_banner_c,
    article_banner_c,

    upload_camera,
    upload_allvid_open,
    upload_complete_v,
    upload_list_v,
    upload_cut_list,
    upload_cut_single,
    upload_list_vs,
    upload_v_edit,
    upload_v_e_s,
    upload_v_s,
    upload_v_f,
    video_play,
    video_pause,
    video_stop,
    video_replay,
    upload_v_info,
    upload_v_c_failed,
    comm_edit_v,
    comm_allvid_c,

    file_io_per_req,
    file_io_per_req_f,
    http_error,
    bad_http_request,
    article_share_b,
    article_buy_b,
    article_buy_s,
    article_buy_c,

    /**
     * 新人引导页面，和新建宝宝
     */
    addbaby_open,
    /**
     * addbaby_open, just above, differs from new_addbaby_open at ordinal 0. The names overlap, but
     * they are two distinct constants.
     */
    addbaby_p,
    addbaby_b,
    addbaby_g,
    set_birth_next,
    set_duedate_next,
    set_f_or_m,
    //新增宝宝性别测试
    boyorgirl_test,

    today_hot_list_s,
    today_hot_d_s,
    today_hot_more,

    timeline_click,
    pregnancy_t_click,
    ac_click,
    ac_check,

    ac_detail,
    baby_home_page,
    baby_page_type,
    login_page_type,

    /**
     * 群组&&评论
     */
    //根据群id和用户id区分
    group_join,
    //根据群id区分
    group_detail_s,
    //根据群id和用户id区分
    group_leave,
    //根据帖id和用户identity top-1,2,3来区分
    group_join_post,
    //根据帖id和用户id区分（这个id是帖id）
    comm_vote_add,
    //点击评论保存
    comm_vote_save,
    //成功提交评论
    comm_vote_s,
    article_today_more,

    repository_enter,//重要文档
    repository_switch,
    repository_second_c,
    article_relate_c,//相关文章

    tools_enter,
    tools_item_click,
    tools_share,

    edc_enter,
    edc_reset,
    edc_share,

    pregnancy_weekly_enter,
    pregnancy_weekly_switch,
    pregnancy_weekly_tips_enter,
    pregnancy_weekly_tips_switch,

    branch_link_alert,
    branch_link_alert_open,
    branch_link_alert_close,

    //audio
    audio_home_click,
    audio_player_list_click,
    audio_player_change_repeat_mode,
    audio_player_close,
    audio_player_next,
    audio_player_pre,
    audio_player_play,
    audio_list_item_select,
    audio_3g_request,
    audio_play_complete,
    audio_service_dead,


    tab_comm_click,
    tab_msg_click,
    tab_aliexpress_click,

    baby_page_change_current_date,
    baby_page_can_eat_click,
    baby_page_can_do_click,
    baby_page_ultrasounnd_click,

    can_eat_enter,
    can_do_enter,
    ac_enter,
    pregnancy_diary_enter,

    /**
     * pregnancy_weekly_enter_new is declared alongside pregnancy_weekly_enter rather than in its
     * place, so both stay selectable. The same applies to repository_enter_new beside
     * repository_enter and to boyorgirl_test_enter beside boyorgirl_test.
     */
    pregnancy_weekly_enter_new,
    boyorgirl_test_enter,
    calculate_due_date_enter,

    baby_vaccine_enter,
    baby_food_enter,
    baby_dev_enter,
    baby_audio_enter,

    repository_enter_new,
    ultrasound_enter,

    language_change,
    baby_page_ac_click,
    baby_page_vaccine_click,

    activity_fund_dialog_click,
    activity_fund_dialog_close,
    activity_fund_tool_click,


    inquiry_btn_click,
    pop_send_inquiry_click,
    pop_inquiry_msg_click,
    inquiry_list_item_click,
    //消息列表中咨询item点击的统计
    msg_inquiry_item_click,
    send_inquiry_success,
    can_post_doc_inquiry,
    app_notification_received,
    app_notification_open,
    daily_first_open_by_push,
    show_doc_inquiry_btn,
    open_game,
    open_aliexpress_product_click,

    article_message_click,
    community_message_click,
    person_message_click,

    //omads
    omads_show,
    /**
     * omads_get is the last entry and has no trailing comma, so a constant appended after it needs
     * a comma added. Appending at the end keeps every existing ordinal, while inserting anywhere
     * earlier shifts each later ordinal up by one.
     */
    omads_get
}
