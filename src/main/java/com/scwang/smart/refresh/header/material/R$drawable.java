/*
 * Holds integer identifiers for drawable resources as public static fields, grouped by name prefix
 * and listed in alphabetical order, with values that rise in that same order. Callers pass a
 * field's value wherever a drawable identifier is expected instead of writing the number directly.
 * The fields are not final, so each use reads the field's value at run time rather than a constant
 * copied in at compile time. The private constructor means no instance is ever needed or created;
 * everything is reached through the class name.
 */
package com.scwang.smart.refresh.header.material;

/**
 * Declared final so nothing can subclass it; apart from the constructor, every member is a static
 * int field with an initializer and no other logic.
 */
public final class R$drawable {
    /**
     * The abc_ group begins here at 0x7F080053 and runs without gaps, each name exactly one above
     * the previous, through abc_vector_test at 0x7F0800A1, seventy-nine values in all.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 0x7F080053;
    public static int abc_action_bar_item_background_material = 0x7F080054;
    public static int abc_btn_borderless_material = 0x7F080055;
    public static int abc_btn_check_material = 0x7F080056;
    public static int abc_btn_check_material_anim = 0x7F080057;
    /**
     * abc_btn_check_to_on_mtrl_000 and this field differ by only one, 0x7F080058 and 0x7F080059,
     * so the numbers inside the names bear no relation to the spacing of the identifiers.
     */
    public static int abc_btn_check_to_on_mtrl_000 = 0x7F080058;
    public static int abc_btn_check_to_on_mtrl_015 = 0x7F080059;
    public static int abc_btn_colored_material = 0x7F08005A;
    public static int abc_btn_default_mtrl_shape = 0x7F08005B;
    public static int abc_btn_radio_material = 0x7F08005C;
    public static int abc_btn_radio_material_anim = 0x7F08005D;
    public static int abc_btn_radio_to_on_mtrl_000 = 0x7F08005E;
    public static int abc_btn_radio_to_on_mtrl_015 = 0x7F08005F;
    public static int abc_btn_switch_to_on_mtrl_00001 = 0x7F080060;
    public static int abc_btn_switch_to_on_mtrl_00012 = 0x7F080061;
    public static int abc_cab_background_internal_bg = 0x7F080062;
    public static int abc_cab_background_top_material = 0x7F080063;
    public static int abc_cab_background_top_mtrl_alpha = 0x7F080064;
    public static int abc_control_background_material = 0x7F080065;
    public static int abc_dialog_material_background = 0x7F080066;
    public static int abc_edit_text_material = 0x7F080067;
    public static int abc_ic_ab_back_material = 0x7F080068;
    public static int abc_ic_arrow_drop_right_black_24dp = 0x7F080069;
    public static int abc_ic_clear_material = 0x7F08006A;
    public static int abc_ic_commit_search_api_mtrl_alpha = 0x7F08006B;
    public static int abc_ic_go_search_api_material = 0x7F08006C;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7F08006D;
    public static int abc_ic_menu_cut_mtrl_alpha = 0x7F08006E;
    public static int abc_ic_menu_overflow_material = 0x7F08006F;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7F080070;
    public static int abc_ic_menu_selectall_mtrl_alpha = 0x7F080071;
    public static int abc_ic_menu_share_mtrl_alpha = 0x7F080072;
    public static int abc_ic_search_api_material = 0x7F080073;
    public static int abc_ic_voice_search_api_material = 0x7F080074;
    /**
     * Each dark and light pair is two distinct adjacent identifiers, here 0x7F080075 and
     * 0x7F080076, so selecting one of them means referencing that specific field by name.
     */
    public static int abc_item_background_holo_dark = 0x7F080075;
    public static int abc_item_background_holo_light = 0x7F080076;
    public static int abc_list_divider_material = 0x7F080077;
    public static int abc_list_divider_mtrl_alpha = 0x7F080078;
    public static int abc_list_focused_holo = 0x7F080079;
    public static int abc_list_longpressed_holo = 0x7F08007A;
    public static int abc_list_pressed_holo_dark = 0x7F08007B;
    public static int abc_list_pressed_holo_light = 0x7F08007C;
    public static int abc_list_selector_background_transition_holo_dark = 0x7F08007D;
    public static int abc_list_selector_background_transition_holo_light = 0x7F08007E;
    public static int abc_list_selector_disabled_holo_dark = 0x7F08007F;
    public static int abc_list_selector_disabled_holo_light = 0x7F080080;
    public static int abc_list_selector_holo_dark = 0x7F080081;
    public static int abc_list_selector_holo_light = 0x7F080082;
    /**
     * Each field is set once when the class is first initialized and nothing in this class writes
     * to it again, so its value stays as listed unless code elsewhere assigns it.
     */
    public static int abc_menu_hardkey_panel_mtrl_mult = 0x7F080083;
    public static int abc_popup_background_mtrl_mult = 0x7F080084;
    public static int abc_ratingbar_indicator_material = 0x7F080085;
    public static int abc_ratingbar_material = 0x7F080086;
    public static int abc_ratingbar_small_material = 0x7F080087;
    public static int abc_scrubber_control_off_mtrl_alpha = 0x7F080088;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7F080089;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7F08008A;
    public static int abc_scrubber_primary_mtrl_alpha = 0x7F08008B;
    public static int abc_scrubber_track_mtrl_alpha = 0x7F08008C;
    public static int abc_seekbar_thumb_material = 0x7F08008D;
    public static int abc_seekbar_tick_mark_material = 0x7F08008E;
    public static int abc_seekbar_track_material = 0x7F08008F;
    public static int abc_spinner_mtrl_am_alpha = 0x7F080090;
    public static int abc_spinner_textfield_background_material = 0x7F080091;
    public static int abc_star_black_48dp = 0x7F080092;
    public static int abc_star_half_black_48dp = 0x7F080093;
    public static int abc_switch_thumb_material = 0x7F080094;
    public static int abc_switch_track_mtrl_alpha = 0x7F080095;
    public static int abc_tab_indicator_material = 0x7F080096;
    public static int abc_tab_indicator_mtrl_alpha = 0x7F080097;
    public static int abc_text_cursor_material = 0x7F080098;
    public static int abc_text_select_handle_left_mtrl = 0x7F080099;
    public static int abc_text_select_handle_middle_mtrl = 0x7F08009A;
    public static int abc_text_select_handle_right_mtrl = 0x7F08009B;
    public static int abc_textfield_activated_mtrl_alpha = 0x7F08009C;
    public static int abc_textfield_default_mtrl_alpha = 0x7F08009D;
    public static int abc_textfield_search_activated_mtrl_alpha = 0x7F08009E;
    public static int abc_textfield_search_default_mtrl_alpha = 0x7F08009F;
    public static int abc_textfield_search_material = 0x7F0800A0;
    public static int abc_vector_test = 0x7F0800A1;
    /**
     * After abc_vector_test at 0x7F0800A1 the next value is 0x7F0800AD, a jump of twelve, so a
     * field's position in this list does not give its identifier by simple counting.
     */
    public static int avd_hide_password = 0x7F0800AD;
    public static int avd_show_password = 0x7F0800AE;
    /**
     * The btn_ entries jump again, from 0x7F0800AE to 0x7F0800F1, and then run consecutively
     * through 0x7F0800F8 for the eight checkbox and radio names.
     */
    public static int btn_checkbox_checked_mtrl = 0x7F0800F1;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7F0800F2;
    public static int btn_checkbox_unchecked_mtrl = 0x7F0800F3;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7F0800F4;
    public static int btn_radio_off_mtrl = 0x7F0800F5;
    public static int btn_radio_off_to_on_mtrl_animation = 0x7F0800F6;
    public static int btn_radio_on_mtrl = 0x7F0800F7;
    public static int btn_radio_on_to_off_mtrl_animation = 0x7F0800F8;
    /**
     * The design_ entries run consecutively from 0x7F080178 to 0x7F08017C, five values for five
     * names.
     */
    public static int design_fab_background = 0x7F080178;
    public static int design_ic_visibility = 0x7F080179;
    public static int design_ic_visibility_off = 0x7F08017A;
    public static int design_password_eye = 0x7F08017B;
    public static int design_snackbar_background = 0x7F08017C;
    /**
     * The ic_ group is not contiguous: 0x7F0801E7 is followed by 0x7F0801F2 and 0x7F0801F3, then
     * 0x7F080200 through 0x7F080203, after which 0x7F080204 is skipped before 0x7F080205, and the
     * group ends at 0x7F08020B.
     */
    public static int ic_arrow_back_black_24 = 0x7F0801E7;
    public static int ic_clear_black_24 = 0x7F0801F2;
    public static int ic_clock_black_24dp = 0x7F0801F3;
    public static int ic_keyboard_black_24dp = 0x7F080200;
    public static int ic_m3_chip_check = 0x7F080201;
    public static int ic_m3_chip_checked_circle = 0x7F080202;
    public static int ic_m3_chip_close = 0x7F080203;
    public static int ic_mtrl_checked_circle = 0x7F080205;
    public static int ic_mtrl_chip_checked_black = 0x7F080206;
    public static int ic_mtrl_chip_checked_circle = 0x7F080207;
    public static int ic_mtrl_chip_close_circle = 0x7F080208;
    public static int ic_search_black_24 = 0x7F08020B;
    /**
     * From here the values stay consecutive except for 0x7F080266, which is skipped between
     * m3_selection_control_ripple at 0x7F080265 and m3_tabs_background at 0x7F080267.
     */
    public static int m3_avd_hide_password = 0x7F08025F;
    public static int m3_avd_show_password = 0x7F080260;
    public static int m3_bottom_sheet_drag_handle = 0x7F080261;
    public static int m3_password_eye = 0x7F080262;
    public static int m3_popupmenu_background_overlay = 0x7F080263;
    public static int m3_radiobutton_ripple = 0x7F080264;
    public static int m3_selection_control_ripple = 0x7F080265;
    public static int m3_tabs_background = 0x7F080267;
    public static int m3_tabs_line_indicator = 0x7F080268;
    public static int m3_tabs_rounded_line_indicator = 0x7F080269;
    public static int m3_tabs_transparent_background = 0x7F08026A;
    public static int material_cursor_drawable = 0x7F08026B;
    public static int material_ic_calendar_black_24dp = 0x7F08026C;
    public static int material_ic_clear_black_24dp = 0x7F08026D;
    public static int material_ic_edit_black_24dp = 0x7F08026E;
    public static int material_ic_keyboard_arrow_left_black_24dp = 0x7F08026F;
    public static int material_ic_keyboard_arrow_next_black_24dp = 0x7F080270;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7F080271;
    public static int material_ic_keyboard_arrow_right_black_24dp = 0x7F080272;
    public static int material_ic_menu_arrow_down_black_24dp = 0x7F080273;
    public static int material_ic_menu_arrow_up_black_24dp = 0x7F080274;
    public static int mtrl_bottomsheet_drag_handle = 0x7F080275;
    /**
     * The mtrl_checkbox_button entries take ten consecutive values, 0x7F080276 through 0x7F08027F,
     * one per distinct name, so no two fields in this run share an identifier.
     */
    public static int mtrl_checkbox_button = 0x7F080276;
    public static int mtrl_checkbox_button_checked_unchecked = 0x7F080277;
    public static int mtrl_checkbox_button_icon = 0x7F080278;
    public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7F080279;
    public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7F08027A;
    public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7F08027B;
    public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7F08027C;
    public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7F08027D;
    public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7F08027E;
    public static int mtrl_checkbox_button_unchecked_checked = 0x7F08027F;
    public static int mtrl_dialog_background = 0x7F080280;
    public static int mtrl_dropdown_arrow = 0x7F080281;
    public static int mtrl_ic_arrow_drop_down = 0x7F080282;
    public static int mtrl_ic_arrow_drop_up = 0x7F080283;
    public static int mtrl_ic_cancel = 0x7F080284;
    public static int mtrl_ic_check_mark = 0x7F080285;
    public static int mtrl_ic_checkbox_checked = 0x7F080286;
    public static int mtrl_ic_checkbox_unchecked = 0x7F080287;
    public static int mtrl_ic_error = 0x7F080288;
    public static int mtrl_ic_indeterminate = 0x7F080289;
    public static int mtrl_navigation_bar_item_background = 0x7F08028A;
    public static int mtrl_popupmenu_background = 0x7F08028B;
    public static int mtrl_popupmenu_background_overlay = 0x7F08028C;
    /**
     * Ten mtrl_switch_thumb names take 0x7F08028D through 0x7F080296; names that use the same
     * words in a different order, such as checked_pressed at 0x7F08028F and pressed_checked at
     * 0x7F080292, are still separate fields with separate values.
     */
    public static int mtrl_switch_thumb = 0x7F08028D;
    public static int mtrl_switch_thumb_checked = 0x7F08028E;
    public static int mtrl_switch_thumb_checked_pressed = 0x7F08028F;
    public static int mtrl_switch_thumb_checked_unchecked = 0x7F080290;
    public static int mtrl_switch_thumb_pressed = 0x7F080291;
    public static int mtrl_switch_thumb_pressed_checked = 0x7F080292;
    public static int mtrl_switch_thumb_pressed_unchecked = 0x7F080293;
    public static int mtrl_switch_thumb_unchecked = 0x7F080294;
    public static int mtrl_switch_thumb_unchecked_checked = 0x7F080295;
    public static int mtrl_switch_thumb_unchecked_pressed = 0x7F080296;
    public static int mtrl_switch_track = 0x7F080297;
    public static int mtrl_switch_track_decoration = 0x7F080298;
    public static int mtrl_tabs_default_indicator = 0x7F080299;
    public static int navigation_empty_icon = 0x7F08029A;
    /**
     * The notification_ entries start at 0x7F08029B and rise by one through
     * notification_icon_background at 0x7F0802A2.
     */
    public static int notification_action_background = 0x7F08029B;
    public static int notification_bg = 0x7F08029C;
    public static int notification_bg_low = 0x7F08029D;
    public static int notification_bg_low_normal = 0x7F08029E;
    public static int notification_bg_low_pressed = 0x7F08029F;
    public static int notification_bg_normal = 0x7F0802A0;
    public static int notification_bg_normal_pressed = 0x7F0802A1;
    public static int notification_icon_background = 0x7F0802A2;
    /**
     * notification_icon_background at 0x7F0802A2 is followed by this entry at 0x7F0802A4, skipping
     * 0x7F0802A3, and the run then continues by one up to 0x7F0802A7.
     */
    public static int notification_template_icon_bg = 0x7F0802A4;
    public static int notification_template_icon_low_bg = 0x7F0802A5;
    public static int notification_tile_bg = 0x7F0802A6;
    public static int notify_panel_notification_icon_bg = 0x7F0802A7;
    /**
     * The last three entries jump from 0x7F0802A7 to 0x7F0805AB and then rise by one to
     * 0x7F0805AD, which is the highest value in this class.
     */
    public static int test_level_drawable = 0x7F0805AB;
    public static int tooltip_frame_dark = 0x7F0805AC;
    public static int tooltip_frame_light = 0x7F0805AD;

    /**
     * The private constructor prevents any other class from creating an instance, so the fields
     * are only ever read as statics.
     */
    private R$drawable() {
    }
}
