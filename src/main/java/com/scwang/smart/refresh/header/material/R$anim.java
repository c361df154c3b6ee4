/*
 * Holds integer identifiers for animation resources as public static fields, one per named entry,
 * so other code can refer to a resource by field name rather than by raw number. The fields are
 * not final, so Java does not inline them into callers as compile-time constants, and each use
 * reads the field when the code runs. The class is final and has a private constructor, so it is
 * used only through its static fields and never instantiated.
 */
package com.scwang.smart.refresh.header.material;

/**
 * The dollar sign is a legal character in a Java identifier, so R$anim is an ordinary top-level
 * class that callers must reference by this full name.
 */
public final class R$anim {
    /**
     * Values rise with the alphabetical order of the names and mostly step by one, for example
     * abc_fade_in at 0x7F010000 and then abc_fade_out at 0x7F010001.
     */
    public static int abc_fade_in = 0x7F010000;
    public static int abc_fade_out = 0x7F010001;
    public static int abc_grow_fade_in_from_bottom = 0x7F010002;
    public static int abc_popup_enter = 0x7F010003;
    public static int abc_popup_exit = 0x7F010004;
    public static int abc_shrink_fade_out_from_bottom = 0x7F010005;
    public static int abc_slide_in_bottom = 0x7F010006;
    public static int abc_slide_in_top = 0x7F010007;
    public static int abc_slide_out_bottom = 0x7F010008;
    public static int abc_slide_out_top = 0x7F010009;
    public static int abc_tooltip_enter = 0x7F01000A;
    public static int abc_tooltip_exit = 0x7F01000B;
    /**
     * The sequence jumps from 0x7F01000B on the line above to 0x7F010013 here, so no identifier
     * can be worked out from another by adding an offset; always read the field itself.
     */
    public static int btn_checkbox_to_checked_box_inner_merged_animation = 0x7F010013;
    public static int btn_checkbox_to_checked_box_outer_merged_animation = 0x7F010014;
    public static int btn_checkbox_to_checked_icon_null_animation = 0x7F010015;
    public static int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7F010016;
    public static int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7F010017;
    public static int btn_checkbox_to_unchecked_icon_null_animation = 0x7F010018;
    public static int btn_radio_to_off_mtrl_dot_group_animation = 0x7F010019;
    public static int btn_radio_to_off_mtrl_ring_outer_animation = 0x7F01001A;
    public static int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7F01001B;
    public static int btn_radio_to_on_mtrl_dot_group_animation = 0x7F01001C;
    public static int btn_radio_to_on_mtrl_ring_outer_animation = 0x7F01001D;
    public static int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7F01001E;
    public static int design_bottom_sheet_slide_in = 0x7F010020;
    public static int design_bottom_sheet_slide_out = 0x7F010021;
    public static int design_snackbar_in = 0x7F010022;
    public static int design_snackbar_out = 0x7F010023;
    public static int fragment_fast_out_extra_slow_in = 0x7F010024;
    public static int linear_indeterminate_line1_head_interpolator = 0x7F010025;
    public static int linear_indeterminate_line1_tail_interpolator = 0x7F010026;
    public static int linear_indeterminate_line2_head_interpolator = 0x7F010027;
    public static int linear_indeterminate_line2_tail_interpolator = 0x7F010028;
    public static int m3_bottom_sheet_slide_in = 0x7F010029;
    public static int m3_bottom_sheet_slide_out = 0x7F01002A;
    public static int m3_motion_fade_enter = 0x7F01002B;
    public static int m3_motion_fade_exit = 0x7F01002C;
    public static int m3_side_sheet_enter_from_left = 0x7F01002D;
    public static int m3_side_sheet_enter_from_right = 0x7F01002E;
    public static int m3_side_sheet_exit_to_left = 0x7F01002F;
    public static int m3_side_sheet_exit_to_right = 0x7F010030;
    public static int mtrl_bottom_sheet_slide_in = 0x7F010031;
    public static int mtrl_bottom_sheet_slide_out = 0x7F010032;
    public static int mtrl_card_lowers_interpolator = 0x7F010033;

    private R$anim() {
    }
}
