/*
 * Gathers view id constants in one class with no logic. A first group copies values from the app's
 * generated R.id class under the same names, and a longer group is written as fixed integer
 * literals. In the literal group, values rise in the same order as the field names sort as
 * strings, with gaps between some neighbours.
 */
package unnamed;

import com.onemenaapp.teflylife.R;

public final class ResourceIds {

    //This is for native ads

    public final static int adMob_native_ad_container = R.id.adMob_native_ad_container;
    /**
     * Like the container field before it, each field in this run copies the R.id field of the same
     * name, so it follows whatever id the resource build assigns.
     */
    public final static int ad_advertiser = R.id.ad_advertiser;
    public final static int ad_body = R.id.ad_body;
    public final static int ad_call_to_action = R.id.ad_call_to_action;
    public final static int ad_price = R.id.ad_price;
    public final static int ad_stars = R.id.ad_stars;
    public final static int ad_store = R.id.ad_store;
    public final static int ad_app_icon = R.id.ad_app_icon;
    public final static int ad_headline = R.id.ad_headline;
    public final static int ad_media = R.id.ad_media;

    /**
     * This second container group also mirrors R.id fields. The literals native_ad_media_layout
     * and native_ad_title_container further down are separate fields despite sharing the prefix.
     */
    public final static int facebook_native_ad_container = R.id.facebook_native_ad_container;
    public final static int native_ad_icon = R.id.native_ad_icon;
    public final static int native_ad_title = R.id.native_ad_title;
    public final static int native_ad_sponsored_label = R.id.native_ad_sponsored_label;
    public final static int native_ad_media = R.id.native_ad_media;
    public final static int native_ad_social_context = R.id.native_ad_social_context;
    public final static int native_ad_body = R.id.native_ad_body;
    public final static int native_ad_call_to_action = R.id.native_ad_call_to_action;
    public final static int native_ad_choices_container = R.id.native_ad_choices_container;

