/*
 * Holds one public static int per drawable resource name, forming a flat lookup table that callers
 * read by field name, in the style of an Android R nested class. No method computes, loads or
 * checks anything, and each entry stands on its own. Names are listed in alphabetical order. In
 * the shown list each value is larger than the one before it, so the sequence is strictly
 * increasing and every ID is distinct.
 */
package com.scwang.smart.refresh.header.classics;

/**
 * Declared final with a private constructor, so there are no subclasses or instances, and all
 * access is static, as in R$drawable.notification_bg.
 */
public final class R$drawable {

        /**
         * None of these fields is final, so the compiler cannot inline them into callers and they
         * cannot label switch cases; compare them in if/else chains instead. This opening run is
         * contiguous: 0x7f080053 through 0x7f0800a1 covers 79 names, since 0x53 + 78 = 0xa1.
         */
        public static int abc_ab_share_pack_mtrl_alpha = 0x7f080053;
        public static int abc_action_bar_item_background_material = 0x7f080054;
        public static int abc_btn_borderless_material = 0x7f080055;
        public static int abc_btn_check_material = 0x7f080056;
        public static int abc_btn_check_material_anim = 0x7f080057;
        public static int abc_btn_check_to_on_mtrl_000 = 0x7f080058;
        public static int abc_btn_check_to_on_mtrl_015 = 0x7f080059;
        public static int abc_btn_colored_material = 0x7f08005a;
        public static int abc_btn_default_mtrl_shape = 0x7f08005b;
        public static int abc_btn_radio_material = 0x7f08005c;
        public static int abc_btn_radio_material_anim = 0x7f08005d;
        public static int abc_btn_radio_to_on_mtrl_000 = 0x7f08005e;
        public static int abc_btn_radio_to_on_mtrl_015 = 0x7f08005f;
        public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080060;
        public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080061;
        public static int abc_cab_background_internal_bg = 0x7f080062;
        public static int abc_cab_background_top_material = 0x7f080063;
        public static int abc_cab_background_top_mtrl_alpha = 0x7f080064;
        public static int abc_control_background_material = 0x7f080065;
        public static int abc_dialog_material_background = 0x7f080066;
        public static int abc_edit_text_material = 0x7f080067;
        public static int abc_ic_ab_back_material = 0x7f080068;
        public static int abc_ic_arrow_drop_right_black_24dp = 0x7f080069;
        public static int abc_ic_clear_material = 0x7f08006a;
        public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f08006b;
        public static int abc_ic_go_search_api_material = 0x7f08006c;
        public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08006d;
        public static int abc_ic_menu_cut_mtrl_alpha = 0x7f08006e;
        public static int abc_ic_menu_overflow_material = 0x7f08006f;
        public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080070;
        public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080071;
        public static int abc_ic_menu_share_mtrl_alpha = 0x7f080072;
        public static int abc_ic_search_api_material = 0x7f080073;
        public static int abc_ic_voice_search_api_material = 0x7f080074;
        public static int abc_item_background_holo_dark = 0x7f080075;
        public static int abc_item_background_holo_light = 0x7f080076;
        public static int abc_list_divider_material = 0x7f080077;
        public static int abc_list_divider_mtrl_alpha = 0x7f080078;
        public static int abc_list_focused_holo = 0x7f080079;
        public static int abc_list_longpressed_holo = 0x7f08007a;
        public static int abc_list_pressed_holo_dark = 0x7f08007b;
        public static int abc_list_pressed_holo_light = 0x7f08007c;
        public static int abc_list_selector_background_transition_holo_dark = 0x7f08007d;
        public static int abc_list_selector_background_transition_holo_light = 0x7f08007e;
        public static int abc_list_selector_disabled_holo_dark = 0x7f08007f;
        public static int abc_list_selector_disabled_holo_light = 0x7f080080;
        public static int abc_list_selector_holo_dark = 0x7f080081;
        public static int abc_list_selector_holo_light = 0x7f080082;
        public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080083;
        public static int abc_popup_background_mtrl_mult = 0x7f080084;
        public static int abc_ratingbar_indicator_material = 0x7f080085;
        public static int abc_ratingbar_material = 0x7f080086;
        public static int abc_ratingbar_small_material = 0x7f080087;
        public static int abc_scrubber_control_off_mtrl_alpha = 0x7f080088;
        public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080089;
        public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08008a;
        public static int abc_scrubber_primary_mtrl_alpha = 0x7f08008b;
        public static int abc_scrubber_track_mtrl_alpha = 0x7f08008c;
        public static int abc_seekbar_thumb_material = 0x7f08008d;
        public static int abc_seekbar_tick_mark_material = 0x7f08008e;
        public static int abc_seekbar_track_material = 0x7f08008f;
        public static int abc_spinner_mtrl_am_alpha = 0x7f080090;
        public static int abc_spinner_textfield_background_material = 0x7f080091;
        public static int abc_star_black_48dp = 0x7f080092;
        public static int abc_star_half_black_48dp = 0x7f080093;
        public static int abc_switch_thumb_material = 0x7f080094;
        public static int abc_switch_track_mtrl_alpha = 0x7f080095;
        public static int abc_tab_indicator_material = 0x7f080096;
        public static int abc_tab_indicator_mtrl_alpha = 0x7f080097;
        public static int abc_text_cursor_material = 0x7f080098;
        public static int abc_text_select_handle_left_mtrl = 0x7f080099;
        public static int abc_text_select_handle_middle_mtrl = 0x7f08009a;
        public static int abc_text_select_handle_right_mtrl = 0x7f08009b;
        public static int abc_textfield_activated_mtrl_alpha = 0x7f08009c;
        public static int abc_textfield_default_mtrl_alpha = 0x7f08009d;
        public static int abc_textfield_search_activated_mtrl_alpha = 0x7f08009e;
        public static int abc_textfield_search_default_mtrl_alpha = 0x7f08009f;
        public static int abc_textfield_search_material = 0x7f0800a0;
        public static int abc_vector_test = 0x7f0800a1;
        /**
         * First break in the numbering: 0x7f0800a1 is followed by 0x7f0800ad, a step of 12.
         * Neighbouring names therefore do not imply neighbouring values, and an ID must never be
         * computed from another.
         */
        public static int avd_hide_password = 0x7f0800ad;
        public static int avd_show_password = 0x7f0800ae;
        /**
         * Here the step from 0x7f0800ae to 0x7f0800f1 is 67. The eight btn_ entries that follow
         * are consecutive, running from 0xf1 through 0xf8.
         */
        public static int btn_checkbox_checked_mtrl = 0x7f0800f1;
        public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800f2;
        public static int btn_checkbox_unchecked_mtrl = 0x7f0800f3;
        public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800f4;
        public static int btn_radio_off_mtrl = 0x7f0800f5;
        public static int btn_radio_off_to_on_mtrl_animation = 0x7f0800f6;
        public static int btn_radio_on_mtrl = 0x7f0800f7;
        public static int btn_radio_on_to_off_mtrl_animation = 0x7f0800f8;
        /**
         * A jump of 128 from 0x7f0800f8 to 0x7f080178, after which the five design_ names take
         * 0x178 through 0x17c.
         */
        public static int design_fab_background = 0x7f080178;
        public static int design_ic_visibility = 0x7f080179;
        public static int design_ic_visibility_off = 0x7f08017a;
        public static int design_password_eye = 0x7f08017b;
        public static int design_snackbar_background = 0x7f08017c;
        /**
         * Spacing within the ic_ names is uneven: 0x1e7, then 0x1f2 and 0x1f3, then 0x200 to
         * 0x203. Treat each value as opaque.
         */
        public static int ic_arrow_back_black_24 = 0x7f0801e7;
        public static int ic_clear_black_24 = 0x7f0801f2;
        public static int ic_clock_black_24dp = 0x7f0801f3;
        public static int ic_keyboard_black_24dp = 0x7f080200;
        public static int ic_m3_chip_check = 0x7f080201;
        public static int ic_m3_chip_checked_circle = 0x7f080202;
        public static int ic_m3_chip_close = 0x7f080203;
        /**
         * The step from 0x203 to 0x205 skips one value, and the step from 0x208 to 0x20b skips
         * two. Even entries that share a prefix need not have adjacent numbers.
         */
        public static int ic_mtrl_checked_circle = 0x7f080205;
        public static int ic_mtrl_chip_checked_black = 0x7f080206;
        public static int ic_mtrl_chip_checked_circle = 0x7f080207;
        public static int ic_mtrl_chip_close_circle = 0x7f080208;
        public static int ic_search_black_24 = 0x7f08020b;
        /**
         * From 0x7f08025f the values mostly rise in steps of one through the notification entries.
         * Only two single skips break the run, after 0x265 and after 0x2a2.
         */
        public static int m3_avd_hide_password = 0x7f08025f;
        public static int m3_avd_show_password = 0x7f080260;
        public static int m3_bottom_sheet_drag_handle = 0x7f080261;
        public static int m3_password_eye = 0x7f080262;
        public static int m3_popupmenu_background_overlay = 0x7f080263;
        public static int m3_radiobutton_ripple = 0x7f080264;
        public static int m3_selection_control_ripple = 0x7f080265;
        /**
         * Value 0x7f080266 is skipped here: m3_selection_control_ripple is 0x265 and this entry is
         * 0x267.
         */
        public static int m3_tabs_background = 0x7f080267;
        public static int m3_tabs_line_indicator = 0x7f080268;
        public static int m3_tabs_rounded_line_indicator = 0x7f080269;
        public static int m3_tabs_transparent_background = 0x7f08026a;
        public static int material_cursor_drawable = 0x7f08026b;
        public static int material_ic_calendar_black_24dp = 0x7f08026c;
        public static int material_ic_clear_black_24dp = 0x7f08026d;
        public static int material_ic_edit_black_24dp = 0x7f08026e;
        public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f08026f;
        public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f080270;
        public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080271;
        public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f080272;
        public static int material_ic_menu_arrow_down_black_24dp = 0x7f080273;
        public static int material_ic_menu_arrow_up_black_24dp = 0x7f080274;
        /**
         * The long mtrl_ block is consecutive from 0x7f080275 to 0x7f08029a, 38 entries in all,
         * because 0x275 + 37 = 0x29a. An entry's offset from 0x275 can help when reading the
         * table, but code must still use the named field.
         */
        public static int mtrl_bottomsheet_drag_handle = 0x7f080275;
        public static int mtrl_checkbox_button = 0x7f080276;
        public static int mtrl_checkbox_button_checked_unchecked = 0x7f080277;
        public static int mtrl_checkbox_button_icon = 0x7f080278;
        public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080279;
        public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7f08027a;
        public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f08027b;
        public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f08027c;
        public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7f08027d;
        public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f08027e;
        public static int mtrl_checkbox_button_unchecked_checked = 0x7f08027f;
        public static int mtrl_dialog_background = 0x7f080280;
        public static int mtrl_dropdown_arrow = 0x7f080281;
        public static int mtrl_ic_arrow_drop_down = 0x7f080282;
        public static int mtrl_ic_arrow_drop_up = 0x7f080283;
        public static int mtrl_ic_cancel = 0x7f080284;
        public static int mtrl_ic_check_mark = 0x7f080285;
        public static int mtrl_ic_checkbox_checked = 0x7f080286;
        public static int mtrl_ic_checkbox_unchecked = 0x7f080287;
        public static int mtrl_ic_error = 0x7f080288;
        public static int mtrl_ic_indeterminate = 0x7f080289;
        public static int mtrl_navigation_bar_item_background = 0x7f08028a;
        public static int mtrl_popupmenu_background = 0x7f08028b;
        public static int mtrl_popupmenu_background_overlay = 0x7f08028c;
        /**
         * The ten mtrl_switch_thumb names take 0x28d through 0x296, one distinct value each, so
         * choosing among them means picking a field, not doing arithmetic.
         */
        public static int mtrl_switch_thumb = 0x7f08028d;
        public static int mtrl_switch_thumb_checked = 0x7f08028e;
        public static int mtrl_switch_thumb_checked_pressed = 0x7f08028f;
        public static int mtrl_switch_thumb_checked_unchecked = 0x7f080290;
        public static int mtrl_switch_thumb_pressed = 0x7f080291;
        public static int mtrl_switch_thumb_pressed_checked = 0x7f080292;
        public static int mtrl_switch_thumb_pressed_unchecked = 0x7f080293;
        public static int mtrl_switch_thumb_unchecked = 0x7f080294;
        public static int mtrl_switch_thumb_unchecked_checked = 0x7f080295;
        public static int mtrl_switch_thumb_unchecked_pressed = 0x7f080296;
        public static int mtrl_switch_track = 0x7f080297;
        public static int mtrl_switch_track_decoration = 0x7f080298;
        public static int mtrl_tabs_default_indicator = 0x7f080299;
        public static int navigation_empty_icon = 0x7f08029a;
        public static int notification_action_background = 0x7f08029b;
        public static int notification_bg = 0x7f08029c;
        public static int notification_bg_low = 0x7f08029d;
        public static int notification_bg_low_normal = 0x7f08029e;
        public static int notification_bg_low_pressed = 0x7f08029f;
        public static int notification_bg_normal = 0x7f0802a0;
        public static int notification_bg_normal_pressed = 0x7f0802a1;
        public static int notification_icon_background = 0x7f0802a2;
        /**
         * A single skip: notification_icon_background is 0x7f0802a2 and this entry is 0x7f0802a4,
         * so no field of this class holds 0x7f0802a3.
         */
        public static int notification_template_icon_bg = 0x7f0802a4;
        public static int notification_template_icon_low_bg = 0x7f0802a5;
        public static int notification_tile_bg = 0x7f0802a6;
        public static int notify_panel_notification_icon_bg = 0x7f0802a7;
        /**
         * The largest jump in the table: 0x7f0802a7 to 0x7f0805ab, a difference of 0x304, or 772.
         * The last three entries are consecutive and end at 0x7f0805ad, the highest value here.
         */
        public static int test_level_drawable = 0x7f0805ab;
        public static int tooltip_frame_dark = 0x7f0805ac;
        public static int tooltip_frame_light = 0x7f0805ad;

        /**
         * The only constructor, empty and private, so nothing outside the class can instantiate it
         * and the class stays a holder of static fields.
         */
        private R$drawable() {
        }
    }
