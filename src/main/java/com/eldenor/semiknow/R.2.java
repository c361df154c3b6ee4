package com.eldenor.semiknow;

public final class R {

    public static final class dimen {
        //设置系统页面
        public static int about_icon_top = 2131165265;
        public static int about_logo = 2131165266;
        public static int accout_real_name_icon_height = 2131165267;
        public static int accout_real_name_icon_width = 2131165268;
        public static int accout_real_name_text = 2131165269;

        //设备个人信息编辑界面
        public static int add_info_bg = 2131165270;
        public static int add_info_end = 2131165271;
        public static int add_info_icon = 2131165272;
        public static int add_info_item_top = 2131165273;
        public static int add_info_sex = 2131165274;

        public static int add_info_tip_top = 2131165275;
        public static int add_tag_check_height = 2131165276;
        public static int add_tag_check_width = 2131165277;
        //省市区选择卡片大小
        public static int address_city_path_item_line_height = 2131165278;
        public static int address_city_path_item_line_width = 2131165279;
        //编辑地址空格
        public static int address_edit_tip_space = 2131165280;
        public static int address_item_city = 2131165281;
        public static int address_letter_item = 2131165282;

        public static int appeal_edit = 2131165284;
        public static int attention_remind_height = 2131165285;
        public static int attention_up_height = 2131165286;

        public static int big_margin = 2131165287;

        //确认弹窗按钮尺寸
        public static int button_confirm_right_height = 2131165289;
        public static int button_confirm_right_width = 2131165290;

        //综合按钮item大小
        public static int button_item_height = 2131165291;
        public static int button_item_width = 2131165292;

        //订单结算确认按钮
        public static int button_order_confirm = 2131165293;

        public static int card_elevation = 2131165294;
        public static int card_elevation2 = 2131165295;
        public static int card_elevation3 = 2131165296;
        public static int card_radius = 2131165297;
        public static int card_radius2 = 2131165298;
        public static int card_radius3 = 2131165299;
        public static int card_radius4 = 2131165300;

        public static int chat_button_floating_window = 2131165304;
        public static int chat_check = 2131165305;
        public static int chat_check_bottom = 2131165306;
        public static int chat_emoji = 2131165307;
        public static int chat_emoji2 = 2131165308;
        public static int chat_emoji_button_height = 2131165309;
        public static int chat_emoji_button_width = 2131165310;
        public static int chat_emote = 2131165311;
        public static int chat_emote_input_delete = 2131165312;

        //申请助手item高度
        public static int chat_helper_height = 2131165313;
        //申请助手icon大小
        public static int chat_helper_icon = 2131165314;
        //申请助手item宽度
        public static int chat_helper_width = 2131165315;

        public static int chat_input_min = 2131165316;
        public static int chat_item_left = 2131165317;
        public static int chat_list_head_layer = 2131165318;

        public static int chat_lottie = 2131165319;
        public static int chat_notice = 2131165320;
        public static int chat_pic_height = 2131165321;
        public static int chat_pic_width = 2131165322;
        public static int chat_player = 2131165323;
        public static int chat_radius = 2131165324;
        public static int chat_send_height = 2131165325;
        public static int chat_send_width = 2131165326;
        public static int chat_session_corner = 2131165327;
        public static int chat_session_corner2 = 2131165328;
        public static int chat_session_item = 2131165329;
        //文章分享后， 聊天窗口的后缀标签
        public static int chat_share_head = 2131165330;
        public static int chat_share_image_height = 2131165331;
        public static int chat_share_image_width = 2131165332;
        public static int chat_sound_gif_height = 2131165333;
        public static int chat_sound_gif_width = 2131165334;
        public static int chat_tool_icon = 2131165335;
        //聊天顶部搜索输入框
        public static int chat_top_edit = 2131165336;

