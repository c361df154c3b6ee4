package com.eldenor.semiknow;

/**
 * Resource IDs for Semiknow.
 */
public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int actionsheet_dialog_in = 2130771980;
        public static int actionsheet_dialog_out = 2130771981;
        public static int anim_in = 2130771985;
        public static int anim_out = 2130771986;
        public static int cycle_interpolator = 2130771999;
        public static int shake_animation = 2130772036;
        public static int visible_anim = 2130772041;
    }

    public static final class array {
        private array() {}

        public static int post_tips = 2130903045;
    }

    public static final class attr {
        private attr() {}

        public static int canLeftSwipe = 2130968743;
        public static int canRightSwipe = 2130968744;
        public static int contentView = 2130968946;
        public static int fixedSize_big = 2130969127;
        public static int fixedSize_large = 2130969128;
        public static int fixedSize_least = 2130969129;
        public static int fixedSize_maximum = 2130969130;
        public static int fixedSize_medium = 2130969131;
        public static int fixedSize_minimum = 2130969132;
        public static int fixedSize_small = 2130969133;
        public static int fraction = 2130969188;
        public static int leftMenuView = 2130969444;
        public static int linearLayout_gradientColorEnd = 2130969451;
        public static int linearLayout_gradientColorStart = 2130969452;
        public static int linearLayout_gradientOrientation = 2130969453;
        public static int linearLayout_isGradient = 2130969454;
        public static int linearLayout_solidColor = 2130969455;
        public static int linearLayout_strokeColor = 2130969456;
        public static int linearLayout_strokeWidth = 2130969457;
        public static int rightMenuView = 2130969791;
        public static int textView_solidColor = 2130970118;
        public static int topBar_background = 2130970179;
        public static int topbar_divider = 2130970181;
        public static int topbar_subtitle = 2130970182;
        public static int topbar_subtitleIcon = 2130970183;
        public static int topbar_tint_mode = 2130970184;
        public static int topbar_title = 2130970185;
    }

    public static final class color {
        private color() {}

        public static int accout_bound = 2131099682;
        public static int accout_code = 2131099683;
        public static int address_item_tip = 2131099684;
        public static int agreement = 2131099685;
        public static int attention_remind = 2131099688;
        public static int black = 2131099693;
        public static int black_final = 2131099694;
        public static int card_shadowColor = 2131099707;
        public static int card_shadowColor2 = 2131099708;
        public static int card_shadowColor3 = 2131099709;
        public static int chat_helper_line = 2131099714;
        public static int chat_history_tab = 2131099715;
        public static int chat_name = 2131099716;
        public static int chat_notice = 2131099717;
        public static int chat_pinned = 2131099718;
        public static int chat_rich_color = 2131099719;
        public static int chat_session_bg = 2131099720;
        public static int chat_share_title = 2131099721;
        public static int chat_video_progress_normal = 2131099722;
        public static int chat_video_progress_pressed = 2131099723;
        public static int circle_channel_manage_locked = 2131099724;
        public static int circle_course_alpha_bg = 2131099725;
        public static int circle_course_alpha_divider = 2131099726;
        public static int circle_course_create_warn = 2131099727;
        public static int circle_course_share_add = 2131099728;
        public static int circle_course_square_bg = 2131099729;
        public static int circle_course_square_tag1 = 2131099730;
        public static int circle_course_square_tag2 = 2131099731;
        public static int circle_course_square_tag3 = 2131099732;
        public static int circle_course_square_tag4 = 2131099733;
        public static int circle_course_square_tag5 = 2131099734;
        public static int circle_course_square_tag6 = 2131099735;
        public static int circle_info_remind = 2131099736;
        public static int circle_manage_channel_edit_tip = 2131099737;
        public static int circle_manage_question_item_line = 2131099738;
        public static int circle_sideline_bg = 2131099739;
        public static int circle_sideline_hall_title = 2131099740;
        public static int circle_sideline_mine_mark1 = 2131099741;
        public static int circle_sideline_mine_mark2 = 2131099742;
        public static int circle_sideline_task_info_tip1 = 2131099743;
        public static int circle_sideline_task_info_tip2 = 2131099744;
        public static int circle_sideline_task_info_tip3 = 2131099745;
        public static int circle_sideline_task_state1 = 2131099746;
        public static int circle_sideline_task_state2 = 2131099747;
        public static int circle_sideline_task_state3 = 2131099748;
        public static int circle_sideline_task_state4 = 2131099749;
        public static int circle_talk_item_bg = 2131099750;
        public static int circle_talk_item_line = 2131099751;
        public static int circle_talk_item_num_normal = 2131099752;
        public static int circle_talk_remind = 2131099753;
        public static int circle_tools_course_square_tip = 2131099754;
        public static int circle_verify_question_tip = 2131099755;
        public static int code_qr_scan = 2131099756;
        public static int colorAccent = 2131099757;
        public static int container_bg = 2131099758;
        public static int container_bg2 = 2131099759;
        public static int container_divider = 2131099760;
        public static int controller_navigation = 2131099761;
        public static int controller_textcolor_normal = 2131099762;
        public static int controller_textcolor_pressed = 2131099763;
        public static int cursor_handle_color = 2131099764;
        public static int cursor_selected_blue = 2131099765;
        public static int divider = 2131099811;
        public static int drawable_bg_privacy_show = 2131099812;
        public static int drawable_bg_search_contacts_history = 2131099813;
        public static int drawable_bg_session_quote = 2131099814;
        public static int drawable_bg_session_share_above = 2131099815;
        public static int drawable_bg_session_share_below = 2131099816;
        public static int drawable_bg_session_system = 2131099817;
        public static int drawable_bg_session_txt_left = 2131099818;
        public static int drawable_button_chat_emoji_delete = 2131099819;
        public static int drawable_button_circle_talk = 2131099820;
        public static int drawable_button_dialog_permission_cancel_solid = 2131099821;
        public static int drawable_button_dialog_permission_cancel_stroke = 2131099822;
        public static int drawable_button_hotspot_post_likes_solid = 2131099823;
        public static int drawable_button_hotspot_post_likes_stroke = 2131099824;
        public static int drawable_button_item = 2131099825;
        public static int drawable_button_login = 2131099826;
        public static int drawable_button_pop_confirm_again = 2131099827;
        public static int drawable_button_pop_pay = 2131099828;
        public static int drawable_button_pop_post_feedback = 2131099829;
        public static int drawable_button_privacy_black = 2131099830;
        public static int drawable_button_talk_mine = 2131099831;
        public static int drawable_edit_accout_solid = 2131099832;
        public static int drawable_edit_accout_stroke = 2131099833;
        public static int drawable_edit_chat_input_solid = 2131099834;
        public static int drawable_edit_chat_input_stroke = 2131099835;
        public static int drawable_edit_comment_dialog = 2131099836;
        public static int drawable_edit_controller_search_solid = 2131099837;
        public static int drawable_edit_controller_search_stroke = 2131099838;
        public static int drawable_edit_generic_stroke_solid = 2131099839;
        public static int drawable_edit_generic_stroke_stroke = 2131099840;
        public static int drawable_edit_login = 2131099841;
        public static int drawable_edit_post_comment = 2131099842;
        public static int drawable_icon_next_setting = 2131099843;
        public static int drawable_pop_release_entry_end = 2131099844;
        public static int drawable_pop_release_entry_start = 2131099845;
        public static int drawable_radio_search = 2131099846;
        public static int drawable_shape_circle_course_password_solid = 2131099847;
        public static int drawable_shape_circle_course_password_stroke = 2131099848;
        public static int drawable_shape_pop_password_send_solid = 2131099849;
        public static int drawable_shape_pop_password_send_stroke = 2131099850;
        public static int drawable_shape_pop_signin_line = 2131099851;
        public static int drawable_shape_post_item_circle = 2131099852;
        public static int drawable_shape_post_release_item = 2131099853;
        public static int drawable_shape_post_release_tag = 2131099854;
        public static int fontColor_black1 = 2131099860;
        public static int fontColor_black2 = 2131099861;
        public static int fontColor_black3 = 2131099862;
        public static int fontColor_white = 2131099863;
        public static int font_line = 2131099864;
        public static int fragment_tab_line_top = 2131099867;
        public static int friend_item_follow = 2131099868;
        public static int generic_button_delete_normal_gradient_end = 2131099869;
        public static int generic_button_delete_normal_gradient_start = 2131099870;
        public static int generic_button_delete_press_gradient_end = 2131099871;
        public static int generic_button_delete_press_gradient_start = 2131099872;
        public static int generic_button_normal_gradient_end = 2131099873;
        public static int generic_button_normal_gradient_end_row = 2131099874;
        public static int generic_button_normal_gradient_start = 2131099875;
        public static int generic_button_normal_gradient_start_row = 2131099876;
        public static int generic_button_pressed = 2131099877;
        public static int generic_button_pressed2 = 2131099878;
        public static int generic_button_textColor_normal = 2131099879;
        public static int generic_button_textColor_pressed = 2131099880;
        public static int generic_confirm_right = 2131099881;
        public static int generic_friend_remind = 2131099882;
        public static int generic_night_mode1 = 2131099883;
        public static int generic_night_mode2 = 2131099884;
        public static int generic_night_mode3 = 2131099885;
        public static int generic_night_mode4 = 2131099886;
        public static int generic_theme = 2131099887;
        public static int group_create_normal = 2131099888;
        public static int group_create_pressed = 2131099889;
        public static int group_info_btn = 2131099890;
        public static int group_manage_bg = 2131099891;
        public static int group_set_quit = 2131099892;
        public static int group_set_report = 2131099893;
        public static int group_user_owner = 2131099894;
        public static int home_page_tip = 2131099898;
        public static int identity_content = 2131099899;
        public static int login_code = 2131099900;
        public static int points_history_bg = 2131100732;
        public static int points_task_redeem = 2131100733;
        public static int points_task_spannable = 2131100734;
        public static int points_task_tip = 2131100735;
        public static int points_task_tip2 = 2131100736;
        public static int poop_release_tag_check = 2131100737;
        public static int pop_identity_bg = 2131100738;
        public static int pop_msg_tool_bg = 2131100739;
        public static int pop_password_send_content = 2131100740;
        public static int pop_points_mall_num1 = 2131100741;
        public static int pop_points_mall_num2 = 2131100742;
        public static int pop_release_select_post = 2131100743;
        public static int pop_signin_title = 2131100744;
        public static int pop_version = 2131100745;
        public static int pop_version_new = 2131100746;
        public static int pop_version_version = 2131100747;
        public static int post_comment_tip = 2131100748;
        public static int post_hotspot_bg = 2131100749;
        public static int post_hotspot_tip = 2131100750;
        public static int post_info_item_pay = 2131100751;
        public static int post_info_none = 2131100752;
        public static int post_item_base_title_bg = 2131100753;
        public static int post_item_base_title_next = 2131100754;
        public static int post_item_circle = 2131100755;
        public static int post_item_grid_more = 2131100756;
        public static int post_tag = 2131100757;
        public static int post_up_line = 2131100758;
        public static int post_warn = 2131100759;
        public static int radio_circle = 2131100814;
        public static int release_shadow = 2131100815;
        public static int report_tip = 2131100816;
        public static int search_bg_change = 2131100819;
        public static int search_find_one = 2131100820;
        public static int search_find_three = 2131100821;
        public static int search_find_two = 2131100822;
        public static int search_hotspot = 2131100823;
        public static int selector_text_circle_sideline_hall_filter = 2131100828;
        public static int setting_button1 = 2131100829;
        public static int setting_button2 = 2131100830;
        public static int setting_button3 = 2131100831;
        public static int shape_bg = 2131100832;
        public static int signin_day_content = 2131100833;
        public static int signin_day_item_end1 = 2131100834;
        public static int signin_day_item_end2 = 2131100835;
        public static int signin_day_item_end3 = 2131100836;
        public static int signin_day_item_start1 = 2131100837;
        public static int signin_day_item_start2 = 2131100838;
        public static int signin_day_item_start3 = 2131100839;
        public static int signin_day_top_bottom = 2131100840;
        public static int signin_level_tip1 = 2131100841;
        public static int signin_level_tip2 = 2131100842;
        public static int signin_level_tip3 = 2131100843;
        public static int signin_level_tip4 = 2131100844;
        public static int signin_level_tip5 = 2131100845;
        public static int signin_level_tip6 = 2131100846;
        public static int signin_level_tip7 = 2131100847;
        public static int signin_task = 2131100848;
        public static int teenager_offline_setting = 2131100858;
        public static int teenager_open_enter_tip = 2131100859;
        public static int teenager_password_check_cover = 2131100860;
        public static int teenager_password_check_remind = 2131100861;
        public static int teenager_post_line = 2131100862;
        public static int teenager_post_tip = 2131100863;
        public static int topBar_background = 2131100866;
        public static int topBar_subtitle1 = 2131100867;
        public static int topBar_subtitle2 = 2131100868;
        public static int topBar_title = 2131100869;
        public static int transparent = 2131100870;
        public static int warn = 2131100899;
        public static int white = 2131100900;
        public static int white_final = 2131100901;
    }

    public static final class font {
        private font() {}

        public static int dingtalk_jinbuti = 2131296256;
    }
}