    /**
     * From here on, values are literals with no link to R.id, so changing an id means editing the
     * number here.
     */
    public static final int accessibility_action_clickable_span = 0x7f0a0010;
    /**
     * The thirty-two custom action ids run without gaps up to 0x7f0a0030, following the string
     * order of their suffixes, so 10 through 19 come before 2.
     */
    public static final int accessibility_custom_action_0 = 0x7f0a0011;
    public static final int accessibility_custom_action_1 = 0x7f0a0012;
    public static final int accessibility_custom_action_10 = 0x7f0a0013;
    public static final int accessibility_custom_action_11 = 0x7f0a0014;
    public static final int accessibility_custom_action_12 = 0x7f0a0015;
    public static final int accessibility_custom_action_13 = 0x7f0a0016;
    public static final int accessibility_custom_action_14 = 0x7f0a0017;
    public static final int accessibility_custom_action_15 = 0x7f0a0018;
    public static final int accessibility_custom_action_16 = 0x7f0a0019;
    public static final int accessibility_custom_action_17 = 0x7f0a001a;
    public static final int accessibility_custom_action_18 = 0x7f0a001b;
    public static final int accessibility_custom_action_19 = 0x7f0a001c;
    public static final int accessibility_custom_action_2 = 0x7f0a001d;
    public static final int accessibility_custom_action_20 = 0x7f0a001e;
    public static final int accessibility_custom_action_21 = 0x7f0a001f;
    public static final int accessibility_custom_action_22 = 0x7f0a0020;
    public static final int accessibility_custom_action_23 = 0x7f0a0021;
    public static final int accessibility_custom_action_24 = 0x7f0a0022;
    public static final int accessibility_custom_action_25 = 0x7f0a0023;
    public static final int accessibility_custom_action_26 = 0x7f0a0024;
    public static final int accessibility_custom_action_27 = 0x7f0a0025;
    public static final int accessibility_custom_action_28 = 0x7f0a0026;
    public static final int accessibility_custom_action_29 = 0x7f0a0027;
    public static final int accessibility_custom_action_3 = 0x7f0a0028;
    public static final int accessibility_custom_action_30 = 0x7f0a0029;
    public static final int accessibility_custom_action_31 = 0x7f0a002a;
    public static final int accessibility_custom_action_4 = 0x7f0a002b;
    public static final int accessibility_custom_action_5 = 0x7f0a002c;
    public static final int accessibility_custom_action_6 = 0x7f0a002d;
    public static final int accessibility_custom_action_7 = 0x7f0a002e;
    public static final int accessibility_custom_action_8 = 0x7f0a002f;
    public static final int accessibility_custom_action_9 = 0x7f0a0030;
    /**
     * After the custom actions, values keep rising but skip numbers, as from 0x7f0a0044 to
     * 0x7f0a0049 here, so an id cannot be inferred from its place in the list.
     */
    public static final int action_container = 0x7f0a0044;
    public static final int action_divider = 0x7f0a0049;
    public static final int action_image = 0x7f0a004f;
    public static final int action_text = 0x7f0a0067;
    public static final int actions = 0x7f0a006a;
    /**
     * Banner view ids sit in the literal block rather than beside the R.id-based native ad fields
     * above.
     */
    public static final int admob_banner_view = 0x7f0a007e;
    public static final int async = 0x7f0a0096;
    public static final int blocking = 0x7f0a00af;
    public static final int bottom = 0x7f0a00b0;
    public static final int browser_actions_header_text = 0x7f0a00b4;
    public static final int browser_actions_menu_item_icon = 0x7f0a00b5;
    public static final int browser_actions_menu_item_text = 0x7f0a00b6;
    /**
     * The browser action ids occupy consecutive values, matching their adjacent names.
     */
    public static final int browser_actions_menu_items = 0x7f0a00b7;
    public static final int browser_actions_menu_view = 0x7f0a00b8;
    public static final int chronometer = 0x7f0a00ea;
    public static final int container = 0x7f0a00fc;
    public static final int dialog_button = 0x7f0a0121;
    public static final int end = 0x7f0a012c;
    public static final int facebook_banner_container = 0x7f0a0181;
    public static final int forever = 0x7f0a0199;
    public static final int gone = 0x7f0a01c0;
    public static final int icon = 0x7f0a01d4;
    public static final int icon_group = 0x7f0a01d5;
    public static final int info = 0x7f0a01e2;
    public static final int invisible = 0x7f0a01ee;
    public static final int italic = 0x7f0a01f0;
    public static final int item_touch_helper_previous_elevation = 0x7f0a01f5;
    /**
     * The only camel-case name in the block; it still sorts between
     * item_touch_helper_previous_elevation and left, matching its value's place.
     */
    public static final int layoutAdItem = 0x7f0a02b3;
    public static final int left = 0x7f0a0369;
    public static final int line1 = 0x7f0a036e;
    public static final int line3 = 0x7f0a0370;
    public static final int native_ad_media_layout = 0x7f0a039a;
    public static final int native_ad_title_container = 0x7f0a039e;
    public static final int none = 0x7f0a03a6;
    public static final int normal = 0x7f0a03a7;
    public static final int notification_background = 0x7f0a03a8;
    public static final int notification_main_column = 0x7f0a03a9;
    public static final int notification_main_column_container = 0x7f0a03aa;
    public static final int packed = 0x7f0a03b7;
    public static final int parent = 0x7f0a03ba;
    public static final int percent = 0x7f0a03cc;
    public static final int right = 0x7f0a03f9;
    public static final int right_icon = 0x7f0a03fb;
    public static final int right_side = 0x7f0a03fc;
    public static final int spread = 0x7f0a048b;
    public static final int spread_inside = 0x7f0a048c;
    public static final int start = 0x7f0a04a1;
    /**
     * The eight tag ids take consecutive values, in the string order of their names.
     */
    public static final int tag_accessibility_actions = 0x7f0a04b5;
    public static final int tag_accessibility_clickable_spans = 0x7f0a04b6;
    public static final int tag_accessibility_heading = 0x7f0a04b7;
    public static final int tag_accessibility_pane_title = 0x7f0a04b8;
    public static final int tag_screen_reader_focusable = 0x7f0a04b9;
    public static final int tag_transition_group = 0x7f0a04ba;
    public static final int tag_unhandled_key_event_manager = 0x7f0a04bb;
    public static final int tag_unhandled_key_listeners = 0x7f0a04bc;
    public static final int text = 0x7f0a04bf;
    public static final int text2 = 0x7f0a04c1;
    public static final int time = 0x7f0a04d1;
    public static final int title = 0x7f0a04d8;
    public static final int top = 0x7f0a04e2;
    /**
     * Highest literal in the class; it is also last by name, keeping value order and name order
     * aligned.
     */
    public static final int wrap = 0x7f0a06eb;
}