        public static int chat_video = 2131165337;
        public static int chat_voice_button = 2131165338;
        public static int chat_voice_group_bottom = 2131165339;
        public static int chat_voice_group_head = 2131165340;
        public static int chat_voice_group_top = 2131165341;
        public static int chat_voice_invite_btn_height = 2131165342;
        public static int chat_voice_invite_btn_width = 2131165343;
        public static int chat_voice_invite_custom = 2131165344;
        public static int chat_voice_single_bottom = 2131165345;
        public static int chat_voice_single_head = 2131165346;
        public static int chat_voice_single_top = 2131165347;

        //话题_频道
        public static int circle_channel_item = 2131165348;
        //相册
        public static int circle_course_gird_tab_height = 2131165349;
        public static int circle_course_gird_tab_width = 2131165350;
        public static int circle_course_number_picker = 2131165351;
        public static int circle_course_password_icon = 2131165352;
        public static int circle_course_password_item = 2131165353;
        public static int circle_course_password_line = 2131165354;

        public static int circle_course_password_top1 = 2131165355;
        public static int circle_course_password_top2 = 2131165356;
        public static int circle_course_password_top3 = 2131165357;
        public static int circle_course_radius1 = 2131165358;
        public static int circle_course_radius2 = 2131165359;
        //话题_分享话题页面输入框
        public static int circle_course_share_edit = 2131165360;
        //话题_分享话题页面图标大小
        public static int circle_course_share_icon = 2131165361;
        public static int circle_course_square_bg_image = 2131165362;
        public static int circle_course_square_indicator = 2131165363;
        public static int circle_course_square_spase = 2131165364;
        public static int circle_course_stroke = 2131165365;

        public static int circle_course_tab_mark = 2131165366;
        public static int circle_create_content_edit = 2131165367;
        public static int circle_create_preview_start = 2131165368;
        public static int circle_edit_min_height = 2131165369;
        public static int circle_edit_min_height2 = 2131165370;
        public static int circle_help_release_content_edit = 2131165371;
        public static int circle_help_release_pay_button1 = 2131165372;
        public static int circle_help_release_pay_button2 = 2131165373;
        public static int circle_help_release_pay_height = 2131165374;
        public static int circle_help_release_pay_text_width = 2131165375;
        public static int circle_help_release_result_top = 2131165376;
        public static int circle_help_state1_height = 2131165377;
        public static int circle_help_state1_width = 2131165378;
        public static int circle_help_state2_height = 2131165379;
        public static int circle_help_state2_width = 2131165380;
        public static int circle_help_tools = 2131165381;
        public static int circle_info_edit = 2131165382;
        public static int circle_info_line = 2131165383;
        public static int circle_info_tools = 2131165384;
        public static int circle_info_tools2 = 2131165385;
        public static int circle_manage_question_item_line = 2131165386;

        public static int circle_sideline_edit = 2131165387;
        public static int circle_sideline_hall_filter = 2131165388;
        public static int circle_sideline_hall_image = 2131165389;
        public static int circle_sideline_hall_indicator_height = 2131165390;
        public static int circle_sideline_hall_indicator_width = 2131165391;
        public static int circle_sideline_hall_tag_height = 2131165392;
        public static int circle_sideline_hall_tag_width = 2131165393;
        public static int circle_sideline_hall_title_height = 2131165394;
        public static int circle_sideline_hall_title_width = 2131165395;
        public static int circle_sideline_info_text_height = 2131165396;
        public static int circle_sideline_info_text_width = 2131165397;
        public static int circle_sideline_mine_item_icon_height = 2131165398;
        public static int circle_sideline_mine_item_icon_width = 2131165399;
        public static int circle_sideline_mine_level_height = 2131165400;
        public static int circle_sideline_mine_level_width = 2131165401;
        public static int circle_sideline_mine_tools = 2131165402;
        public static int circle_sideline_refund_image = 2131165403;
        public static int circle_sideline_refund_radius = 2131165404;
        public static int circle_sideline_task_info_line_height = 2131165405;
        public static int circle_sideline_task_info_line_width = 2131165406;
        public static int circle_sideline_task_info_tools_height = 2131165407;
        public static int circle_sideline_task_info_tools_width = 2131165408;
        public static int circle_sideline_task_item_button_height = 2131165409;
        public static int circle_sideline_task_item_button_width = 2131165410;
        public static int circle_square_item_image = 2131165411;
        public static int circle_square_sidebar = 2131165412;

