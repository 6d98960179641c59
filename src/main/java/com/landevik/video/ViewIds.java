package com.landevik.video;

import com.video.charming.R;

/**
 * View ids under the names the code looks them up by; each equals the R.id of the same name.
 */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int baby_recycler_view = R.id.baby_recycler_view;
    public static final int baby_viewpager = R.id.baby_viewpager;
    public static final int back_icon = R.id.back_icon;
    public static final int banner_vip = R.id.banner_vip;
    public static final int card_ll_1 = R.id.card_ll_1;
    public static final int card_ll_2 = R.id.card_ll_2;
    public static final int card_ll_3 = R.id.card_ll_3;
    public static final int change_profile_icon = R.id.change_profile_icon;
    public static final int charm_guide = R.id.charm_guide;
    public static final int charm_guide_btn = R.id.charm_guide_btn;
    public static final int chat_empty_view = R.id.chat_empty_view;
    public static final int chat_viewpager = R.id.chat_viewpager;
    public static final int cl_tool_bar = R.id.cl_tool_bar;
    public static final int close_btn = R.id.close_btn;
    public static final int common_toolbar_back = R.id.common_toolbar_back;
    public static final int common_toolbar_title = R.id.common_toolbar_title;
    public static final int common_toolbar_title_called = R.id.common_toolbar_title_called;
    public static final int container = R.id.container;
    public static final int conversation_edt = R.id.conversation_edt;
    public static final int conversation_emoji = R.id.conversation_emoji;
    public static final int conversation_gift = R.id.conversation_gift;
    public static final int conversation_list_rc = R.id.conversation_list_rc;
    public static final int conversation_send = R.id.conversation_send;
    public static final int conversation_video = R.id.conversation_video;
    public static final int exclusion_button = R.id.exclusion_button;
    public static final int faq = R.id.faq;
    public static final int feedback = R.id.feedback;
    public static final int flayout_large_container = R.id.flayout_large_container;
    public static final int flayout_small_container = R.id.flayout_small_container;
    public static final int free_message = R.id.free_message;
    public static final int ic_boost_me = R.id.ic_boost_me;
    public static final int imv_chat = R.id.imv_chat;
    public static final int imv_cover = R.id.imv_cover;
    public static final int imv_like = R.id.imv_like;
    public static final int imv_play = R.id.imv_play;
    public static final int imv_video = R.id.imv_video;
    public static final int iv_baby_boost = R.id.iv_baby_boost;
    public static final int iv_back_rank = R.id.iv_back_rank;
    public static final int layout_edit = R.id.layout_edit;
    public static final int llayout_action = R.id.llayout_action;
    public static final int match_button = R.id.match_button;
    public static final int panel_root = R.id.panel_root;
    public static final int point = R.id.point;
    public static final int profile_image = R.id.profile_image;
    public static final int progress_bar = R.id.progress_bar;
    public static final int refresh_layout = R.id.refresh_layout;
    public static final int reply_and_ask_btn = R.id.reply_and_ask_btn;
    public static final int reply_and_ask_tv = R.id.reply_and_ask_tv;
    public static final int rl_emotion = R.id.rl_emotion;
    public static final int rl_gift = R.id.rl_gift;
    public static final int rsflayout_container = R.id.rsflayout_container;
    public static final int rv_chat_list = R.id.rv_chat_list;
    public static final int sdv_avatar = R.id.sdv_avatar;
    public static final int send_btn_tv = R.id.send_btn_tv;
    public static final int setting = R.id.setting;
    public static final int sign_in_entrance = R.id.sign_in_entrance;
    public static final int srflayout = R.id.srflayout;
    public static final int success = R.id.success;
    public static final int swipe_chat = R.id.swipe_chat;
    public static final int title_layout = R.id.title_layout;
    public static final int top_tip = R.id.top_tip;
    public static final int tv_country_age = R.id.tv_country_age;
    public static final int tv_empty = R.id.tv_empty;
    public static final int tv_name = R.id.tv_name;
    public static final int tv_status = R.id.tv_status;
    public static final int tv_tab_daily = R.id.tv_tab_daily;
    public static final int tv_tab_weekly = R.id.tv_tab_weekly;
    public static final int txtureview = R.id.txtureview;
    public static final int user_id = R.id.user_id;
    public static final int user_name = R.id.user_name;
    public static final int userid_login_button = R.id.userid_login_button;
    public static final int viewPager = R.id.viewPager;
    public static final int vip_tip_icon = R.id.vip_tip_icon;
    public static final int vp_ranking = R.id.vp_ranking;
    public static final int vpager = R.id.vpager;
    public static final int wallet_layout = R.id.wallet_layout;
}