        //话题群聊背景大小
        public static int circle_talk_bg_top = 2131165413;
        public static int circle_talk_indicator_height = 2131165414;
        public static int circle_talk_indicator_width = 2131165415;
        public static int circle_talk_input = 2131165416;

        //话题群聊item头像大小
        public static int circle_talk_item_bottom = 2131165417;
        public static int circle_talk_item_center = 2131165418;
        public static int circle_talk_item_delete = 2131165419;
        public static int circle_talk_item_delete_layer = 2131165420;
        public static int circle_talk_item_mine = 2131165421;
        public static int circle_talk_item_mine_end = 2131165422;
        public static int circle_talk_item_top = 2131165423;
        public static int circle_talk_send = 2131165424;
        public static int circle_talk_tab = 2131165425;

        //话题群聊头像按钮
        public static int circle_talk_tab_icon = 2131165426;
        //发布按钮间隙
        public static int circle_talk_tab_padding = 2131165427;

        public static int circle_verify_edit = 2131165428;
        public static int circle_verify_question_list = 2131165429;
        public static int circle_verify_question_num_item = 2131165430;
        public static int circle_verify_question_result_button = 2131165431;
        public static int circle_verify_question_result_image = 2131165432;
        public static int circle_verify_question_time_height = 2131165433;
        public static int circle_verify_question_time_width = 2131165434;
        public static int code_qr_end_width = 2131165436;
        public static int code_qr_height = 2131165437;
        public static int code_qr_image = 2131165438;
        public static int code_qr_image_layer = 2131165439;
        public static int code_qr_scan = 2131165440;
        public static int code_qr_start_width = 2131165441;
        //回复评论时的间隔
        public static int comment_item_start_group = 2131165442;
        public static int comment_reply_icon = 2131165443;
        //音色item大小
        public static int controller_item = 2131165451;
        public static int controller_release = 2131165452;
        public static int controller_release_bottom = 2131165453;
        public static int controller_release_space = 2131165454;
        public static int controller_release_top = 2131165455;
        //音色样式大小
        public static int controller_translation = 2131165456;

        public static int divider = 2131165510;

        public static int divider_layout = 2131165511;
        //草稿箱图片
        public static int drafts_image_height = 2131165515;

        public static int drafts_image_width = 2131165516;

        public static int fixedSize_big = 2131165520;
        public static int fixedSize_button1 = 2131165521;
        public static int fixedSize_button2 = 2131165522;
        public static int fixedSize_button3 = 2131165523;
        public static int fixedSize_button4 = 2131165524;
        public static int fixedSize_controller = 2131165525;

        public static int fixedSize_font1 = 2131165526;
        public static int fixedSize_font2 = 2131165527;
        public static int fixedSize_font3 = 2131165528;
        public static int fixedSize_large = 2131165529;
        public static int fixedSize_least = 2131165530;
        public static int fixedSize_maximum = 2131165531;
        public static int fixedSize_medium = 2131165532;
        public static int fixedSize_minimum = 2131165533;
        public static int fixedSize_money1 = 2131165534;
        public static int fixedSize_money3 = 2131165535;
        public static int fixedSize_small = 2131165536;
        public static int fixedSize_subtitle = 2131165537;
        public static int fixedSize_tip = 2131165538;
        public static int fixedSize_title = 2131165539;
        public static int font_item = 2131165540;
        public static int font_line = 2131165541;
        public static int friend_head = 2131165542;
        public static int generic_button1 = 2131165543;
        public static int generic_button2 = 2131165544;
        public static int generic_button3 = 2131165545;
        public static int generic_button_shadow = 2131165546;

        //用户头像
        public static int generic_head0 = 2131165547;
        public static int generic_head1 = 2131165548;
        public static int generic_head2 = 2131165549;
        public static int generic_head2_1 = 2131165550;
        public static int generic_head3 = 2131165551;
        public static int generic_head4 = 2131165552;
        public static int generic_head5 = 2131165553;
        public static int generic_head6 = 2131165554;
        public static int generic_head7 = 2131165555;
        public static int generic_icon0 = 2131165556;
        public static int generic_icon1 = 2131165557;
        public static int generic_icon2 = 2131165558;
        public static int generic_icon3 = 2131165559;
        public static int generic_icon4 = 2131165560;
        public static int generic_icon5 = 2131165561;
        public static int generic_icon6 = 2131165562;
        public static int generic_icon7 = 2131165563;
        public static int generic_icon8 = 2131165564;
        public static int generic_item_badge = 2131165565;
        public static int generic_item_badge_corners = 2131165566;
        public static int generic_item_edit = 2131165567;
        public static int generic_item_layout = 2131165568;
        public static int generic_item_layout2 = 2131165569;

        //跳转
        public static int generic_item_navigation = 2131165570;
        public static int generic_item_select = 2131165571;
        //指示标签
        public static int generic_line_indicator_height = 2131165572;
        public static int generic_line_indicator_width = 2131165573;

        public static int generic_mark_icon = 2131165574;
        public static int generic_next_icon = 2131165575;
        public static int generic_next_icon2 = 2131165576;
        public static int generic_over10 = 2131165577;

        public static int generic_over15 = 2131165578;
        public static int generic_over16 = 2131165579;
        public static int generic_over2 = 2131165580;
        public static int generic_over20 = 2131165581;
        public static int generic_over3 = 2131165582;
        public static int generic_over40 = 2131165583;

        public static int generic_over5 = 2131165584;
        public static int generic_over6 = 2131165585;
        public static int generic_over8 = 2131165586;
        public static int generic_pop_item = 2131165587;
        public static int generic_search_icon = 2131165588;
        public static int generic_selected_icon = 2131165589;

        //空白页, 入场
        public static int generic_translation = 2131165590;
        public static int group_create_btn = 2131165591;
        public static int group_create_head = 2131165592;
        public static int group_img_grid = 2131165593;
        public static int group_manage_add = 2131165594;
        public static int group_manage_head = 2131165595;
        public static int group_manage_select_height = 2131165596;
        public static int group_manage_select_width = 2131165597;
        //群列表展示宽度
        public static int group_max_width = 2131165598;
        public static int group_notice_edit = 2131165599;
        public static int group_notice_head = 2131165600;
        public static int group_set_btn = 2131165601;
        public static int help_item_start = 2131165602;
        public static int history_del = 2131165610;
        public static int home_page_bg_image = 2131165611;
        public static int home_page_bg_space = 2131165612;
        public static int home_page_button_height = 2131165613;
        public static int home_page_button_width = 2131165614;
        //广场-顶部图标大小
        public static int home_page_head_top1 = 2131165615;
        public static int home_page_head_top2 = 2131165616;

        public static int huge_margin = 2131165617;
        public static int icon_margin = 2131165618;
        public static int identity_bg_item = 2131165619;
        public static int identity_bottom = 2131165620;
        public static int identity_home_height = 2131165621;
        public static int identity_home_none_height = 2131165622;
        public static int identity_home_none_width = 2131165623;
        public static int identity_home_width = 2131165624;
        public static int identity_icon_big_height = 2131165625;
        public static int identity_icon_big_width = 2131165626;
        public static int identity_icon_small_height = 2131165627;
        public static int identity_icon_small_layer = 2131165628;
        public static int identity_icon_small_width = 2131165629;
        public static int identity_post_height = 2131165630;
        public static int identity_post_width = 2131165631;
        public static int identity_top = 2131165632;

        public static int image_grid_up_image3 = 2131165633;
        public static int image_grid_up_item = 2131165634;

        //邀请按钮
        public static int invitation_btn = 2131165635;
        public static int invitation_icon = 2131165636;
        public static int invitation_top = 2131165637;
        public static int item_friend = 2131165638;
        public static int item_group_user = 2131165639;
        public static int item_message_dot = 2131165640;
        public static int large_margin = 2131165644;
        public static int least_margin = 2131165645;
        //点赞收藏弹窗，消息界面图标大小
        public static int letter_message_icon = 2131165646;
        public static int letter_message_no_search = 2131165647;
        public static int letter_no_list_height = 2131165648;
        public static int letter_no_list_width = 2131165649;
        public static int letter_remind_badge = 2131165650;

        //消息右侧标签大小
        public static int letter_remind_badge_height = 2131165651;
        public static int letter_remind_badge_start = 2131165652;
        public static int letter_remind_badge_width = 2131165653;
        //广场-头部等级
        public static int level_home_height = 2131165654;
        public static int level_home_width = 2131165655;
        //动态-头部等级
        public static int level_post_height = 2131165656;
        public static int level_post_width = 2131165657;
        public static int line = 2131165658;

        public static int lineSpacing1 = 2131165659;
        public static int lineSpacing2 = 2131165660;
        public static int lineSpacing3 = 2131165661;
        public static int line_tab = 2131165662;
        public static int live_search_icon = 2131165663;
        public static int loading_height = 2131165664;
        public static int loading_img = 2131165665;
        public static int loading_width = 2131165666;
        public static int login_code_tip_top = 2131165667;
        public static int login_edit_icon = 2131165668;
        public static int login_icon = 2131165669;

        public static int login_phone_icon_top = 2131165670;
        public static int login_phone_tip_top = 2131165671;
        public static int login_power_start = 2131165672;
        public static int login_wechat = 2131165673;
        public static int login_wechat_tip_top = 2131165674;
        //搜索
        public static int main_search_item = 2131166289;
        public static int margin_12dp = 2131166290;
        public static int margin_25dp = 2131166291;
        public static int margin_2dp = 2131166292;
        public static int margin_35dp = 2131166293;
        public static int margin_4dp = 2131166294;
        public static int margin_6dp = 2131166295;
        //四周间隔
        public static int margin_8dp = 2131166296;
        public static int maximum_margin = 2131166335;
        public static int medium_margin = 2131166336;
        public static int message_info_img = 2131166337;
        //个人信息页面用户头像大小
        public static int mine_info_head = 2131166338;
        public static int mine_info_head_outer = 2131166339;
        public static int none_icon = 2131166537;
        public static int none_intent = 2131166538;
        public static int none_mode_button_height = 2131166539;
        public static int none_mode_button_width = 2131166540;
        public static int none_mode_icon = 2131166541;
        public static int none_mode_icon_height = 2131166542;
        public static int none_mode_icon_width = 2131166543;
        public static int none_mode_top = 2131166544;
        public static int none_mode_top1 = 2131166545;
        public static int none_mode_top2 = 2131166546;
        public static int none_mode_top3 = 2131166547;
        public static int notice_no_height = 2131166548;
        public static int notice_no_width = 2131166549;
        public static int page_mine_head = 2131166565;
        public static int page_mine_head_layer = 2131166566;
        public static int page_mine_points_mark_height = 2131166567;
        public static int page_mine_points_mark_width = 2131166568;
        public static int page_mine_remind_icon = 2131166569;
        public static int pay_btn = 2131166570;

        public static int pay_fail_height = 2131166571;
        public static int pay_fail_width = 2131166572;
        public static int pay_result_top = 2131166573;
        public static int pay_select_icon = 2131166574;
        public static int pay_success = 2131166575;
        public static int pay_wx_icon_height = 2131166576;
        public static int pay_wx_icon_width = 2131166577;
        public static int pay_wx_recommend_height = 2131166578;
        public static int pay_wx_recommend_width = 2131166579;
        public static int pay_zfb_icon_height = 2131166580;
        public static int pay_zfb_icon_width = 2131166581;
        public static int pay_zfb_recommend_height = 2131166582;
        public static int pay_zfb_recommend_width = 2131166583;
        public static int png_points_task_icon = 2131166586;

        public static int png_pop_version_scrollView_height_max = 2131166587;

        //积分百科、版本详情公用的弹出界面高度
        public static int png_pop_version_scrollView_height_min = 2131166588;
        public static int points_history_height = 2131166589;
        public static int points_history_icon_height = 2131166590;
        public static int points_history_icon_width = 2131166591;
        public static int points_history_line_width = 2131166592;
        public static int points_history_tip_height = 2131166593;
        public static int points_history_tip_width = 2131166594;
        public static int points_item_radius = 2131166595;
        public static int points_mall_item_button_height = 2131166596;
        public static int points_mall_item_button_width = 2131166597;
        public static int points_mall_item_image_bottom = 2131166598;
        public static int points_mall_item_image_top = 2131166599;

        //平台商店
        public static int points_mall_marquee = 2131166600;
        public static int points_mall_space = 2131166601;

        //确认页面的按钮大小
        public static int points_order_confirm_button = 2131166602;
        public static int points_order_confirm_item_image = 2131166603;
        public static int points_reward_item_button_height = 2131166604;
        public static int points_reward_item_button_width = 2131166605;
        public static int points_reward_item_image = 2131166606;
        public static int points_reward_line_height = 2131166607;
        public static int points_reward_line_width = 2131166608;
        public static int points_task_item_height = 2131166609;
        public static int points_task_item_width = 2131166610;

        //任务领取按钮
        public static int points_task_redeem_height = 2131166611;
        public static int points_task_redeem_width = 2131166612;
        public static int points_task_space = 2131166613;
        public static int points_task_title_height = 2131166614;
        public static int points_task_title_width = 2131166615;
        public static int pop_address_city_select = 2131166616;
        public static int pop_bottom_pop_maxHeight = 2131166617;
        public static int pop_circle_help_release_entry_bottom1 = 2131166618;
        public static int pop_circle_help_release_entry_bottom2 = 2131166619;
        public static int pop_circle_help_release_entry_bottom3 = 2131166620;
        public static int pop_circle_help_release_entry_icon = 2131166621;

        public static int pop_circle_sideline_hall_filter_flexboxLayout = 2131166622;
        public static int pop_circle_sideline_hall_filter_gridLayout = 2131166623;
        public static int pop_circle_sideline_info_notice = 2131166624;

        public static int pop_confirm_again_button = 2131166625;
        public static int pop_identity_button_height = 2131166626;
        public static int pop_identity_button_width = 2131166627;
        public static int pop_identity_top = 2131166628;
        public static int pop_identity_top2 = 2131166629;
        public static int pop_item = 2131166630;
        public static int pop_letter_item = 2131166631;
        public static int pop_message_btn = 2131166632;
        public static int pop_message_head = 2131166633;
        public static int pop_message_text = 2131166634;

        public static int pop_password_send_icon = 2131166635;
        public static int pop_password_send_item = 2131166636;
        public static int pop_password_send_line = 2131166637;
        public static int pop_password_send_top = 2131166638;
        public static int pop_pay_number_height = 2131166639;
        public static int pop_pay_number_width = 2131166640;
        public static int pop_points_mall_icon_height = 2131166641;
        public static int pop_points_mall_icon_width = 2131166642;
        public static int pop_points_mall_num = 2131166643;
        public static int pop_points_mall_tip_height = 2131166644;
        public static int pop_points_mall_tip_width = 2131166645;
        public static int pop_points_mall_warn = 2131166646;
        public static int pop_pop_tool_thumb = 2131166647;
        public static int pop_post_feedback_height = 2131166648;
        public static int pop_post_feedback_item = 2131166649;
        public static int pop_post_feedback_width = 2131166650;
        public static int pop_post_info_tool_icon = 2131166651;
        public static int pop_post_share_item = 2131166652;
        public static int pop_post_up_height = 2131166653;
        public static int pop_post_up_thumb_height = 2131166654;

        public static int pop_post_up_thumb_width = 2131166655;
        public static int pop_post_warn_btn_height = 2131166656;
        public static int pop_post_warn_btn_width = 2131166657;
        public static int pop_release_entry_bottom = 2131166658;
        //创建话题弹框的图标
        public static int pop_release_entry_icon = 2131166659;
        //创建文章、动态的弹框
        public static int pop_release_entry_top = 2131166660;
        //创建话题的弹框
        public static int pop_release_select_item = 2131166661;
        //点赞的svg的tip大小
        public static int pop_replay_img = 2131166662;
        public static int pop_signin_close = 2131166663;
        public static int pop_signin_height = 2131166664;
        public static int pop_signin_line = 2131166665;
        public static int pop_signin_text = 2131166666;
        public static int pop_signin_width = 2131166667;

        //版本详情页面
        public static int pop_version_bg_top = 2131166668;
        public static int pop_version_content_top = 2131166669;
        public static int pop_version_height = 2131166670;
        public static int pop_version_left_height = 2131166671;
        public static int pop_version_left_width = 2131166672;
        public static int pop_version_right_height = 2131166673;
        public static int pop_version_right_width = 2131166674;
        public static int pop_version_tip_height = 2131166675;
        public static int pop_version_tip_width = 2131166676;
        public static int pop_version_top_icon = 2131166677;
        public static int pop_wechat_bing_corner_radius = 2131166678;
        public static int pop_wechat_bing_icon_height = 2131166679;
        public static int pop_wechat_bing_icon_width = 2131166680;
        public static int post_bottom = 2131166681;
        public static int post_hotspot_bg_image = 2131166682;
        public static int post_hotspot_bg_spase = 2131166683;
        public static int post_info_follow_height = 2131166684;
        public static int post_info_follow_width = 2131166685;
        public static int post_info_likes_lottie = 2131166686;
        public static int post_info_lunbo = 2131166687;
        //动态编辑器的高度
        public static int post_info_minHeight = 2131166688;
        public static int post_info_none_height = 2131166689;
        public static int post_info_none_width = 2131166690;
        public static int post_info_replay = 2131166691;
        public static int post_item_base_title = 2131166692;
        public static int post_item_image = 2131166693;
        public static int post_item_image2 = 2131166694;
        public static int post_margin = 2131166695;
        public static int post_release_tool = 2131166696;
        public static int privacy_login = 2131166697;

        //回复小回复推荐
        public static int recommment_height = 2131166698;
        public static int recommment_width = 2131166699;
        public static int release_image_item = 2131166700;
        public static int release_image_margin = 2131166701;
        public static int release_post_edit = 2131166702;
        public static int release_post_item = 2131166703;
        public static int remind_circle_small = 2131166704;
        //聊天界面回复消息默认模式
        public static int replay_remind_check = 2131166705;
        public static int replay_remind_head = 2131166706;
        //举报输入框
        public static int report_edit = 2131166707;
        //二维码相册图标
        public static int scan_code_album = 2131166708;
        public static int search_button_height = 2131166709;
        public static int search_button_width = 2131166710;
        public static int search_input_end = 2131166711;
        public static int search_item_content = 2131166712;

        public static int search_no_height = 2131166713;
        public static int search_no_width = 2131166714;
        //FlexboxLayout行间隔
        public static int search_remind_line_height = 2131166715;
        public static int search_remind_line_width = 2131166716;
        //搜索结果指示标签
        public static int search_tab_indicator_height = 2131166717;
        public static int search_tab_indicator_width = 2131166718;
        public static int setting_head = 2131166720;
        public static int setting_head_layer = 2131166721;
        public static int signin_day_top_bottom_height = 2131166722;
        public static int signin_day_top_bottom_width = 2131166723;
        public static int signin_exp_progress = 2131166724;
        public static int signin_exp_thumb = 2131166725;
        public static int signin_exp_thumb_offset = 2131166726;
        //签到任务指示标签
        public static int signin_indicator_height = 2131166727;
        public static int signin_indicator_width = 2131166728;
        public static int signin_item = 2131166729;
        public static int signin_level_height = 2131166730;
        public static int signin_level_icon_height = 2131166731;
        public static int signin_level_icon_width = 2131166732;
        public static int signin_level_width = 2131166733;
        public static int signin_line_height = 2131166734;
        public static int signin_line_width = 2131166735;
        public static int signin_signin_button_height = 2131166736;
        public static int signin_signin_button_width = 2131166737;
        //任务领取按钮大小
        public static int signin_task_button_height = 2131166738;
        public static int signin_task_button_width = 2131166739;
        //积分消耗
        public static int signin_tip_height = 2131166740;
        public static int signin_tip_width = 2131166741;
        public static int small_margin = 2131166745;
        public static int switch_constraint_corners = 2131166746;
        public static int switch_constraint_height = 2131166747;
        public static int switch_constraint_width = 2131166748;
        public static int tabLayout_item_height = 2131166749;
        public static int tabLayout_item_height2 = 2131166750;
        public static int tabLayout_item_width = 2131166751;
        public static int teenager_base_icon_height = 2131166752;
        public static int teenager_base_icon_width = 2131166753;
        public static int teenager_offline_icon_bottom = 2131166754;
        public static int teenager_offline_number_padding1 = 2131166755;
        public static int teenager_offline_number_padding2 = 2131166756;
        public static int teenager_offline_top = 2131166757;
        public static int teenager_open_enter_icon_top_height = 2131166758;
        public static int teenager_open_enter_icon_top_width = 2131166759;
        public static int teenager_password_check_icon = 2131166760;
        public static int teenager_password_check_top = 2131166761;

        //零时
        public static int temp_margin = 2131166762;
        public static int tools_emoji_item = 2131166763;
        public static int topBar_height = 2131166772;
        //状态栏额外高度图片
        public static int topBar_image = 2131166773;
        //状态栏额外间隔
        public static int topBar_padding = 2131166774;
        public static int updata_fabu_height = 2131166797;
        public static int updata_fabu_width = 2131166798;
        public static int upload_view_item = 2131166799;
        public static int upload_view_top = 2131166800;
        public static int view_badge_dot_radius = 2131166803;
        public static int view_badge_icon_size = 2131166804;
        public static int view_badge_text_padding_horizontal = 2131166805;
        public static int view_badge_text_padding_vertical = 2131166806;
        public static int view_badge_text_size = 2131166807;
        //课表背景大小
        public static int view_course_girdDayItem = 2131166808;
        public static int view_course_girdTimeItem = 2131166809;
        public static int view_course_lineSpacing1 = 2131166810;
        public static int view_course_lineSpacing2 = 2131166811;
        public static int view_course_lineSpacing3 = 2131166812;
        public static int view_edit_code_size = 2131166813;
        public static int view_tab_layout_indicator_height = 2131166814;
        public static int view_tab_layout_indicator_width = 2131166815;
        public static int view_time_picker = 2131166816;

        private dimen() {}
    }
}
